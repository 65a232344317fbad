package com.bralalio.core.util.format;

import java.math.BigDecimal;

/**
 * <p>
 * Title: JavaLangDouble row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaLangDouble row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaDoubleFormat extends ValueObjectFormat {

	@Override
	public int getInt(Object value) {
		// The narrowing getters truncate toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
		return ((Double) value).intValue();
	}

	@Override
	public short getShort(Object value) {
		return ((Double) value).shortValue();
	}

	@Override
	public long getLong(Object value) {
		return ((Double) value).longValue();
	}

	@Override
	public float getFloat(Object value) {
		return ((Double) value).floatValue();
	}

	@Override
	public double getDouble(Object value) {
		return ((Double) value).doubleValue();
	}

	/**
	 * @return BigDecimal
	 */
	@Override
	public BigDecimal getBigDecimal(Object value) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its exact
		// binary expansion. Null gives ZERO.
		return value == null ? BigDecimal.ZERO : BigDecimal
				.valueOf(((Double) value).doubleValue());
	}

	@Override
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : ((Double) value).toString();
	}

}
