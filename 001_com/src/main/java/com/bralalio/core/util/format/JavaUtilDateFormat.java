package com.bralalio.core.util.format;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chosen only for values whose class is exactly java.util.Date. The conversions keep the
 * millisecond time.
 */
public class JavaUtilDateFormat extends ValueObjectFormat {
	private static DateFormat s_dateFormat_yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : s_dateFormat_yyyyMMddHHmmss.format(value);
	}

	public Date getJavaUtilDate(Object value, String formatString){
		// Returns the same instance, not a copy.
		return value == null ? null : (Date)value;
	}
	public java.sql.Date getJavaSqlDate(Object value, String formatString){
		return value == null ? null : new java.sql.Date(((Date)value).getTime());
	}
	public Timestamp getJavaSqlTimestamp(Object value, String formatString){
		return value == null ? null : new Timestamp(((Date)value).getTime());
	}
}
