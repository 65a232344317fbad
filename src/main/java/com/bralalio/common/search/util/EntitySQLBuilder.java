/*
 * Builds SELECT statements over the entity and column tables, and over the Oracle data dictionary
 * views for a plain table. Values go straight into SQL literals after escapeQuote doubles each
 * single quote, so a'b becomes 'a''b'. One shared instance is handed out, whatever connection is
 * passed.
 */
package com.bralalio.common.search.util;

import com.bralalio.core.base.SQLBuilderBase;

import java.sql.Connection;

public class EntitySQLBuilder extends SQLBuilderBase
{
	private static EntitySQLBuilder m_builder = new EntitySQLBuilder();	
	
	public static EntitySQLBuilder getSQLBuilder(Connection conn)
	{
		return m_builder;
	}	
	
	/**
	 * 返回实体列表
	 * 
	 * @return String
	 */
	public String getEntityListSQL()
	{
		return	" SELECT UUID, ENTITY_TEXT, TABLE_NAME, JNDI, FILTER, ENTITY_DESC"
			+	" FROM TBL_UDS_ENTITY"
			+	" ORDER BY TABLE_NAME ";
	}
	
	/**
	 * 返回实体字段集合
	 * @param entity_id 实体ID
	 * @return String
	 */
	public String getEntityColumnListSQL(String entity_id)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( " SELECT UUID, ENTITY_ID, COL_TEXT, COL_CODE, COL_DB_TYPE, COL_UI_TYPE,COL_DS_TYPE ");
		sb.append( " FROM TBL_UDS_COLUMN COL ");
		// A null entity_id passes through escapeQuote as null, and StringBuffer appends it as the
		// text null, giving ENTITY_ID = 'null'.
		sb.append( " WHERE ENTITY_ID = '").append(escapeQuote(entity_id)).append("' ");
		return sb.toString();
	}
	 
	
	/**
	 * 取得表的列信息(实体)
	 * @param sEntityId 实体ID
	 * @param sColumnName 字段名
	 * @return String
	 */
	public String getColumnInfo4Entity(String sEntityId, String sColumnName)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( " SELECT UUID, ENTITY_ID, COL_TEXT, COL_CODE, COL_DB_TYPE, COL_UI_TYPE, COL_DS_TYPE,COL_DATA_SOURCE,COL_UI_HTML ");
		// WHERE 1=1 lets each optional filter begin with AND. A null or empty argument adds no
		// filter, and with both empty every column row is returned.
		sb.append( " FROM TBL_UDS_COLUMN WHERE 1=1 ");
		if (sEntityId != null && ! "".equals(sEntityId))
		{
			sb.append(" AND ENTITY_ID = '").append(escapeQuote(sEntityId)).append("' ");
		}
		if (sColumnName != null && ! "".equals(sColumnName))
		{
			sb.append(" AND COL_CODE = '").append(escapeQuote(sColumnName.toUpperCase())).append("' ");
		}
		return sb.toString();
	}

	/**
	 * 取得Oracle实体的列信息 
	 * @param sTableName 表名
	 * @param sColumnName 字段名
	 * @return String
	 */	
	public String getColumnInfo4Table(String sTableName, String sColumnName)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( " SELECT UCC.COMMENTS COL_TEXT, UTC.COLUMN_NAME COL_CODE, UTC.DATA_TYPE COL_DB_TYPE, UCC.COMMENTS COL_DESC");
		sb.append( " FROM USER_COL_COMMENTS UCC, USER_TAB_COLS UTC ");
		// The Oracle (+) outer joins keep table columns that have no comment, with COL_TEXT and
		// COL_DESC null. Names are uppercased below to match how Oracle stores unquoted
		// identifiers.
		sb.append( " WHERE UTC.TABLE_NAME = UCC.TABLE_NAME(+) AND UTC.COLUMN_NAME = UCC.COLUMN_NAME(+) ");
		if (sTableName != null && ! "".equals(sTableName))
		{
			sb.append(" AND UTC.TABLE_NAME = '").append(escapeQuote(sTableName.toUpperCase())).append("' ");
		}
		if (sColumnName != null && ! "".equals(sColumnName))
		{
			sb.append(" AND UTC.COLUMN_NAME = '").append(escapeQuote(sColumnName.toUpperCase())).append("' ");
		}
		return sb.toString();
	}

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escapeQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
