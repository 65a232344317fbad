package com.bralalio.core.db;

/**
 * Lets callers choose how each JSON key/value pair is turned into text.
 */
public interface JsonEncodeAdapter {
	/**
	 * 根据Json数据中key/value以及诸如数据类型等信息,自定义转换方式
	 * @param key String
	 * @param value Object
	 * @return String
	 */
	public String encode(String key, Object value);

}
