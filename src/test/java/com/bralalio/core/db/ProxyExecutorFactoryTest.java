package com.bralalio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.Test;

/**
 * Tests ProxyExecutorFactory: set as the executor factory, it makes DataBaseExecutor.getExecutor
 * return a DataBaseExecutorProxy, which logs every statement into TMP_DB_EXEC_LOG.
 *
 * @see com.bralalio.core.db.ProxyExecutorFactory
 */
public class ProxyExecutorFactoryTest {

	@Test
	public void theProxyFactoryLogsEveryStatementIntoTheExecLog() throws Exception {
		ExecutorFactory saved = DataBaseExecutor.getExecutorFactory();
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			DataBaseExecutor.setExecutorFactory(new ProxyExecutorFactory());
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			assertTrue(exec instanceof DataBaseExecutorProxy);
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
}
