/*
 * Builds the SQL text for the admin screens over the T_UDS_* tables and TBL_UDS_OPERATOR. Most
 * methods return complete statements, with string arguments placed inside single-quoted literals
 * after escapeSql doubles their quotes. getUserSearchListSQL, getTemplateDataSQL and
 * getSearchIdByCodeSQL instead return text with ? placeholders, which the caller binds in the
 * order given in each method's doc. Integer arguments such as refType are appended unquoted.
 */
package com.bralalio.common.search.util;

import com.bralalio.core.base.SQLBuilderBase;

/**
 * <p>Title: 通用检索管理台-查询SQL生成器</p>
 * <p>Description: 生成管理台(分组,字段,模板,公用检索)所用的T_UDS_*表的查询SQL.
 * 操作符取自TBL_UDS_OPERATOR.</p>
 */
public class UDSSQLBuilder extends SQLBuilderBase
{
	/**
	 * 字段列表的SQL
	 * @return 字段列表的SQL(COLUMN_ID, COLUMN_NAME)
	 */
	public String getColumnsSQL()
	{
		return " SELECT COLUMN_ID, COLUMN_NAME, COLUMN_CODE, GROUP_ID, TABLE_NAME FROM T_UDS_COLUMN ORDER BY ASORT, COLUMN_NAME ";
	}

	/**
	 * 分组菜单的SQL(字段定义时选择所属分组)
	 * @return 分组菜单的SQL(GROUP_ID, GROUP_NAME)
	 */
	public String getAggregateMenuSQL()
	{
		return " SELECT GROUP_ID, GROUP_NAME FROM T_UDS_GROUP ORDER BY ASORT, GROUP_NAME ";
	}

	/**
	 * 表菜单的SQL(已定义字段所在的表)
	 * @return 表菜单的SQL(TABLE_NAME)
	 */
	public String getTableMenuSQL()
	{
		// DISTINCT gives each table once, and columns with no table are left out.
		return " SELECT DISTINCT TABLE_NAME FROM T_UDS_COLUMN WHERE TABLE_NAME IS NOT NULL ORDER BY TABLE_NAME ";
	}

	/**
	 * 字段运算符的SQL
	 * @param columnId 字段ID
	 * @param flag 1-字段支持的运算符及其条件SQL,0-字段不支持的运算符
	 * @return 字段运算符的SQL(OPERATOR, CONDITION_SQL)
	 */
	public String getColumnOperatorsSQL(String columnId, int flag)
	{
		StringBuffer sb = new StringBuffer();
		if (flag == 1)
		{
			sb.append(" SELECT CO.OPERATOR, CO.CONDITION_SQL FROM T_UDS_COL_OPERATORS CO, TBL_UDS_OPERATOR O ");
			// Flag 1 joins the column's operator links to TBL_UDS_OPERATOR, so only links to known
			// operators are returned.
			sb.append(" WHERE CO.OPERATOR = O.OPERATOR_ID AND CO.COLUMN_ID = '").append(escapeSql(columnId)).append("' ");
		}
		else
		{
			// Any other flag lists the operators not linked to the column, with a NULL
			// CONDITION_SQL so both branches return the same two columns.
			sb.append(" SELECT O.OPERATOR_ID AS OPERATOR, NULL AS CONDITION_SQL FROM TBL_UDS_OPERATOR O ");
			sb.append(" WHERE O.OPERATOR_ID NOT IN (SELECT OPERATOR FROM T_UDS_COL_OPERATORS WHERE COLUMN_ID = '")
			.append(escapeSql(columnId)).append("') ");
		}
		// Both branches alias the operator table as O, so the same ORDER BY works for each.
		sb.append(" ORDER BY O.ASORT ");
		return sb.toString();
	}

	/**
	 * 运算符列表的SQL
	 * @return 运算符列表的SQL(OPERATOR_ID, OPERATOR_NAME, OPERATOR_CODE)
	 */
	public String getOperatorsSQL()
	{
		return " SELECT OPERATOR_ID, OPERATOR_NAME, OPERATOR_CODE FROM TBL_UDS_OPERATOR ORDER BY ASORT ";
	}

