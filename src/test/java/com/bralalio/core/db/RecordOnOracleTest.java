/*
 * Runs Record, RecordSet and the executor against one shared connection and a table that open
 * drops and recreates before any test. Each test writes its own rows, mostly under fixed keys, and
 * reads them back through SQL run by DataBaseExecutor.find or findFirst. No teardown removes rows
 * between tests, so the queries filter by key, name or SEQ to see only their own rows. Single
 * records go through create, findByPrimaryKey, update, store and remove. Sets go through the
 * executor's create and update, and paged queries fill a PagingInfo with the totals.
 */
package com.bralalio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests Record and RecordSet on the Oracle executor with the table T_RECORD_TEST: create, find by
 * primary key, update, store and remove, and paged queries that count the total; a set that fails
 * part way is rolled back.
 *
 * @see com.bralalio.core.db.Record
 * @see com.bralalio.core.db.impl.OracleDataBaseExecutor
 */
public class RecordOnOracleTest {

	/**
	 * Opened once in open and closed in close; every test builds its Records and executors on this
	 * one connection.
	 */
	private static Connection conn;

	@BeforeClass
	public static void open() throws Exception {
		conn = DBConnectionProvider.getConnection("jdbc/COMP");
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		// Dropping first lets a run start from an empty table even when an earlier run left rows
		// under the fixed keys used below.
		exec.execute("DROP TABLE IF EXISTS T_RECORD_TEST");
		exec.execute("CREATE TABLE T_RECORD_TEST (ID VARCHAR2(32) PRIMARY KEY, NAME VARCHAR2(50), AMOUNT NUMBER(10,2), SEQ NUMBER(5), MADE DATE)");
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	@Test
	public void theOracleExecutorServesTheConnection() {
		// getExecutor chooses the executor from the connection; the paging test below relies on it
		// being the Oracle one.
		assertTrue(DataBaseExecutor.getExecutor(conn) instanceof com.bralalio.core.db.impl.OracleDataBaseExecutor);
	}

	@Test
	public void createFindUpdateStoreRemove() throws Exception {
		Record r = new Record(conn, "T_RECORD_TEST", "ID");
		r.addData("NAME", "first");
		r.addData("AMOUNT", "12.5");
		// No ID was added, so create supplies the key itself; the next lines read it back from the
		// record and expect 32 characters.
		r.create();
		String id = r.getString("ID");
		assertEquals(32, id.length());

		Record found = new Record(conn, "T_RECORD_TEST", "ID");
		found.addData("ID", id);
		// findByPrimaryKey looks up the row by the ID value in the data and returns a new record,
		// or null when no row matches, as the end of this test shows.
		found = found.findByPrimaryKey();
		assertEquals("first", found.getString("NAME"));
		assertEquals(12.5, found.getDouble("AMOUNT"), 0.001);

		// The found record is given its connection, table and key again before update, rather than
		// relying on what findByPrimaryKey carried over.
		found.setConnection(conn);
		found.setEntityName("T_RECORD_TEST");
		found.setPrimaryKey("ID");
		found.addData("NAME", "second");
		found.update();
		Record stored = new Record(conn, "T_RECORD_TEST", "ID");
		stored.addData("ID", "own-key");
		stored.addData("NAME", "third");
		// The first store inserts the own-key row. The second store, on the same key, changes that
		// row, so the table ends with one row named fourth, not two rows.
		stored.store();
		stored.addData("NAME", "fourth");
		stored.store();

		// SEQ IS NULL leaves out the rows other tests insert with a SEQ; ORDER BY NAME puts fourth
		// before second.
		RecordSet all = DataBaseExecutor.getExecutor(conn).find("SELECT NAME FROM T_RECORD_TEST WHERE SEQ IS NULL ORDER BY NAME");
		assertEquals(2, all.size());
		assertEquals("fourth", all.get(0).getString("NAME"));
		assertEquals("second", all.get(1).getString("NAME"));

		// remove returns the number of rows deleted, here the one own-key row.
		assertEquals(1, stored.remove());
		Record gone = new Record(conn, "T_RECORD_TEST", "ID");
		gone.addData("ID", "own-key");
		assertNull(gone.findByPrimaryKey());
	}

	@Test
	public void anEmptyDateIsStoredAsNull() throws Exception {
		Record r = new Record(conn, "T_RECORD_TEST", "ID");
		r.addData("ID", "no-date");
		// The empty string for the DATE column is expected to be written as NULL.
		r.addData("MADE", "");
		r.create();
		assertNull(DataBaseExecutor.getExecutor(conn).findFirst("SELECT MADE FROM T_RECORD_TEST WHERE ID = 'no-date'").getObjectValue("MADE"));
	}

	@Test
	public void storeFindsTheKeyGivenInLowerCaseInDataFromAMap() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", "lower-key");
		data.put("name", "first");
		data.put("seq", "100");
		// The key name and the map keys are lower case, while the table's columns are upper case.
		// The second store must still find the row by that key and update it, leaving one row.
		Record r = new Record(conn, "T_RECORD_TEST", "id");
		r.addData(data);
		r.store();
		data.put("name", "second");
		Record again = new Record(conn, "T_RECORD_TEST", "id");
		again.addData(data);
		again.store();
		RecordSet rows = DataBaseExecutor.getExecutor(conn).find("SELECT NAME FROM T_RECORD_TEST WHERE ID = 'lower-key'");
		assertEquals(1, rows.size());
		assertEquals("second", rows.get(0).getString("NAME"));
	}

