/*
 * Formats an Oracle TIMESTAMP as yyyy-MM-dd HH:mm:ss, returning the default for null or on
 * SQLException.
 */
package com.bralalio.core.util.format;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import oracle.sql.TIMESTAMP;

public class OracleTimestampFormat extends ValueObjectFormat {
	private static DateFormat s_dateFormat_yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getString(Object value, String defaultValue) {
		if(value == null){
			return defaultValue;
		}else{
			try {
				// Cloning the shared format gives each call its own instance, as SimpleDateFormat
				// is not thread-safe.
				return ((DateFormat) s_dateFormat_yyyyMMddHHmmss.clone()).format(((TIMESTAMP)value).timestampValue());
			} catch (SQLException e) {
			}
		}

		return defaultValue;
	}
}
