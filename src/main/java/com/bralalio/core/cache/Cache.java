/*
 * Wraps an ehcache Cache so callers store and read plain objects by string key without handling
 * Element.
 */
package com.bralalio.core.cache;

import net.sf.ehcache.Element;

/**
 * Cache 是缓存系统中的一块想
 */
public class Cache{
	private net.sf.ehcache.Cache cache_ref;
	protected Cache(net.sf.ehcache.Cache cache){
		this.cache_ref = cache;
	}
	
	public Object get(String key){
		Element e = cache_ref.get(key);
		return e==null?null:e.getObjectValue();
	}
	
	/**
	 * Returns the previous Element itself, not its value, or null if the key was absent.
	 */
	public Object put(String key,Object value){
		Element eRet = cache_ref.get(key);
		Element e = new Element(key, value);
		cache_ref.put(e);
		return eRet;
	}
	
	public void remove(String key){
		cache_ref.remove(key);
	}
}
