package com.bralalio.core.db;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Tests ColumnTypeTest.test, which prints the database product name and the name and type of each
 * column of a table, here TMP_DB_EXEC_LOG on jdbc/COMP.
 *
 * @see com.bralalio.core.db.ColumnTypeTest
 */
public class ColumnTypePrintTest {

	@Test
	public void columnTypeTestPrintsEachColumnOfTheTable() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			ColumnTypeTest.test("jdbc/COMP", "TMP_DB_EXEC_LOG");
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8");
		assertTrue(printed, printed.contains("Oracle"));
		assertTrue(printed, printed.contains("\nCALLER\n"));
		assertTrue(printed, printed.contains("\nCREATE_TIME\n"));
	}
}
