package com.bralalio.core.util.format;

import java.math.BigDecimal;

/**
 * <p>
 * Title: JavaLangFloat row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaLangFloat row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaFloatFormat extends ValueObjectFormat {

	@Override
	public int getInt(Object value) {
		// Truncates toward zero, as the other narrowing getters here do.
		return ((Float) value).intValue();
	}

	@Override
	public short getShort(Object value) {
		return ((Float) value).shortValue();
	}

	@Override
	public long getLong(Object value) {
		return ((Float) value).longValue();
	}

	@Override
	public float getFloat(Object value) {
		return ((Float) value).floatValue();
	}

	@Override
	public double getDouble(Object value) {
		return ((Float) value).doubleValue();
	}

	/**
	 * @return BigDecimal
	 */
	@Override
	public BigDecimal getBigDecimal(Object value) {
		// The float is widened to double first, so 0.1f gives 0.10000000149011612 rather than 0.1.
		// Null gives ZERO.
		return value == null ? BigDecimal.ZERO : BigDecimal
				.valueOf(((Float) value).floatValue());
	}

	@Override
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : ((Float) value).toString();
	}

}
