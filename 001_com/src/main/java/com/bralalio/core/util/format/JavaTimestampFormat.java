package com.bralalio.core.util.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Output is to the second: a value at 12:00:00.5 prints as 12:00:00. It is also registered for
 * java.sql.Date.
 */
public class JavaTimestampFormat extends ValueObjectFormat {

	private static DateFormat s_dateFormat_yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : s_dateFormat_yyyyMMddHHmmss.format(value);
	}

}
