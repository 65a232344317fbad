/*
 * Base64 text helpers over the JDK's standard encoder and decoder, with strings converted to and
 * from bytes as UTF-8.
 */
package com.bralalio.core.code;

import java.nio.charset.StandardCharsets;

/**
 * Base64编码,字符串按UTF-8转换为字节
 */
public class Base64 {

	/**
	 * 编码,如 logs/common.error 编码为 bG9ncy9jb21tb24uZXJyb3I=
	 */
	public static String encode(String s) {
		return java.util.Base64.getEncoder().encodeToString(
				s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 解码,如 bG9ncy9jb21tb24uZXJyb3I= 解码为 logs/common.error
	 */
	public static String decode(String s) {
		// Input that is not valid Base64 makes the JDK decoder throw IllegalArgumentException.
		return new String(java.util.Base64.getDecoder().decode(s),
				StandardCharsets.UTF_8);
	}

}
