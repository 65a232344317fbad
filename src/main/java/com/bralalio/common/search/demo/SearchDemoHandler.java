/*
 * Holds private helpers that open a connection through DBConnectionProvider, either for a given
 * JNDI name or for the fixed name jdbc/BASE.
 */
package com.bralalio.common.search.demo;

import com.bralalio.core.db.DBConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;

public class SearchDemoHandler {
	
	private Connection getConnection(String jndi) throws SQLException {
		return DBConnectionProvider.getConnection(jndi);
	}
	
	private Connection getConnection() throws SQLException {
		return DBConnectionProvider.getConnection("jdbc/BASE");
	}
}
