/*
 * Unchecked exception for configuration failures, created from either a message or an underlying
 * cause.
 */
package com.bralalio.core.config;

/**
 * 配置异常
 */
public class ConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	/**
	 * The detail message becomes the cause's toString, or null when the cause is null.
	 */
	public ConfigException(Throwable cause) {
		super(cause);
	}

}
