/*
 * Builds the SQL text that lists saved searches joined to their templates, adding an equality
 * filter for each non-empty argument and doubling single quotes in the values. Callers get one
 * shared instance through getSQLBuilder.
 */
package com.bralalio.common.search.util;

import com.bralalio.core.base.SQLBuilderBase;

import java.sql.Connection;

/**
 * <p>Title: 查询检索-查询SQL生成器</p>
 * <p>Description: 使用外部参数,生成可用于查询的SQL语句,查询条件等查询元数据的SQL语句查询,进行数据集对象属性的
 * 获取.
 */

public class SearchSQLBuilder extends SQLBuilderBase {
  
    private static SearchSQLBuilder m_builder = new SearchSQLBuilder();
  
    /**
     * The connection argument is ignored; every call returns the same instance created when the
     * class loads.
     */
    public static SearchSQLBuilder getSQLBuilder(Connection conn) {
        return m_builder;
    }
  
    /**
     * 根据查询模板编号,查询模板系统代码,或者查询标记获取查询列表信息的SQL
     * @param templateId 查询模板ID
     * @param template_code 查询模板系统代码
     * @param searchTag 查询标记(空字符串时查询无标记的记录)
     * @return 用于查询检索查询列表信息检索的SQL语句
     */
    public String getSearchListSQL(String templateId, String template_code, String searchTag) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT S.SEARCH_ID,T.TEMPLATE_ID,S.SEARCH_NAME ");
        sb.append("FROM TBL_UDS_TEMPLATE T, TBL_UDS_SEARCH S ");
        sb.append("WHERE T.TEMPLATE_ID = S.TEMPLATE_ID ");
    
        if (templateId != null && !"".equals(templateId))
            sb.append(" AND T.TEMPLATE_ID = '").append(escapeSql(templateId)).append("' ");
    
        if (template_code != null && !"".equals(template_code))
            sb.append(" AND T.TEMPLATE_CODE = '").append(escapeSql(template_code)).append("' ");
    
        // The tag has three cases: null adds no filter, an empty string keeps only rows whose
        // SEARCH_TAG IS NULL, and a value such as O'K becomes AND S.SEARCH_TAG = 'O''K'.
        if (searchTag != null && !"".equals(searchTag))
            sb.append(" AND S.SEARCH_TAG = '").append(escapeSql(searchTag)).append("' ");
        else if ("".equals(searchTag))
            sb.append(" AND S.SEARCH_TAG IS NULL ");
    
        sb.append("ORDER BY S.SEARCH_NAME");
        return sb.toString();
    }
  
    /**
     * 转义SQL字符串常量中的单引号
     * @param value 原始值
     * @return 转义后的值,null时原样返回
     */
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside its quoted literal; for example ab'c becomes
        // ab''c.
        return value == null ? null : value.replace("'", "''");
    }
  
}
