/*
 * The first test swaps in ProxyExecutorFactory, runs a unique query and counts it in
 * TMP_DB_EXEC_LOG, then puts the previous factory back. The second uses a separate in-memory
 * database with no log table. There an Oracle-style executor wrapped in DataBaseExecutorProxy runs
 * an insert inside an open transaction, and after the caller's rollback the row must be gone.
 */
package com.bralalio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.junit.Test;

import com.bralalio.core.db.impl.OracleDataBaseExecutor;

/**
 * Tests ProxyExecutorFactory: set as the executor factory, it makes DataBaseExecutor.getExecutor
 * return a DataBaseExecutorProxy, which logs every statement into TMP_DB_EXEC_LOG, and creating a
 * missing log table leaves the caller's open transaction alone.
 *
 * @see com.bralalio.core.db.ProxyExecutorFactory
 */
public class ProxyExecutorFactoryTest {

	@Test
	public void theProxyFactoryLogsEveryStatementIntoTheExecLog() throws Exception {
		// The executor factory is global, so the old one is restored in finally to keep other
		// tests unaffected.
		ExecutorFactory saved = DataBaseExecutor.getExecutorFactory();
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			DataBaseExecutor.setExecutorFactory(new ProxyExecutorFactory());
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			assertTrue(exec instanceof DataBaseExecutorProxy);
			// A random UUID makes the statement text unique, so exactly one log row can match it.
			String sql = "SELECT '" + UUID.randomUUID() + "' AS K FROM DUAL";
			assertEquals(1, exec.find(sql).size());

			PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM TMP_DB_EXEC_LOG WHERE SQL = ?");
			ps.setString(1, sql);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
			rs.close();
			ps.close();
		} finally {
			DataBaseExecutor.setExecutorFactory(saved);
			conn.close();
		}
	}

	@Test
	public void aMissingLogTableLeavesTheCallersTransactionToTheCaller() throws Exception {
		// A private in-memory database in Oracle mode, without the log table the proxy writes to.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:proxy-without-log;MODE=Oracle");
		try {
			conn.createStatement().execute("CREATE TABLE T_PROXY_TX (ID VARCHAR2(10))");
			// Maps the error code so the executor reports a missing table as Oracle's error
			// number.
			DataBaseExecutor oracle = new OracleDataBaseExecutor(conn) {
				public int execute(String sqlText) throws SQLException {
					try {
						return super.execute(sqlText);
					} catch (SQLException ex) {
						// H2's "table not found" (42102) stands for Oracle's ORA-00942.
						throw new SQLException(ex.getMessage(), ex.getSQLState(),
								ex.getErrorCode() == 42102 ? 942 : ex.getErrorCode());
					}
				}
			};
			// Turning auto-commit off keeps the insert pending until the caller decides.
			conn.setAutoCommit(false);
			// The proxy must log the insert, and the log table is missing in this database.
			new DataBaseExecutorProxy(oracle).execute("INSERT INTO T_PROXY_TX VALUES ('pending')");
			conn.rollback();
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM T_PROXY_TX");
			rs.next();
			// Zero rows after the rollback shows the insert was still uncommitted, so nothing the
			// proxy did for its log committed the caller's work.
			assertEquals(0, rs.getInt(1));
		} finally {
			conn.close();
		}
	}
}
