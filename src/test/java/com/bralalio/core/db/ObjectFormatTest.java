/*
 * Each assertion calls a static conversion with one input type and checks the result. The cases
 * cover a string with a grouping comma, a BigDecimal with a fraction, a boxed Integer and Long, a
 * Timestamp, a string boolean, a blob and null.
 */
package com.bralalio.core.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.Test;

/**
 * Tests the static conversions of ObjectFormat to numbers, strings, dates, booleans and bytes,
 * which go by the type of the value given.
 *
 * @see com.bralalio.core.db.ObjectFormat
 */
public class ObjectFormatTest {

	@Test
	public void convertsByTheValuesOwnType() throws Exception {
		// The thousands comma is dropped, so "1,234.5" parses as 1234.5.
		assertEquals(new BigDecimal("1234.5"), ObjectFormat.getBigDecimal("1,234.5"));
		// The fraction is cut off, not rounded: 42.9 becomes 42.
		assertEquals(42, ObjectFormat.getInt(new BigDecimal("42.9")));
		assertEquals(5L, ObjectFormat.getLong(Integer.valueOf(5)));
		assertEquals("9", ObjectFormat.getString(Long.valueOf(9), null));
		// A null value gives back the default that was passed.
		assertEquals("d", ObjectFormat.getString(null, "d"));
		assertNull(ObjectFormat.getBigDecimal(null));
		Timestamp ts = Timestamp.valueOf("2021-03-04 05:06:07");
		// A Timestamp prints with seconds and no fraction.
		assertEquals("2021-03-04 05:06:07", ObjectFormat.getString(ts, null));
		// The SQL date keeps only the day part of the timestamp.
		assertEquals("2021-03-04", ObjectFormat.getJavaSqlDate(ts, null).toString());
		assertEquals(Boolean.TRUE, ObjectFormat.getJavaBoolean("TRUE"));
		// A Blob gives its bytes.
		assertArrayEquals(new byte[] {4}, ObjectFormat.getBytes(new SerialBlob(new byte[] {4})));
	}
}
