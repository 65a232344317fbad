package com.bralalio.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bralalio.common.search.util.ComparisonOperator;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The operator maps of ComparisonOperator and UDSManager: a read of TBL_UDS_OPERATOR that fails
 * is not kept, so the maps are read again once the table answers.
 */
public class OperatorMapsTest {

	private static void clear(Class<?> c) throws Exception {
		for (String name : new String[] {"m_operatorIdNameMap", "m_operatorIdCodeMap"}) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private static void rename(String from, String to) throws Exception {
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			DataBaseExecutor.getExecutor(conn).execute("ALTER TABLE " + from + " RENAME TO " + to);
		} finally {
			conn.close();
		}
	}

	/** Reads the map while the operator table is away, then again after it is back. */
	private static Map readAfterAFailedRead(Class<?> c, Callable<Map> read) throws Exception {
		clear(c);
		rename("TBL_UDS_OPERATOR", "TBL_UDS_OPERATOR_AWAY");
		try {
			read.call();
			fail("a failed read answered a map");
		} catch (RuntimeException expected) {
		} finally {
			rename("TBL_UDS_OPERATOR_AWAY", "TBL_UDS_OPERATOR");
		}
		return read.call();
	}

	@Test
	public void comparisonOperatorMapsAreReadAgainAfterAFailure() throws Exception {
		assertEquals("介于", readAfterAFailedRead(ComparisonOperator.class, ComparisonOperator::getOperatorMap).get("BA"));
		assertEquals(11, readAfterAFailedRead(ComparisonOperator.class, ComparisonOperator::getOperatorIdCodeMap).size());
	}

	@Test
	public void managerMapsAreReadAgainAfterAFailure() throws Exception {
		assertEquals("介于", readAfterAFailedRead(UDSManager.class, UDSManager::getOperatorMap).get("BA"));
		assertEquals(11, readAfterAFailedRead(UDSManager.class, UDSManager::getOperatorIdCodeMap).size());
	}
}
