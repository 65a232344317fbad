/*
 * Checks the conversions ValueObjectFormat performs. Most tests ask getFormat for the converter
 * that matches a sample value or a class name, then call its getX methods with a value, and
 * sometimes a default and a pattern. The results are compared with values the JDK builds, such as
 * Timestamp.valueOf or new BigDecimal. One test instead writes a row with Record.create on a live
 * connection and reads it back through DataBaseExecutor.find, so the Record getters run on
 * whatever types the driver returns.
 */
package com.bralalio.core.util.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.Record;

/**
 * Tests ValueObjectFormat, which picks the converter for a value by its class: conversions of
 * strings, numbers, dates, CLOBs and BLOBs, and a round trip of such values through the table
 * T_FORMAT_TEST on the Oracle executor.
 *
 * @see com.bralalio.core.util.format.ValueObjectFormat
 */
public class ValueObjectFormatTest {

	@Test
	public void convertsTheValuesTheExecutorsReturn() {
		// The cast selects getFormat(Object), which picks the format by the value's class. A bare
		// string argument would go to the overload that takes a class name, as
		// numericDateStringsAndNullColumnsConvert uses.
		assertEquals(new BigDecimal("12.50"), ValueObjectFormat.getFormat((Object) "12.50").getBigDecimal("12.50"));
		assertEquals(42, ValueObjectFormat.getFormat(new BigDecimal("42")).getInt(new BigDecimal("42")));
		Timestamp ts = Timestamp.valueOf("2020-01-02 03:04:05");
		// The dates are compared through getTime, so only the millisecond instant has to match. A
		// null pattern asks for the default conversion.
		assertEquals(ts.getTime(), ValueObjectFormat.getFormat(ts).getJavaUtilDate(ts, null).getTime());
		// A null value still gets a format, and its getString returns the supplied default.
		assertEquals("x", ValueObjectFormat.getFormat(null).getString(null, "x"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnUnknownType() {
		// A plain Object matches no listed class, interface or superclass, so getFormat is
		// expected to throw IllegalArgumentException.
		ValueObjectFormat.getFormat(new Object());
	}

	@Test
	public void valuesRoundTripThroughTheOracleExecutor() throws Exception {
		// The test needs this data source to exist, and the finally block closes the connection
		// even when an assertion fails.
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			// The table is dropped and created again, so a rerun never finds the row left by the
			// previous run.
			exec.execute("DROP TABLE IF EXISTS T_FORMAT_TEST");
			exec.execute("CREATE TABLE T_FORMAT_TEST (ID VARCHAR2(32) PRIMARY KEY, AMOUNT NUMBER(12,2), "
					+ "OPENED DATE, NOTE CLOB, DATA BLOB)");
			Record r = new Record(conn, "T_FORMAT_TEST", "ID");
			r.addData("ID", "fmt-1");
			// The amount is given with a grouping comma, and the test expects it stored as
			// 1234.50.
			r.addData("AMOUNT", "1,234.50");
			r.addData("OPENED", Timestamp.valueOf("2020-01-02 03:04:05"));
			r.addData("NOTE", "\u957f\u6587\u672c");
			r.addData("DATA", new byte[] {1, 2, 3});
			r.create();

			Record found = exec.find("SELECT * FROM T_FORMAT_TEST WHERE ID = 'fmt-1'").get(0);
			assertEquals(1234.5, found.getDouble("AMOUNT"), 0.001);
			// getInt is expected to drop the fraction, so 1234.5 becomes 1234.
			assertEquals(1234, found.getInt("AMOUNT"));
			// Without a pattern, the date reads back with its time of day, so the DATE column must
			// keep the time.
			assertEquals("2020-01-02 03:04:05", found.getString("OPENED"));
			assertEquals("2020/01/02", found.getString("OPENED", null, "yyyy/MM/dd"));
			assertEquals("\u957f\u6587\u672c", found.getString("NOTE"));
			assertArrayEquals(new byte[] {1, 2, 3}, found.getBytes("DATA"));
		} finally {
			conn.close();
		}
	}

	@Test
	public void anUnlistedClassIsServedByItsInterfaceOrSuperclassFormat() throws Exception {
		// SerialClob is not a listed class, so the format has to come from the Clob interface it
		// implements.
		SerialClob clob = new SerialClob("text".toCharArray());
		assertEquals("text", ValueObjectFormat.getFormat(clob).getString(clob, null));
		SerialBlob blob = new SerialBlob(new byte[] {9});
		assertArrayEquals(new byte[] {9}, ValueObjectFormat.getFormat(blob).getBytes(blob));
		Date day = new Date(1000L) {
			private static final long serialVersionUID = 1L;
		};
		// assertSame shows that an anonymous Date subclass shares the very format instance used
		// for Date.
		assertSame(ValueObjectFormat.getFormat(new Date()), ValueObjectFormat.getFormat(day));
		// A date converts to a BigDecimal of its epoch milliseconds, here 1000.
		assertEquals(new BigDecimal(1000L), ValueObjectFormat.getFormat(day).getBigDecimal(day));
	}

	@Test
	public void stringsNumbersAndNullsConvertAsTheBindingsNeedThem() {
		ValueObjectFormat text = ValueObjectFormat.getFormat((Object) "");
		// A blank string counts as no number and gives null, not zero.
		assertNull(text.getBigDecimal("  "));
		// "3.7" gives 3, so the fraction is cut off rather than rounded.
		assertEquals(3, text.getInt("3.7"));
		assertEquals(0, text.getInt(""));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), text.getJavaSqlTimestamp("2020-01-02 03:04:05", null));
		assertEquals(new BigDecimal(7), ValueObjectFormat.getFormat(7).getBigDecimal(7));
		assertEquals(new BigDecimal(8L), ValueObjectFormat.getFormat(8L).getBigDecimal(8L));
		// The empty array only selects the array format. The third argument of getString is the
		// separator used to join the elements.
		assertEquals("a;b", ValueObjectFormat.getFormat(new String[0]).getString(new String[] {"a", "b"}, null, ";"));

		ValueObjectFormat none = ValueObjectFormat.getFormat(null);
		assertNull(none.getBigDecimal(null));
		assertEquals(0, none.getInt(null));
		assertNull(none.getJavaUtilDate(null, null));
		assertEquals(0, none.getStringArray(null).length);
	}

