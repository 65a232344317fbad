/*
 * Classifies a Java value into a category. valueOf(Object) maps null to NULL and maps the exact
 * runtime class name, through the static cache, to STRING or NUMBER. Any other class throws
 * IllegalArgumentException, so this method never returns the other constants.
 */
package com.bralalio.core.db;

import java.util.HashMap;
import java.util.Map;

public enum JavaLangClass {
	STRING,
	NUMBER,
	DATE,
	TIMESTAMP,
	BLOB,
	CLOB,
	NULL,
	DETECT;
	/**
	 * Keys are exact class names, so subclasses and types such as Short or BigInteger are not
	 * matched.
	 */
	private static Map<String,JavaLangClass> cache;
	
	static{
	    	cache=new HashMap<String,JavaLangClass>();
	    	cache.put("java.lang.String", JavaLangClass.STRING);//$NON-NLS-1$
	    	cache.put("java.lang.Integer", JavaLangClass.NUMBER);//$NON-NLS-1$
	    	cache.put("java.lang.Long", JavaLangClass.NUMBER);//$NON-NLS-1$
	    	cache.put("java.lang.Float", JavaLangClass.NUMBER);//$NON-NLS-1$
	    	cache.put("java.lang.Double", JavaLangClass.NUMBER);//$NON-NLS-1$
	    	cache.put("java.lang.Double", JavaLangClass.NUMBER);//$NON-NLS-1$
	    	cache.put("java.math.BigDecimal", JavaLangClass.NUMBER);//$NON-NLS-1$
	}
	
	/**
	 * A String-typed argument resolves at compile time to the enum's built-in valueOf(String),
	 * which looks up a constant by name; only a non-String static type reaches this method.
	 */
	public static JavaLangClass valueOf(Object obj){
		JavaLangClass ret=obj==null?NULL:cache.get(obj.getClass().getName());
		if(ret==null){
			throw new IllegalArgumentException(new StringBuilder("not supported class : ").append(obj.getClass().getName()).toString());//$NON-NLS-1$
		}
		return ret;
	}
}
