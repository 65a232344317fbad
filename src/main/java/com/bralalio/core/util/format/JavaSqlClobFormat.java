package com.bralalio.core.util.format;

import java.io.Reader;
import java.sql.Clob;

/**
 * <p>
 * Title: sql.Clob row visitor
 * </p>
 * <p>
 * Description: this class can visit Clob row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaSqlClobFormat extends ValueObjectFormat {

	@Override
	public String getString(Object value, String defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			Clob clob = (Clob) value;
			Reader reader = clob.getCharacterStream();
			// Reads the whole character stream into memory. Any failure, SQLException included, is
			// rethrown unchecked.
			return getString(reader);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