	@Test
	public void numericDateStringsAndNullColumnsConvert() {
		ValueObjectFormat text = ValueObjectFormat.getFormat("java.lang.String");
		long day = Timestamp.valueOf("2020-01-02 00:00:00").getTime();
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05").getTime(), text.getJavaUtilDate("2020-01-02 03:04:05", null).getTime());
		// A date-only string gives local midnight of that day.
		assertEquals(day, text.getJavaUtilDate("2020-01-02", null).getTime());
		assertEquals(day, text.getJavaSqlDate("2020-01-02", null).getTime());
		assertEquals(day, text.getJavaUtilDate("2020/01/02", "yyyy/MM/dd").getTime());

		assertNull(text.getBigDecimal(null));
		assertNull(ValueObjectFormat.getFormat("java.lang.Long").getJavaUtilDate(null, null));
		// A null value gives the default even when a pattern is given.
		assertEquals("x", ValueObjectFormat.getFormat("java.sql.Timestamp").getString(null, "x", "yyyy/MM/dd"));
	}

	@Test
	public void aSqlDateConvertsThroughTheTimestampFormat() {
		// java.sql.Date extends java.util.Date. Each expected value below matches the Timestamp
		// conversion, with the time of day at midnight.
		java.sql.Date d = java.sql.Date.valueOf("2020-01-02");
		ValueObjectFormat format = ValueObjectFormat.getFormat(d);
		assertEquals("2020/01/02", format.getString(d, null, "yyyy/MM/dd"));
		assertEquals(d.getTime(), format.getJavaUtilDate(d, null).getTime());
		assertEquals(d.getTime(), format.getJavaSqlDate(d, null).getTime());
		assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), format.getJavaSqlTimestamp(d, null));
	}
}
