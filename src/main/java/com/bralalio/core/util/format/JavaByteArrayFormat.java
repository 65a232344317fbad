package com.bralalio.core.util.format;

/**
 * <p>
 * Title: byte array row visitor
 * </p>
 * <p>
 * Description: this class can visit byte array row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaByteArrayFormat extends ValueObjectFormat {

	/**
	 * @return byte[]
	 */
	@Override
	public byte[] getBytes(Object value) {
		// Returns the same array reference, not a copy. Null passes through.
		return (byte[]) value;
	}

}
