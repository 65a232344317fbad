package com.bralalio.core.util.format;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Title: util.Date row visitor
 * </p>
 * <p>
 * Description: this class can visit util.Date row data
 * </p>
 */
public class JavaUtilDateFormat extends ValueObjectFormat {

	/**
	 * Cloned by every getString call. Seconds are the finest unit shown, so milliseconds are
	 * dropped.
	 */
	private static DateFormat s_dateFormat_yyyyMMddHHmmss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		return (value == null) ? (defaultValue) : ((DateFormat) s_dateFormat_yyyyMMddHHmmss.clone())
				.format(value);
	}

	/**
	 * @return java.util.Date
	 */
	@Override
	public Date getJavaUtilDate(Object value, String formatString) {
		// Returns the caller's own instance, so changes made to it show in the source value.
		return (value != null) ? (Date) value : null;
	}

	/**
	 * @return java.sql.Date
	 */
	@Override
	public java.sql.Date getJavaSqlDate(Object value, String formatString) {
		return (value == null) ? null : new java.sql.Date(((Date) value)
				.getTime());
	}

	/**
	 * @return java.sql.Timestamp
	 */
	@Override
	public Timestamp getJavaSqlTimestamp(Object value, String formatString) {
		return (value == null) ? (null) : (new Timestamp(((Date) value)
				.getTime()));
	}

	@Override
	public BigDecimal getBigDecimal(Object value) {
		// Milliseconds since the epoch as an integral BigDecimal. Null gives ZERO.
		return value == null ? BigDecimal.ZERO : BigDecimal
				.valueOf(((Date) value).getTime());
	}
}
