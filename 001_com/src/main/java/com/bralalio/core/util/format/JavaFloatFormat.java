package com.bralalio.core.util.format;

import java.math.BigDecimal;

public class JavaFloatFormat extends ValueObjectFormat {
	public int getInt(Object value) {
		return ((Float)value).intValue();
	}
	public short getShort(Object value) {
		return ((Float)value).shortValue();
	}
	public long getLong(Object value) {
		return ((Float)value).longValue();
	}
	public float getFloat(Object value) {
		return ((Float)value).floatValue();
	}
	public double getDouble(Object value) {
		return ((Float)value).doubleValue();
	}

	public BigDecimal getBigDecimal(Object value) {
		// The float is widened to double first, so 0.1f becomes 0.10000000149011612.
		return value == null ? BigDecimal.ZERO : BigDecimal.valueOf(((Float)value).floatValue());
	}
}
