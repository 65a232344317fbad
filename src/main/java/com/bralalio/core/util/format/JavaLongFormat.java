package com.bralalio.core.util.format;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * Title: JavaLangLong row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaLangLong row data by diff jdbc driver.
 * </p>
 */
public class JavaLongFormat extends ValueObjectFormat {

	/**
	 * @return int
	 */
	@Override
	public int getInt(Object value) {
		// Null gives 0. Values outside the int range keep only their low 32 bits, e.g. 4294967297L
		// gives 1.
		return value == null ? 0 : ((Long) value).intValue();
	}

	/**
	 * @return long
	 */
	@Override
	public long getLong(Object value) {
		return value == null ? 0 : ((Long) value).longValue();
	}

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : String.valueOf(((Long) value)
				.longValue());
	}

	/**
	 * formatString is ignored, so this matches the two-argument form.
	 */
	@Override
	public String getString(Object value, String defaultValue,
			String formatString) {
		// formatString is not applied, so the output matches the two-argument getString.
		return value == null ? defaultValue : String.valueOf(((Long) value)
				.longValue());
	}

	/**
	 * @return BigDecimal
	 */
	@Override
	public BigDecimal getBigDecimal(Object value) {
		return value == null ? BigDecimal.ZERO : BigDecimal
				.valueOf(((Long) value).longValue());
	}

	@Override
	public Date getJavaUtilDate(Object value, String formatString) {
		if (value == null)
			return null;
		Date result = new Date();
		// The long is read as milliseconds since the epoch.
		result.setTime(((Long) value).longValue());
		return result;
	}

}
