package com.bralalio.core.util.format;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * <p>
 * Title: sql.Timestamp row visitor
 * </p>
 * <p>
 * Description: this class can visit sql.Timestamp row data
 * </p>
 */
public class JavaTimestampFormat extends ValueObjectFormat {

	/**
	 * Cloned by every two-argument getString call. The pattern has second precision, so
	 * milliseconds and nanos are dropped.
	 */
	private static DateFormat s_dateFormat_yyyyMMddHHmmss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public String getString(Object value, String defaultValue) {
		return (value == null) ? (defaultValue) : ((DateFormat) s_dateFormat_yyyyMMddHHmmss.clone())
				.format(value);
	}

	@Override
	public String getString(Object value, String defaultValue,
			String formatString) {
		// formatString is a SimpleDateFormat pattern, built anew on each call.
		DateFormat dateFormat = new SimpleDateFormat(formatString);
		return (value == null) ? (defaultValue) : dateFormat.format((java.util.Date) value);
	}

	/**
	 * @return java.sql.Date
	 */
	@Override
	public java.sql.Date getJavaSqlDate(Object value, String formatString) {
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	/**
	 * @return java.sql.Timestamp
	 */
	@Override
	public Timestamp getJavaSqlTimestamp(Object value, String formatString) {
		return value == null || value instanceof Timestamp ? (Timestamp) value
				: new Timestamp(((java.util.Date) value).getTime());
	}

	/**
	 * @return java.sql.Date
	 */
	@Override
	public java.util.Date getJavaUtilDate(Object value, String formatString) {
		// Gives a java.sql.Date, a java.util.Date subclass, holding the timestamp's milliseconds.
		// Finer nanos are lost.
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

}
