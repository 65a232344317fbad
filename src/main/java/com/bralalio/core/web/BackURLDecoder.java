/*
 * Static facade that decodes a back URL by delegating to one shared URLProcessor instance.
 */
package com.bralalio.core.web;

import java.io.UnsupportedEncodingException;

public class BackURLDecoder {

	private static URLProcessor m_processor = new URLProcessor();

	public static String decode(String backurl)
			throws UnsupportedEncodingException {
		return m_processor.decode(backurl);
	}
}
