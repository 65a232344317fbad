/*
 * Defines integer codes for database products, each a distinct power of two. Maps a live
 * connection to one of them by matching substrings of the product name from its JDBC metadata.
 */
package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 数据库类型定义。
 * 
 */
public class DataBaseType {
    /** 未知。 */
    public static final int DB_UNKNOWN = 0;
    /** oracle。 */
    public static final int DB_ORACLE = 1;
    /** ibmdb2。 */
    public static final int DB_IBMDB2 = 2;
    /** MS SQL Server。 */
    public static final int DB_MSSQL = 4;
    /** ACCESS。 */
    public static final int DB_ACCESS = 8;
    /** MYSQL. */
    public static final int DB_MYSQL = 16;
    /** SYSBASE. */
    public static final int DB_SYSBASE = 32;
    /** DERBY DERBY. */
    public static final int DB_DERBY = 64;

    /**
     * 根据传入的数据库连接对象来获取对应的当前数据库类型。
     * 
     * @param connection 传入的当前数据库连接。
     * @return 当前数据库类型。
     */
    public static int getConnectionDBType(Connection connection) {
        // DB_UNKNOWN comes back when reading the metadata throws SQLException or when the name
        // matches none of the checks.
        int iRet = DataBaseType.DB_UNKNOWN;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            String productName = metaData.getDatabaseProductName();
            iRet = parseDBProductName(productName);
        } catch (SQLException e) {
            System.out.println("Database error");
        }
        return iRet;
    }

    private static int parseDBProductName(String productName) {
        int iRet = DataBaseType.DB_UNKNOWN;
        // Upper-casing makes the match case-insensitive, so "Oracle" and "ORACLE" both give
        // DB_ORACLE.
        productName = productName.toUpperCase();
        if (productName.indexOf("ORACLE") != -1) {
            iRet = DataBaseType.DB_ORACLE;
        } else if (productName.indexOf("DB2") != -1) {
            iRet = DataBaseType.DB_IBMDB2;
        } else if (productName.indexOf("ACCESS") != -1) {
            iRet = DataBaseType.DB_ACCESS;
        } else if (productName.indexOf("MYSQL") != -1) {
            iRet = DataBaseType.DB_MYSQL;
        } else if (productName.indexOf("SQL") != -1) {
            iRet = DataBaseType.DB_MSSQL;
        } else if (productName.indexOf("DERBY") != -1) {
            iRet = DataBaseType.DB_DERBY;
        }
        return iRet;
    }
}
