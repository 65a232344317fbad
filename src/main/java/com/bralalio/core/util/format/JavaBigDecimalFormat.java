/*
 * Reads a BigDecimal column value as int, float, long, double, String, BigDecimal or Date;
 * ValueObjectFormat registers it under "java.math.BigDecimal". Numeric getters give 0 for null and
 * getString gives defaultValue.
 */
package com.bralalio.core.util.format;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * Title: JavaMathBigDecimal row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaMathBigDecimal row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaBigDecimalFormat extends ValueObjectFormat {

	@Override
	public int getInt(Object value) {
		// intValue drops the fraction and keeps only the low 32 bits on overflow, so 12.9 gives
		// 12.
		return value == null ? 0 : ((BigDecimal) value).intValue();
	}

	@Override
	public float getFloat(Object value) {
		return value == null ? 0 : ((BigDecimal) value).floatValue();
	}

	@Override
	public long getLong(Object value) {
		return value == null ? 0 : ((BigDecimal) value).longValue();
	}

	@Override
	public double getDouble(Object value) {
		return value == null ? 0 : ((BigDecimal) value).doubleValue();
	}

	@Override
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : ((BigDecimal) value).toString();
	}

	@Override
	public BigDecimal getBigDecimal(Object value) {
		return (BigDecimal) value;
	}

	@Override
	public Date getJavaUtilDate(Object value, String formatString) {
		Date result = new Date();
		// The number is taken as milliseconds since the epoch, with the fraction dropped by
		// longValue, so 1000.7 becomes 1000 ms.
		result.setTime(((BigDecimal) value).longValue());
		return result;
	}

}
