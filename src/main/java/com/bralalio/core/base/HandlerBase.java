/*
 * Passes a jndi name to DBConnectionProvider to obtain a JDBC connection for callers or
 * subclasses.
 */
package com.bralalio.core.base;

import com.bralalio.core.db.DBConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;

public class HandlerBase {
	public Connection getConnection(String jndi) throws SQLException{
		return DBConnectionProvider.getConnection(jndi);
	}
}
