/*
 * Immutable description of one result column: its name, numeric type code, type name and
 * JavaLangClass mapping. All four are set once in the constructor and read through getters.
 */
package com.bralalio.core.db;

/**
 * 列元信息
 *
 */
public class ColumnMetaData {
    
    private String columnName;
    
    /**
     * Boxed, so a null passed to the constructor is kept and returned as null.
     */
    private Integer columnTypeCode;
    
    private String columnTypeName;
    
    private JavaLangClass columnJavaLangClass;

    public ColumnMetaData(String columnName, Integer columnTypeCode, String columnTypeName, JavaLangClass columnJavaLangClass) {
        super();
        this.columnName = columnName;
        this.columnTypeCode = columnTypeCode;
        this.columnTypeName = columnTypeName;
        this.columnJavaLangClass = columnJavaLangClass;
    }

    public String getColumnName() {
        return columnName;
    }

    public Integer getColumnTypeCode() {
        return columnTypeCode;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public JavaLangClass getColumnJavaLangClass() {
        return columnJavaLangClass;
    }
    
   
}
