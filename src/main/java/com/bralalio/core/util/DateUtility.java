/*
 * Supplies the current system time as a JDBC Timestamp with millisecond precision.
 */
package com.bralalio.core.util;

import java.sql.Timestamp;

/**
 * 日期工具类
 */
public class DateUtility {

	/**
	 * 获取当前日期时间
	 */
	public static Timestamp getCurrentDateTime() {
		return new Timestamp(System.currentTimeMillis());
	}

}
