package com.bralalio.core.util.format;

import java.math.BigDecimal;

/**
 * Only getBigDecimal checks for null. The integer conversions truncate toward zero: 2.9 gives 2,
 * -2.9 gives -2.
 */
public class JavaDoubleFormat extends ValueObjectFormat {
	public int getInt(Object value) {
		return ((Double)value).intValue();
	}
	public short getShort(Object value) {
		return ((Double)value).shortValue();
	}
	public long getLong(Object value) {
		return ((Double)value).longValue();
	}
	public float getFloat(Object value) {
		return ((Double)value).floatValue();
	}
	public double getDouble(Object value) {
		return ((Double)value).doubleValue();
	}

	public BigDecimal getBigDecimal(Object value) {
		// valueOf goes through Double.toString, so 0.1 becomes 0.1, not its binary expansion.
		return value == null ? BigDecimal.ZERO : BigDecimal.valueOf(((Double)value).doubleValue());
	}


}
