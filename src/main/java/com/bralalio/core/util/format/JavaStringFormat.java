/*
 * Parses a String column value into numbers, dates, booleans, byte arrays, readers and arrays;
 * ValueObjectFormat registers it under "java.lang.String". Null and "" mostly map to 0 or null.
 * getJavaSqlDate reuses getJavaUtilDate, so both follow the same format rules. Parse failures
 * surface as NumberFormatException or IllegalArgumentException.
 */
package com.bralalio.core.util.format;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Title: JavaLangString row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaLangString row data
 * </p>
 */
public class JavaStringFormat extends ValueObjectFormat {

	/**
	 * @return length
	 */
	@Override
	public int getLength(Object value) {
		return value == null ? 0 : ((String) value).length();
	}

	/**
	 * @return byte[]
	 */
	@Override
	public byte[] getBytes(Object value) {
		// Encodes with the platform default charset, and null gives an empty array rather than
		// null.
		return value == null ? new byte[0] : ((String) value).getBytes();
	}

	/**
	 * @return int
	 */
	@Override
	public int getInt(Object value) {
		try {
			// Parsing through BigDecimal after trim accepts decimals and drops the fraction, so "
			// 12.7 " gives 12; a blank such as "  " trims to "" and BigDecimal rejects it.
			return value == null || "".equals(value) ? 0 : new BigDecimal(
					((String) value).trim()).intValue();
		} catch (NumberFormatException e) {
			throw e;
		}
	}

	/**
	 * @return double
	 */
	@Override
	public double getDouble(Object value) {
		return value == null || "".equals(value) ? 0 : Double
				.parseDouble((String) value);
	}

	/**
	 * @return float
	 */
	@Override
	public float getFloat(Object value) {
		return value == null || "".equals(value) ? 0F : Float
				.parseFloat((String) value);
	}

	/**
	 * @return long
	 */
	@Override
	public long getLong(Object value) {
		// Same rules as getInt but returns the long value, so "9.9" gives 9.
		return value == null || "".equals(value) ? 0L : new BigDecimal(
				((String) value).trim()).longValue();
	}

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : (String) value;
	}

	/**
	 * @return StringArray
	 */
	@Override
	public String[] getStringArray(Object value) {
		// Always a one-element array, so null gives an array holding one null.
		return new String[] { (String) value };
	}

	/**
	 * @return Reader
	 */
	@Override
	public Reader getReader(Object value) {
		return value == null ? null : new StringReader((String) value);
	}

	/**
	 * Parses with formatString when given, else picks the parser by string
	 * length: 19 chars yyyy-MM-dd HH:mm:ss, 10 chars yyyy-MM-dd, 8 chars
	 * HH:mm:ss. Other lengths give null.
	 * 
	 * @return Date
	 */
	@Override
	public Date getJavaUtilDate(Object value, String formatString) {
		Date result = null;
		if (value == null || "".equals(value)) {
			return result;
		}
		String dateString = (String) value;
		try {
			// An explicit formatString takes priority over the length rules below.
			if (formatString != null) {
				result = new SimpleDateFormat(formatString).parse(dateString);
			} else if (dateString.length() == 19) {
				result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
						dateString);
			} else if (dateString.length() == 10) {
				result = new SimpleDateFormat("yyyy-MM-dd").parse(
						dateString);
			} else if (dateString.length() == 8) {
				// A time-only pattern yields that time on the epoch day in the default time zone.
				result = new SimpleDateFormat("HH:mm:ss").parse(
						dateString);
			}
		} catch (ParseException e) {
			// The ParseException becomes an IllegalArgumentException that carries the input text.
			throw new IllegalArgumentException("the date format is incorrect : "
					+ dateString + ",error detai : " + e);
		}
		return result;
	}

	@Override
	public Boolean getJavaBoolean(Object value) {
		// Boolean.valueOf is true only for "true" in any case, so "1" or "yes" give false.
		return value == null ? Boolean.FALSE : Boolean.valueOf((String) value);
	}

	@Override
	public java.sql.Date getJavaSqlDate(Object value, String formatString) {
		Date javaUtilDate = getJavaUtilDate(value, formatString);
		return javaUtilDate == null ? null : new java.sql.Date(javaUtilDate
				.getTime());
	}

	@Override
	public Timestamp getJavaSqlTimestamp(Object value, String formatString) {
		// formatString is ignored; Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] shape and
		// throws IllegalArgumentException otherwise.
		return value == null ? null : Timestamp.valueOf((String) value);
	}

	/**
	 * @return BigDecimal
	 */
	@Override
	public BigDecimal getBigDecimal(Object value) {
		try {
			String v = (String) value;
			if (v == null)
				return null;
			// Trims only when a space is present; whitespace-only input then becomes "" and
			// returns null.
			if (v.indexOf(' ') >= 0)
				v = v.trim();
			if ("".equals(v))
				return null;
			// Commas are stripped as grouping separators, so "1,234.50" gives 1234.50.
			if (v.indexOf(',') > 0) {
				v = v.replace(",", "");
				return new BigDecimal(v);
			} else {
				return new BigDecimal(v);
			}
		} catch (NumberFormatException e) {
			// Rethrown with the original text in the message.
			throw new NumberFormatException(
					"JavaStringFormat:getBigDecimal,value = " + (String) value);
		}
	}

}
