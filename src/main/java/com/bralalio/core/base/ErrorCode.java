/*
 * Holds four-digit error codes as string constants numbered from "0000" to "0014".
 */
package com.bralalio.core.base;

/**
 * 错误代码都写在这里
 */
public class ErrorCode
{
	/**
	 * Codes are strings, so compare them with equals rather than ==; the leading zeros are part of
	 * each value.
	 */
	public static final String UNKNOWN_EXCEPTION = "0000";
	public static final String IO_EXCEPTION = "0001";
	public static final String SERVLET_EXCEPTION = "0002";
	public static final String SQL_EXCEPTION = "0003";
	public static final String SEQUENCE_EXCEPTION = "0004";
	public static final String EXCEPTION = "0005";
	public static final String JDOMEXCEPTION = "0006";
	public static final String URL_NOT_FOUND = "0007";
	public static final String DATA_SYNCHO_EXCEPTION = "0008";
	public static final String CON_NOT_CLOSE = "0009";
	public static final String CON_NOT_CONN = "0010";
	public static final String UNKOWN_OS = "0011";
	public static final String DB_EXCEPTION = "0012";
	public static final String DOWN_WRONG = "0013";	
	public static final String INFO_PUBLISH_ERROR = "0014";
}
