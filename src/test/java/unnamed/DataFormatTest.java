/*
 * Pins down DataFormat's static formats by their expected output: date layouts and conversions,
 * timestamp parts, number formatting and parsing, splitting and joining strings, and escaping
 * search text for SQL LIKE.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * Tests the static formats of DataFormat: dates and timestamps, numbers, string arrays and the
 * escaping of search text for SQL LIKE.
 *
 * @see unnamed.DataFormat
 */
public class DataFormatTest {

	@Test
	public void formatsDatesNumbersAndSqlText() {
		assertEquals("2021-03-04", DataFormat.formatDate("04/03/2021"));
		assertEquals("2021-03-04", DataFormat.formatDate("04032021"));
		// Day-first input in either layout yields yyyy-MM-dd, while a year-first layout gives
		// null.
		assertNull(DataFormat.formatDate("2021/03/04"));
		assertEquals("04/03/2021", DataFormat.formatDate(java.sql.Date.valueOf("2021-03-04")));
		// With false, the date is expected as yyyyMMdd followed by 235959, the last second of that
		// day.
		assertEquals("20210304235959", DataFormat.formatDate(java.sql.Date.valueOf("2021-03-04"), false));

		Timestamp ts = DataFormat.getDateTime(2021, 3, 4, 5, 6, 7);
		assertEquals("2021-03-04 05:06:07", DataFormat.getTimestampString(ts));
		assertEquals("2021-03-04", DataFormat.formatTimestamp(ts));
		assertEquals("05:06:07", DataFormat.getFullTimeString(ts));
		assertEquals(java.sql.Date.valueOf("2021-03-04").getTime(), DataFormat.getConvertTime("2021-3-4").longValue());

		// formatNumber drops the trailing zero of 1.50, while formatDouble keeps two places and
		// groups thousands.
		assertEquals("1.5", DataFormat.formatNumber(1.5, 2));
		assertEquals("1,234.50", DataFormat.formatDouble(1234.5, 2));
		assertEquals(-3, DataFormat.removeDecimalPart("-3.7"));
		assertEquals("12*", DataFormat.parseNumber("12*"));
		assertNull(DataFormat.parseNumber("x"));
		// The dot is taken literally, not as a regular-expression wildcard.
		assertEquals("a-b-c", DataFormat.replaceAll("a.b.c", ".", "-"));
		assertArrayEquals(new String[] {"a", "b"}, DataFormat.toArray(" a ,, b", ",", true));
		assertEquals("a|b", DataFormat.formatString(new String[] {"a", "b"}, "|"));

		// The backslash-escaped underscore becomes /_ with an ESCAPE '/' clause, and * becomes %.
		assertArrayEquals(new String[] {"a\\/_b%", "ESCAPE '/'"}, DataFormat.formatSQLString("a\\_b*", true));
		assertArrayEquals(new String[] {"a%", ""}, DataFormat.formatSQLString("a*", true));
	}

	@Test
	public void getScaleCountsTheDigitsAfterThePoint() {
		assertEquals(2, DataFormat.getScale("1.25"));
		assertEquals(0, DataFormat.getScale("125"));
		assertEquals(-1, DataFormat.getScale("1,234.5"));
	}
}
