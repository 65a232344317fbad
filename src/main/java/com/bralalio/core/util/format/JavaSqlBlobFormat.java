package com.bralalio.core.util.format;

import java.sql.Blob;

/**
 * <p>
 * Title: sql.Blob row visitor
 * </p>
 * <p>
 * Description: this class can visit Blob row data.
 * </p>
 */
public class JavaSqlBlobFormat extends ValueObjectFormat {

	/**
	 * @return byte[]
	 */
	@Override
	public byte[] getBytes(Object value) {
		Blob blob = (Blob) value;
		try {
			// Blob positions start at 1. The long length is cast to int, so the content has to fit
			// in one array.
			return value == null ? null : blob.getBytes(1, (int) blob
					.length());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		byte[] data = getBytes(value);
		// The bytes are decoded with the platform default charset.
		return data == null ? defaultValue : new String(data);
	}

}
