/*
 * Default adapter that fills a column's condition SQL with quoted values in place of {V}, uses the
 * column code as the SELECT text, and supplies an empty search tag.
 */
package com.bralalio.common.search.imp;

import com.bralalio.common.search.util.Column;
import com.bralalio.common.search.util.ComparisonOperator;
import com.bralalio.common.search.util.UDSAdapter;

/**
 * <p>Title: 默认通用检索查询适配器</p>
 * <p>Description: 用字段运算符的条件SQL(OPERATOR_CODE中{c}已替换为字段)生成查询条件,值以SQL字符串常量代入{V}</p>
 */

public class DefaultUDSAdapter implements UDSAdapter {
    
    /**
     * 生成一个查询条件
     * @param groupId 分组标识
     * @param columnCode 字段代码
     * @param columnValue 条件值(IN以逗号分隔多个值,BA以逗号分隔上下限)
     * @param columnOperator 运算符ID
     * @param conditionSql 字段运算符对应的条件SQL
     * @return 条件SQL,值为空或运算符未知时返回空字符串
     */
    @Override
    public String processConditionColumn(int groupId, String columnCode, String columnValue, String columnOperator, String conditionSql) {
        // A missing condition SQL or an empty value yields an empty string, meaning no condition.
        if (conditionSql == null || "".equals(conditionSql) || columnValue == null || "".equals(columnValue))
            return "";
        String[] values = new String[] {columnValue};
        String separator = ",";
        // IN splits on commas with surrounding spaces trimmed, so "a, b ,c" becomes 'a','b','c';
        // BA splits the same way but joins with AND, so "1,10" becomes '1' AND '10'; any other
        // operator uses the whole value as one literal.
        if (ComparisonOperator.IN.equals(columnOperator))
            values = columnValue.trim().split("\\s*,\\s*");
        else if (ComparisonOperator.BA.equals(columnOperator)) {
            values = columnValue.trim().split("\\s*,\\s*");
            separator = " AND ";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(separator);
            // Single quotes are doubled inside each literal, so O'Neil becomes 'O''Neil'.
            sb.append("'").append(values[i].replace("'", "''")).append("'");
        }
        // Every {V} is replaced; condition SQL without {V} is returned unchanged.
        return conditionSql.replace("{V}", sb.toString());
    }
    
    /**
     * 结果字段的SELECT文本
     * @param column 结果字段
     * @return 字段代码
     */
    @Override
    public String processResultColumn(Column column) {
        return column.getColumnCode();
    }
    
    /**
     * 保存查询时使用的查询标记,默认查询无标记
     * @return 空字符串
     */
    @Override
    public String getSearchTag() throws Exception {
        return "";
    }
}
