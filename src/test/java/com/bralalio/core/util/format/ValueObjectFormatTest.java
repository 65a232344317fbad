package com.bralalio.core.util.format;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class ValueObjectFormatTest {

	@Test
	public void convertsTheValuesTheExecutorsReturn() {
		assertEquals(new BigDecimal("12.50"), ValueObjectFormat.getFormat((Object) "12.50").getBigDecimal("12.50"));
		assertEquals(42, ValueObjectFormat.getFormat(new BigDecimal("42")).getInt(new BigDecimal("42")));
		Timestamp ts = Timestamp.valueOf("2020-01-02 03:04:05");
		assertEquals(ts.getTime(), ValueObjectFormat.getFormat(ts).getJavaUtilDate(ts, null).getTime());
		assertEquals("x", ValueObjectFormat.getFormat(null).getString(null, "x"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnUnknownType() {
		ValueObjectFormat.getFormat(new Object());
	}
}
