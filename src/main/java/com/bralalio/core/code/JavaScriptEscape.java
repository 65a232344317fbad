/*
 * Encodes text the way the browser escape function does, using the same hexadecimal for both
 * byte-sized and larger characters.
 */
package com.bralalio.core.code;

/**
 * 按JavaScript的escape()函数规则编码字符串,页面上可用unescape()还原
 */
public class JavaScriptEscape {

	private static final String UNESCAPED = "@*_+-./";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 编码.字母、数字及@*_+-./保持不变,其余小于256的字符编码为%XX,其他字符编码为%uXXXX
	 */
	public static String escape(String s) {
		// Sized for the common case where each character becomes at most three output characters.
		StringBuilder sb = new StringBuilder(s.length() * 3);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || UNESCAPED.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				// A space (0x20) gives %20: the high nibble 2 and low nibble 0 are each looked up
				// in HEX.
				sb.append('%').append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
			} else {
				// Characters at 256 or above take four hex digits, so U+4E2D becomes %u4E2D.
				sb.append("%u").append(HEX[(c >> 12) & 0xF])
						.append(HEX[(c >> 8) & 0xF]).append(HEX[(c >> 4) & 0xF])
						.append(HEX[c & 0xF]);
			}
		}
		return sb.toString();
	}

}
