package com.bralalio.core.util.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * <p>
 * Title: JavaIOInputStream row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaIOInputStream row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaInputStreamFormat extends ValueObjectFormat {

	/**
	 * @return InputStream
	 */
	@Override
	public InputStream getInputStream(Object value) {
		return (InputStream) value;
	}

	/**
	 * @return Reader
	 */
	@Override
	public Reader getReader(Object value) {
		// Decodes with the platform default charset. Null stays null.
		return value == null ? null : new InputStreamReader(
				(InputStream) value);
	}

	/**
	 * @return Length
	 */
	@Override
	public int getLength(Object value) {
		try {
			// available() counts only the bytes readable without blocking, which need not be the
			// full content length.
			return value == null ? 0 : ((InputStream) value).available();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
