/*
 * Builds a table with DATE and TIMESTAMP columns and binds an empty string to each through
 * setPreparedStatementParameter. It then reads the row back and checks that both columns hold
 * null.
 */
package com.bralalio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

import org.junit.Test;

import com.bralalio.core.util.format.ValueObjectFormat;

/**
 * Tests how OracleDataBaseExecutor binds values to the columns of a prepared statement.
 *
 * @see com.bralalio.core.db.OracleDataBaseExecutor
 */
public class OracleDataBaseExecutorTest {

	@Test
	public void anEmptyDateOrTimestampIsBoundAsNull() throws Exception {
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			// Dropping first lets the test run again on a database where an earlier run left the
			// table.
			exec.execute("DROP TABLE IF EXISTS T_ORACLE_BIND_TEST");
			exec.execute("CREATE TABLE T_ORACLE_BIND_TEST (ID VARCHAR2(32), D DATE, T TIMESTAMP)");
			// Constructed directly so the binding method can be called on a statement the test
			// prepares.
			OracleDataBaseExecutor executor = new OracleDataBaseExecutor(conn);
			PreparedStatement pstmt = conn.prepareStatement("INSERT INTO T_ORACLE_BIND_TEST (ID, D, T) VALUES ('empty', ?, ?)");
			// The format passed is the one ValueObjectFormat picks for an empty string.
			executor.setPreparedStatementParameter(pstmt, 1, Types.DATE, "", ValueObjectFormat.getFormat((Object) ""));
			executor.setPreparedStatementParameter(pstmt, 2, Types.TIMESTAMP, "", ValueObjectFormat.getFormat((Object) ""));
			// The insert must succeed, so the empty string is not bound as an unparsable date.
			assertEquals(1, pstmt.executeUpdate());
			pstmt.close();

			Record row = exec.findFirst("SELECT D, T FROM T_ORACLE_BIND_TEST WHERE ID = 'empty'");
			// Both columns read back as null.
			assertNull(row.getObjectValue("D"));
			assertNull(row.getObjectValue("T"));
		} finally {
			conn.close();
		}
	}
}
