/*
 * Callbacks that UserDefinedSearch uses to turn each XML condition into a SQL fragment and to
 * obtain a tag when saving; it also declares a hook taking a result Column.
 */
package com.bralalio.common.search.util;

/**
 * <p>Title: 通用检索查询适配器</p>
 * <p>Description: 通过对该查询适配器的实现,可以控制通用检索组件在运行的过程中需要进行的相关操作</p>
 */

public interface UDSAdapter {
    
    public String processConditionColumn(int groupId, String columnCode, String columnValue, String columnOperator, String conditionSql);
    
    public String processResultColumn(Column column);
    
    public String getSearchTag() throws Exception;
}
