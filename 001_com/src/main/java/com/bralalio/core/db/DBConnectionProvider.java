package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 为页面或其它地方提供数据库连接
 */
public class DBConnectionProvider {
	/**
	 * A single shared locator serves every caller. Connections are looked up through it by JNDI
	 * name.
	 */
	private static DBConnectionLocator m_locator = new DBConnectionLocator();

	public static Connection getConnection(String jndi) throws SQLException {
		return m_locator.getConnection(jndi);
	}
}
