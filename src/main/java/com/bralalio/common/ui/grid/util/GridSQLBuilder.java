/*
 * Holds one shared instance that builds an Oracle SELECT for a grid's column model. The query
 * falls back to the grid's default model when no custom JSON is stored. Grid and user conditions
 * are added only for non-empty ids.
 */
package com.bralalio.common.ui.grid.util;

import com.bralalio.core.base.SQLBuilderBase;

import java.sql.Connection;

/**
 * @file GridSQLBuilder.java
 * @brief Grid的sql生成器
 */

public class GridSQLBuilder extends SQLBuilderBase
{
	/**
	 * 唯一实例
	 */
	private static GridSQLBuilder m_builder = new GridSQLBuilder();
	
	/**
	 * 获得唯一实例
	 * @return GridSQLBuilder对象
	 */
	public static GridSQLBuilder getSQLBuilder(Connection conn)
	{
		// Returns the same static instance on every call.
		return m_builder;
	}
	
	/**
	 * 获取自定义表头sql
	 * @param userId 用户id
	 * @param gridId grid表格ID
	 * @return sql语句
	 */
	public String getCustomizeColumnSQL(String userId,String gridId)
	{
		StringBuffer sb =  new StringBuffer();
		// DECODE yields UG.DEFAULT_COL_MODEL when CG.COL_MODEL_JSON is NULL. The join still
		// requires a matching TBL_CUSTOM_GRID row.
		sb.append(" SELECT DECODE(CG.COL_MODEL_JSON,NULL,UG.DEFAULT_COL_MODEL,CG.COL_MODEL_JSON) AS COL_MODEL_JSON FROM TBL_UI_GRID UG ,TBL_CUSTOM_GRID CG ");
		// ROWNUM = 1 limits the result to at most one row.
		sb.append(" WHERE UG.GRID_ID = CG.GRID_ID AND ROWNUM = 1");
		// 单引号转义，防止SQL注入
		if (gridId != null && !"".equals(gridId))
		{
			// Quotes are doubled, so an id of O'x is emitted as 'O''x'.
			sb.append(" AND CG.GRID_ID = '").append(gridId.replace("'", "''")).append("' ");
		}
		
		if (userId != null && !"".equals(userId))
		{
			sb.append(" AND CG.USER_ID = '").append(userId.replace("'", "''")).append("' ");
		}
		return sb.toString();
	}
}
