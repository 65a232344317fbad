/*
 * Maps data-source type codes and UI type codes to display names. Both maps are static
 * LinkedHashMaps filled once at class load, so iteration follows insertion order.
 */
package com.bralalio.common.search.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字段属性类
 */
public final class ColumnAttribute
{
	/**
	 * 数据源未配置情况
	 */
	public final static String COL_DS_TYPE_UNSET = "unset";
	
	/**
	 * 数据源字典类型
	 */
	public final static String COL_DS_TYPE_DICT = "dict";
	
	/**
	 * 数据源SQL类型
	 */
	public final static String COL_DS_TYPE_SQL = "sql";
	
	/**
	 * 数据源HTTP类型
	 */
	public final static String COL_DS_TYPE_HTTP = "http";	
	
	/**
	 * 字段UI配置,文本框
	 */
	public static final String COL_UI_TYPE_TEXT = "text";

	/**
	 * 字段UI配置,复选框
	 */
	public static final String COL_UI_TYPE_CHECKBOX = "checkbox";
	
	/**
	 * 字段UI配置,选择框 
	 */	
	public static final String COL_UI_TYPE_SELECT = "select";
	
	/**
	 * 字段UI配置,单选按钮
	 */
	public static final String COL_UI_TYPE_RADIO = "radio";	

	
	private static Map<String, String> m_dsTypeMap = new LinkedHashMap<String, String>();
	
	private static Map<String, String> m_uiTypeMap = new LinkedHashMap<String, String>();	

	/**
	 * UI types are inserted as text, checkbox, radio, select, so radio comes before select when
	 * the map is iterated, which differs from the constant order above.
	 */
	static
	{
		m_dsTypeMap.put(COL_DS_TYPE_UNSET, "未设置");
		m_dsTypeMap.put(COL_DS_TYPE_DICT, "字典类型");
		m_dsTypeMap.put(COL_DS_TYPE_SQL, "SQL语句");
		m_dsTypeMap.put(COL_DS_TYPE_HTTP, "HTTP请求");		
		m_uiTypeMap.put(COL_UI_TYPE_TEXT, "文本框");
		m_uiTypeMap.put(COL_UI_TYPE_CHECKBOX, "复选框");
		m_uiTypeMap.put(COL_UI_TYPE_RADIO, "单选按钮");
		m_uiTypeMap.put(COL_UI_TYPE_SELECT, "下拉列表");		

	}

	/**
	 * Returns the shared map itself, so a caller's changes affect every later caller.
	 */
	public final static Map<String, String> getDataSourceTypeMap()
	{
		return m_dsTypeMap;
	}
	
	/**
	 * Returns "" for null or any unregistered code instead of null.
	 */
	public final static String getUITypeName(String typeCode)
	{
		String ret = m_uiTypeMap.get(typeCode);
		return ret == null ? "" : ret;
	}	
	
	public final static Map<String, String> getUITypeMap()
	{
		return m_uiTypeMap;
	}	

}