	@Test
	public void aSetThatFailsPartWayIsRolledBackAndAutoCommitRestored() throws Exception {
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		// Both records carry the key set-1, so the second insert of the set violates the primary
		// key.
		RecordSet created = new RecordSet();
		for (int i = 0; i < 2; i++) {
			Record r = new Record(conn, "T_RECORD_TEST", "ID");
			r.addData("ID", "set-1");
			r.addData("NAME", "set");
			r.addData("SEQ", "200");
			created.add(r);
		}
		try {
			// create(RecordSet) runs the set as one transaction. After the SQLException, the first
			// insert is rolled back and auto-commit is on again, as the two asserts check.
			exec.create(created);
			throw new AssertionError("duplicate key created");
		} catch (SQLException expected) {
		}
		assertTrue(conn.getAutoCommit());
		assertEquals(0, exec.find("SELECT ID FROM T_RECORD_TEST WHERE ID = 'set-1'").size());

		exec.execute("INSERT INTO T_RECORD_TEST (ID, NAME, SEQ) VALUES ('set-2', 'set', 201)");
		RecordSet updated = new RecordSet();
		Record changed = new Record(conn, "T_RECORD_TEST", "ID");
		changed.addData("ID", "set-2");
		changed.addData("NAME", "changed");
		updated.add(changed);
		// An empty key value makes the update of the set throw DBException, and the update of
		// set-2 before it must not stay in the table.
		Record keyless = new Record(conn, "T_RECORD_TEST", "ID");
		keyless.addData("ID", "");
		keyless.addData("NAME", "changed");
		updated.add(keyless);
		try {
			exec.update(updated);
			throw new AssertionError("record without key value updated");
		} catch (DBException expected) {
		}
		assertTrue(conn.getAutoCommit());
		// NAME is still set, so the change to set-2 was rolled back along with the failed set.
		assertEquals("set", exec.findFirst("SELECT NAME FROM T_RECORD_TEST WHERE ID = 'set-2'").getString("NAME"));
	}

	@Test
	public void findPagesWithRownumAndCountsTheTotal() throws Exception {
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		// Seven rows with SEQ 1 to 7 and NAME page; no other test uses that name.
		for (int i = 1; i <= 7; i++) {
			exec.execute("INSERT INTO T_RECORD_TEST (ID, NAME, SEQ) VALUES ('p" + i + "', 'page', " + i + ")");
		}
		PagingInfo paging = new PagingInfo();
		paging.setPageSize(3);
		paging.setCurrentPageNo(3);
		// Page 3 of size 3 covers rows 7 to 9, and only row 7 exists. The total is 7, and the page
		// count is 7 / 3 rounded up, which is 3.
		RecordSet page = exec.find("SELECT ID, SEQ FROM T_RECORD_TEST WHERE NAME = 'page' ORDER BY SEQ", paging);
		assertEquals(7, paging.getTotalRecordCount());
		assertEquals(3, paging.getTotalPageCount());
		assertEquals(1, page.size());
		assertEquals(7, page.get(0).getInt("SEQ"));
		Record byName = new Record(conn, "T_RECORD_TEST", "ID");
		byName.addData("NAME", "page");
		PagingInfo second = new PagingInfo();
		second.setPageSize(3);
		second.setCurrentPageNo(2);
		// Record.find filters on the NAME in the data, selects ID and SEQ, and orders by SEQ; page
		// 2 of size 3 holds the rows with SEQ 4 to 6.
		RecordSet rows = byName.find(new String[] { "ID", "SEQ" }, new String[] { "SEQ" }, second);
		assertEquals(7, second.getTotalRecordCount());
		assertEquals(3, rows.size());
		assertEquals(4, rows.get(0).getInt("SEQ"));
		assertEquals(6, rows.get(2).getInt("SEQ"));
		// getJsonString writes column names in lower case with single-quoted values, as the
		// expected 'id':'p2' shows.
		String json = exec.find("SELECT ID FROM T_RECORD_TEST WHERE SEQ = 2").getJsonString();
		assertTrue(json, json.contains("'id':'p2'"));
	}
}
