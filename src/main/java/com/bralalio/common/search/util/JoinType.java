/*
 * Lookup from join type codes to display names, held in an insertion-ordered static map.
 */
package com.bralalio.common.search.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * 定义连接类型的相关实体数据
 * </p>
 * 
 */
public final class JoinType
{
	public static String JOIN_TYPE_INNER = "11";
	
	public static String JOIN_TYPE_LEFT = "21";
	
	public static String JOIN_TYPE_RIGHT = "22";
	
	public static String JOIN_TYPE_FULL = "23";
	
	public static String JOIN_TYPE_CROSS = "31";
	
	private static Map<String, String> m_map = new LinkedHashMap<String, String>();	
	
	static 
	{
		m_map.put(JOIN_TYPE_INNER, "等值连接");
		m_map.put(JOIN_TYPE_LEFT, "左外连接");
		m_map.put(JOIN_TYPE_RIGHT, "右外连接");
		m_map.put(JOIN_TYPE_FULL, "完全连接");			
	}
	

	/**
	 * 根据连接类型代码得到类型名称
	 * @param type 连接类型代码
	 * @return 连接类型名称
	 */
	public static String getJoinTypeName(String type) 
	{		
		// Only the four codes put in the static block are keys. Any other code, including
		// JOIN_TYPE_CROSS and null, returns 未知类型.
		String s = m_map.get(type);
		return (s == null) ? "未知类型" : s;
	}	
	
	public static Map getJoinNameMap()
	{
		return m_map;
	}
}
