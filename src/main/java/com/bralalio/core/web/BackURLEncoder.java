/*
 * Static facade that builds a back URL from the current request and region filter through one
 * shared URLProcessor; main does nothing.
 */
package com.bralalio.core.web;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

public class BackURLEncoder {

	private static URLProcessor m_processor = new URLProcessor();

	public static void main(String[] args)
			throws UnsupportedEncodingException {
	}

	public static String encode(HttpServletRequest request, String region_filter) {
		return m_processor.encode(request, region_filter);
	}
}