	/**
	 * 分组列表的SQL
	 * @param name 分组名称(模糊匹配,空时全部)
	 * @return 分组列表的SQL
	 */
	public String getGroupListSQL(String name)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT GROUP_ID, GROUP_NAME, GROUP_DESC, ASORT FROM T_UDS_GROUP ");
		// An empty or null name lists every group; escapeSql only doubles quotes, so % and _ in
		// the name still act as LIKE wildcards.
		if (name != null && !"".equals(name))
		{
			sb.append(" WHERE GROUP_NAME LIKE '%").append(escapeSql(name)).append("%' ");
		}
		sb.append(" ORDER BY ASORT, GROUP_NAME ");
		return sb.toString();
	}

	/**
	 * 分组中字段列表的SQL
	 * @param groupId 分组ID
	 * @return 分组中字段列表的SQL(COLUMN_ID, COLUMN_NAME, COLUMN_JSON)
	 */
	public String getGroupColumnsSQL(String groupId)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT C.COLUMN_ID, C.COLUMN_NAME, C.COLUMN_CODE, C.COLUMN_JSON FROM T_UDS_COLUMN C, T_UDS_GROUP_COLS GC ");
		sb.append(" WHERE C.COLUMN_ID = GC.COLUMN_ID AND GC.GROUP_ID = '").append(escapeSql(groupId)).append("' ");
		sb.append(" ORDER BY C.ASORT, C.COLUMN_NAME ");
		return sb.toString();
	}

	/**
	 * 分组中模板列表的SQL
	 * @param groupId 分组ID
	 * @return 分组中模板列表的SQL
	 */
	public String getGroupTemplatesSQL(String groupId)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT TEMPLATE_ID, GROUP_ID, TEMPLATE_NAME, TEMPLATE_CODE, TEMPLATE_DESC FROM T_UDS_TEMPLATE ");
		sb.append(" WHERE GROUP_ID = '").append(escapeSql(groupId)).append("' ");
		sb.append(" ORDER BY ASORT, TEMPLATE_NAME ");
		return sb.toString();
	}

	/**
	 * 模板中字段列表的SQL
	 * @param templateId 模板ID
	 * @param refType 1-结果字段,2-条件字段
	 * @return 模板中字段列表的SQL(COLUMN_ID, COLUMN_NAME, COLUMN_CODE, COLUMN_JSON, TABLE_NAME)
	 */
	public String getTemplateColumnsSQL(String templateId, int refType)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT C.COLUMN_ID, C.COLUMN_NAME, C.COLUMN_CODE, C.COLUMN_JSON, C.TABLE_NAME FROM T_UDS_COLUMN C, T_UDS_COL_TEMPLATE_REFERENCE R ");
		sb.append(" WHERE C.COLUMN_ID = R.COLUMN_ID AND R.TEMPLATE_ID = '").append(escapeSql(templateId)).append("' ");
		// The ref type is a number and is written unquoted, so 2 produces "AND R.REF_TYPE = 2".
		sb.append(" AND R.REF_TYPE = ").append(refType);
		sb.append(" ORDER BY C.ASORT, C.COLUMN_NAME ");
		return sb.toString();
	}

	/**
	 * 表中已定义字段的SQL
	 * @param table 表名
	 * @return 表中已定义字段的SQL(COLUMN_ID, COLUMN_NAME, COLUMN_JSON)
	 */
	public String getTableColumnsSQL(String table)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT COLUMN_ID, COLUMN_NAME, COLUMN_JSON FROM T_UDS_COLUMN ");
		sb.append(" WHERE TABLE_NAME = '").append(escapeSql(table)).append("' ");
		sb.append(" ORDER BY ASORT, COLUMN_NAME ");
		return sb.toString();
	}

	/**
	 * 删除模板某类字段引用的SQL,调用者随后写入ids中的字段
	 * @param groupId 分组ID
	 * @param templateId 模板ID
	 * @param ids 新的字段ID("||"分隔)
	 * @param refType 1-结果字段,2-条件字段
	 * @return 删除模板字段引用的SQL
	 */
	public String getDelColAndTemplateRelSQL(String groupId, String templateId, String ids, int refType)
	{
		StringBuffer sb = new StringBuffer();
		// The statement removes every reference of the given type for the template, leaving
		// references of the other type.
		sb.append(" DELETE FROM T_UDS_COL_TEMPLATE_REFERENCE ");
		sb.append(" WHERE TEMPLATE_ID = '").append(escapeSql(templateId)).append("' ");
		sb.append(" AND REF_TYPE = ").append(refType);
		return sb.toString();
	}

	/**
	 * 公用检索分组列表的SQL
	 * @return 公用检索分组列表的SQL(GROUP_ID, GROUP_NAME)
	 */
	public String getCSGroupList()
	{
		return " SELECT GROUP_ID, GROUP_NAME FROM T_UDS_GROUP ORDER BY ASORT, GROUP_NAME ";
	}

	/**
	 * 分组中公用检索列表的SQL
	 * @param groupId 分组ID
	 * @return 分组中公用检索列表的SQL(SEARCH_ID, SEARCH_NAME, TEMPLATE_ID)
	 */
	public String getCSSearchListById(String groupId)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT S.SEARCH_ID, S.SEARCH_NAME, S.TEMPLATE_ID FROM T_UDS_SEARCH S, T_UDS_TEMPLATE T ");
		sb.append(" WHERE S.TEMPLATE_ID = T.TEMPLATE_ID AND T.GROUP_ID = '").append(escapeSql(groupId)).append("' ");
		sb.append(" ORDER BY S.SEARCH_NAME ");
		return sb.toString();
	}

	/**
	 * 用户检索列表的SQL,参数:[检索标记]
	 * @param tag 检索标记(null或空字符串时取无标记的检索)
	 * @return 用户检索列表的SQL(SEARCH_ID, SEARCH_NAME, TEMPLATE_ID)
	 */
	public String getUserSearchListSQL(String tag)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT SEARCH_ID, SEARCH_NAME, TEMPLATE_ID FROM T_UDS_SEARCH ");
		// A null or empty tag adds no placeholder, so the caller binds nothing; any other tag
		// needs one bound parameter.
		sb.append(tag == null || "".equals(tag) ? " WHERE SEARCH_TAG IS NULL " : " WHERE SEARCH_TAG = ? ");
		sb.append(" ORDER BY SEARCH_NAME ");
		return sb.toString();
	}

	/**
	 * 模板数据的SQL,参数:模板ID
	 * @return 模板数据的SQL
	 */
	public String getTemplateDataSQL()
	{
		return " SELECT * FROM T_UDS_TEMPLATE WHERE TEMPLATE_ID = ? ";
	}

	/**
	 * 按模板代码和检索代码取检索ID的SQL,参数:模板代码,检索代码[,检索标记]
	 * @param tag 检索标记(null时不限,空字符串时取无标记的检索)
	 * @return 检索ID的SQL(SEARCH_ID)
	 */
	public String getSearchIdByCodeSQL(String tag)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT S.SEARCH_ID FROM T_UDS_SEARCH S, T_UDS_TEMPLATE T ");
		sb.append(" WHERE S.TEMPLATE_ID = T.TEMPLATE_ID AND T.TEMPLATE_CODE = ? AND S.SEARCH_CODE = ? ");
		// Three cases: a non-empty tag adds a third placeholder, an empty tag restricts to
		// untagged searches, and null adds no tag filter, leaving two placeholders.
		if (tag != null && !"".equals(tag))
			sb.append(" AND S.SEARCH_TAG = ? ");
		else if ("".equals(tag))
			sb.append(" AND S.SEARCH_TAG IS NULL ");
		return sb.toString();
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 原始值
	 * @return 转义后的值,null时原样返回
	 */
	private static String escapeSql(String value)
	{
		// A null value stays null, and StringBuffer.append writes it as the text null, so a null
		// id yields the literal 'null'.
		return value == null ? null : value.replace("'", "''");
	}
}
