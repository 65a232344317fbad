/*
 * Reads an Integer column value as other numeric types, String, Boolean, BigDecimal or Date;
 * ValueObjectFormat registers it under "java.lang.Integer". Only getString, getJavaBoolean and
 * getBigDecimal test for null.
 */
package com.bralalio.core.util.format;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * Title: JavaLangInteger row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaLangInteger row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaIntegerFormat extends ValueObjectFormat {

	/**
	 * Shared boxed zero used by getJavaBoolean; equals matches it only against an Integer holding
	 * 0.
	 */
	private static Integer INTEGER_ZERO = Integer.valueOf(0);

	@Override
	public int getInt(Object value) {
		return ((Integer) value).intValue();
	}

	@Override
	public short getShort(Object value) {
		// shortValue keeps the low 16 bits, so 70000 gives 4464.
		return ((Integer) value).shortValue();
	}

	@Override
	public long getLong(Object value) {
		return ((Integer) value).longValue();
	}

	@Override
	public float getFloat(Object value) {
		return ((Integer) value).floatValue();
	}

	@Override
	public double getDouble(Object value) {
		return ((Integer) value).doubleValue();
	}

	@Override
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : ((Integer) value).toString();
	}

	@Override
	public Boolean getJavaBoolean(Object value) {
		// Null and 0 give false and every other value, negatives included, gives true, so -1 is
		// true.
		if (value == null || INTEGER_ZERO.equals(value)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return BigDecimal
	 */
	@Override
	public BigDecimal getBigDecimal(Object value) {
		return value == null ? BigDecimal.ZERO : BigDecimal
				.valueOf(((Integer) value).intValue());
	}

	@Override
	public Date getJavaUtilDate(Object value, String formatString) {
		Date result = new Date();
		// The int is taken as milliseconds since the epoch.
		result.setTime(((Integer) value).longValue());
		return result;
	}

}
