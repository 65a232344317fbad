package com.bralalio.core.util.format;

import java.io.IOException;
import java.io.Reader;

/**
 * <p>
 * Title: JavaIOReader row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaIOReader row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaIOReaderFormat extends ValueObjectFormat {

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		Reader reader = (Reader) value;
		try {
			// Reads the reader to its end, so the text can be taken only once. An IOException is
			// rethrown unchecked.
			return reader == null ? defaultValue : getString(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
