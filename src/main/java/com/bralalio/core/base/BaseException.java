/*
 * Unchecked exception that only wraps another throwable as its cause.
 */
package com.bralalio.core.base;

/**
 * 基础异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(Throwable cause) {
		super(cause);
	}

}
