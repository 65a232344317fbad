package com.bralalio.core.util.format;

import java.io.Reader;

import oracle.sql.CLOB;

/**
 * <p>
 * Title: Oracle Clob row visitor
 * </p>
 * <p>
 * Description: this class can visit Oracle Clob row data.
 * </p>
 */
public class OracleClobFormat extends ValueObjectFormat {

	@Override
	public String getString(Object value, String defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			CLOB clob = (CLOB) value;
			Reader reader = clob.getCharacterStream();
			// Reads the whole character stream into memory. Any failure is rethrown unchecked.
			try {
				return getString(reader);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
