/*
 * Keeps one lazily created factory whose CacheManager holds default_cache, and resolves each
 * requested name to an ehcache Cache once, memoizing it in cacheMap. getCache wraps the resolved
 * cache in a new Cache on every call.
 */
package com.bralalio.core.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;

/**
 * 基于ehcache的缓存工厂，按名称获取缓存，
 * 找不到时依次按名称中"."之前的部分查找，最后使用默认缓存。
 */
public class CacheFactory{
	private CacheManager cm;
	private Map cacheMap;
	private String default_cache_name = "default_cache";
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed factory.
	 */
	private static volatile CacheFactory jcm;
	private static Object jcm_lock = new Object();
	
	public static CacheFactory getInstance() {
		if(null==jcm){
			synchronized(jcm_lock){
				if(null==jcm){
					jcm = new CacheFactory();
				}
			}
		}
		return jcm;
	}
	
	private CacheFactory(){
		cm = new CacheManager();
		// Added here so the fallback loop in getCacheNative always reaches an existing cache and
		// ends.
		cm.addCache(default_cache_name);
		cacheMap = Collections.synchronizedMap(new HashMap());
	}
	
	public static void main(String[] args) throws Exception{
		CacheFactory jcm = CacheFactory.getInstance();
		Cache cache = jcm.getCache("eg.cache");
		for(int i=0;i<25;i++){
			cache.put("key"+i, "value"+i);
		}
		System.out.println("-----------------------begin--------------------------");
		for(int i=0;i<25;i++){
			System.out.println("key"+i+" : "+cache.get("key"+i));
		}
		System.out.println("-----------------------end--------------------------");
	}
	
	private static void eg(){
		CacheFactory jcm = CacheFactory.getInstance();
		Cache cache = jcm.getCache("cache_name");
		cache.put("key", "value");
		cache.get("key");
	}

	public Cache getCache(String name){
		net.sf.ehcache.Cache cache = getCacheNative(name);
		return new Cache(cache);
	}
	
	private net.sf.ehcache.Cache getCacheNative(String name){
		net.sf.ehcache.Cache cache = (net.sf.ehcache.Cache) cacheMap.get(name);
		if(null == cache){
			synchronized(cacheMap){
				cache = (net.sf.ehcache.Cache) cacheMap.get(name);
				if(null == cache){
					String s = name;
					while(null==cache){
						cache = cm.getCache(s);
						if(null==cache){
							// A dot after the first character strips the last segment: "eg.cache"
							// tries "eg.cache", then "eg", then default_cache_name.
							if(s.length()>0&&s.lastIndexOf('.')>0){
								s = s.substring(0,s.lastIndexOf('.'));
							}
							else{
								s = default_cache_name;
							}
						}
					}
					// Memoized under the requested name, so a cache added to the manager under
					// that name later is not picked up.
					cacheMap.put(name, cache);
				}
			}
		}
		return cache;
	}
}
