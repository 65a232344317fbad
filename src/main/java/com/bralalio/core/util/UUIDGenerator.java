/*
 * Produces random UUID strings, either as 32 hex digits without hyphens or in the standard
 * 36-character form.
 */
package com.bralalio.core.util;

import java.util.UUID;

/**
 * UUID生成器
 */
public class UUIDGenerator {

	/**
	 * 获取32位十六进制的UUID,不含连字符
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 获取java.util.UUID格式的UUID,含连字符,共36位
	 */
	public static String JavaUUID() {
		return UUID.randomUUID().toString();
	}

}
