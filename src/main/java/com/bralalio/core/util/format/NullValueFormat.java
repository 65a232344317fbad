/*
 * Gives fixed neutral results for a null column value; ValueObjectFormat maps a null object to
 * this format through the "null" key. Numbers come back as zero, booleans as FALSE and arrays as
 * empty. BigDecimal, streams, readers and dates come back as null. No method here throws or looks
 * at the value, except the two getString overloads.
 */
package com.bralalio.core.util.format;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * <p>
 * Title: null value visitor
 * </p>
 * <p>
 * Description: this class gives default values for null row data
 * </p>
 */
public class NullValueFormat extends ValueObjectFormat {

	@Override
	public BigDecimal getBigDecimal(Object object) {
		// Returns null, unlike the Integer, Long, Double and Float formats, which give
		// BigDecimal.ZERO for null.
		return null;
	}

	@Override
	public short getShort(Object object) {
		return 0;
	}

	@Override
	public int getInt(Object object) {
		return 0;
	}

	@Override
	public float getFloat(Object object) {
		return 0F;
	}

	@Override
	public long getLong(Object object) {
		return 0L;
	}

	@Override
	public double getDouble(Object object) {
		return 0d;
	}

	@Override
	public String getString(Object value, String defaultValue) {
		// When reached through the "null" key the value is null, so defaultValue is returned; a
		// non-null value gives null.
		return value == null ? defaultValue : null;
	}

	@Override
	public String getString(Object value, String defaultValue,
			String formatString) {
		return value == null ? defaultValue : null;
	}

	/**
	 * @return empty array
	 */
	@Override
	public String[] getStringArray(Object object) {
		// An empty array rather than null, so length checks and loops need no null test.
		return new String[0];
	}

	/**
	 * @return byte[]
	 */
	@Override
	public byte[] getBytes(Object object) {
		return new byte[0];
	}

	/**
	 * @return null
	 */
	@Override
	public InputStream getInputStream(Object object) {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Reader getReader(Object object) {
		return null;
	}

	/**
	 * @return Length
	 */
	@Override
	public int getLength(Object object) {
		return 0;
	}

	@Override
	public Boolean getJavaBoolean(Object object) {
		// FALSE matches what the Integer and String formats give for null.
		return Boolean.FALSE;
	}

	@Override
	public Date getJavaUtilDate(Object value, String formatString) {
		return null;
	}

	@Override
	public java.sql.Date getJavaSqlDate(Object value, String formatString) {
		return null;
	}

	@Override
	public Timestamp getJavaSqlTimestamp(Object value, String formatString) {
		return null;
	}

}
