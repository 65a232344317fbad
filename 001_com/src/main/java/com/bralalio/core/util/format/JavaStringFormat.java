package com.bralalio.core.util.format;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class JavaStringFormat extends ValueObjectFormat {
	public int getLength(Object value) {
		return value == null ? 0 : ((String)value).length();
	}
	public byte[] getBytes(Object value) {
		// Encodes with the platform default charset.
		return value == null ? new byte[0] : ((String)value).getBytes();
	}
	public int getInt(Object value) {
		// Parsing through BigDecimal after trim accepts " 12.7 " and drops the fraction, giving
		// 12.
		return value == null ? 0 : new BigDecimal(((String)value).trim()).intValue();
	}
	public double getDouble(Object value) {
		return value == null ? 0 : Double.parseDouble((String)value);
	}
	public float getFloat(Object value) {
		return value == null ? 0 : Float.parseFloat((String)value);
	}
	public long getLong(Object value) {
		return value == null ? 0 : new BigDecimal(((String)value).trim()).longValue();
	}
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : (String)value;
	}
	public String[] getStringArray(Object value) {
		// Always one element; a null value gives an array holding null.
		return new String[]{(String)value};
	}
	public Reader getReader(Object value){
		return value == null ? null : new StringReader((String)value);
	}

	public Date getJavaUtilDate(Object value, String formatString){
		Date date = null;
		if(value == null){
			return date;
		}
		// An empty string is treated like null.
		if("".equals(value)){
			return date;
		}
		String s = (String)value;
		try {
			// The parser is chosen by length alone: 19 characters for date-time, 10 for date, 8
			// for time. Each uses the default locale's MEDIUM style. Any other length returns
			// null, and formatString is ignored.
			if (s.length() == "yyyy-MM-dd HH:mm:ss".length()) {
				date = DateFormat.getDateTimeInstance(
						DateFormat.MEDIUM,
						DateFormat.MEDIUM).parse(s);
			} else if(s.length() == "yyyy-MM-dd".length()){
				date = DateFormat.getDateInstance(DateFormat.MEDIUM).parse(s);
			} else if(s.length() == "HH:mm:ss".length()) {
				date = DateFormat.getTimeInstance(
					DateFormat.MEDIUM).parse(s);
			}
		} catch (ParseException e1) {
			// A parse failure surfaces as IllegalArgumentException naming the input.
			throw new IllegalArgumentException("the date format is incorrect : " + s);
		}

		return date;
	}

	public Boolean getJavaBoolean(Object value) {
		// Only "true", in any case, gives TRUE. Any other text gives FALSE.
		return value == null ? Boolean.FALSE : Boolean.valueOf((String)value);
	}


	public java.sql.Date getJavaSqlDate(Object value, String formatString){
		Date javaUtilDate = getJavaUtilDate(value, formatString);
		return javaUtilDate == null ? null : new java.sql.Date(javaUtilDate.getTime());
	}

	public Timestamp getJavaSqlTimestamp(Object value, String formatString){
		// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. Other text throws
		// IllegalArgumentException.
		return value == null ? null : Timestamp.valueOf((String)value);
	}
}
