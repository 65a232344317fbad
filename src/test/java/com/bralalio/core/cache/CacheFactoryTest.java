package com.bralalio.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import net.sf.ehcache.CacheManager;

/**
 * Tests the ehcache-based caches of CacheFactory: put, get and remove, and how a dotted cache name
 * falls back to the cache of its prefix and then to the default cache.
 *
 * @see com.bralalio.core.cache.CacheFactory
 */
public class CacheFactoryTest {

	@Test
	public void putGetAndRemove() {
		Cache cache = CacheFactory.getInstance().getCache("cache-test.put");
		cache.put("k", "v1");
		assertEquals("v1", cache.get("k"));
		cache.put("k", "v2");
		assertEquals("v2", cache.get("k"));
		cache.remove("k");
		assertNull(cache.get("k"));
	}

	@Test
	public void aNameFallsBackAlongItsDottedPrefixThenToTheDefaultCache() {
		CacheFactory factory = CacheFactory.getInstance();
		// a cache of its own for the prefix "cachetest", in the manager the factory made
		for (Object cm : CacheManager.ALL_CACHE_MANAGERS) {
			if (((CacheManager) cm).cacheExists("default_cache")) {
				((CacheManager) cm).addCacheIfAbsent("cachetest");
			}
		}
		factory.getCache("cachetest.a.b").put("fallback-key", "prefix");
		assertEquals("prefix", factory.getCache("cachetest").get("fallback-key"));
		assertNull(factory.getCache("other.name").get("fallback-key"));

		factory.getCache("other.name").put("fallback-key", "default");
		assertEquals("default", factory.getCache("nodots").get("fallback-key"));
		assertEquals("prefix", factory.getCache("cachetest.c").get("fallback-key"));
	}
}
