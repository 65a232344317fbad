/*
 * Unchecked exception for database failures, built from a message or wrapping a cause.
 */
package com.bralalio.core.db;

/**
 * 数据库操作异常
 */
public class DBException extends RuntimeException {

	private static final long serialVersionUID = -3496979519985300356L;

	public DBException(String string) {
        super(string);
    }

	public DBException(Throwable cause) {
		super(cause);
	}

}
