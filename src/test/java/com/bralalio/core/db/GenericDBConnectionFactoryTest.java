package com.bralalio.core.db;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Tests GenericDBConnectionFactory.getInstance: every call shares the one factory, so the data
 * source pools it opens are built once.
 *
 * @see com.bralalio.core.db.GenericDBConnectionFactory
 */
public class GenericDBConnectionFactoryTest {

	@Test
	public void everyCallSharesTheOneFactoryAndItsPools() {
		assertSame(GenericDBConnectionFactory.getInstance(), GenericDBConnectionFactory.getInstance());
	}
}
