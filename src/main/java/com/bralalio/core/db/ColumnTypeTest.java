/*
 * Diagnostic that gets a connection by name from DBConnectionProvider and prints the product name,
 * URL and driver details to standard output. It then runs SELECT * on the given table and prints
 * each column's upper-cased name, type code, type name and Java class name. Exceptions are printed
 * rather than thrown, and the statement and connection are closed in the finally block.
 */
package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ClassName:ColumnTypeTest
 */
public class ColumnTypeTest {
    /**
     * Function : 查询语句，获取数据字段的类型
     * @param jndiName JNDI命名
     * @param tableName 表名
     */
    public static void test(String jndiName ,String tableName) {
        PreparedStatement pstmt = null;
        Connection conn = null;
        try{
            conn = DBConnectionProvider.getConnection(jndiName);
            DatabaseMetaData dma = conn.getMetaData();
            System.out.println("连接的数据库:" + dma.getDatabaseProductName());
            System.out.println("连接的数据库:" + dma.getURL());
            System.out.println("Driver:" + dma.getDriverName());
            System.out.println("Version:" + dma.getDriverVersion());
            
            // The table name is concatenated directly into the SQL text, so it must already be a
            // valid table reference.
            String sql = "SELECT * FROM "+tableName;
            pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();

            // The loop counter is 0-based and column is its 1-based JDBC index, so four columns
            // print as 1 to 4.
            for (int i = 0 ; i < rsmd.getColumnCount() ; i++){
                int column = i + 1;
                System.out.println("-------------------------");
                System.out.println(rsmd.getColumnName(column).toUpperCase());
                System.out.println(rsmd.getColumnType(column));
                System.out.println(rsmd.getColumnTypeName(column));
                System.out.println(rsmd.getColumnClassName(column));               
            }
            // This is reached only on success; on an exception the result set is left to
            // pstmt.close(), which under JDBC also closes its current result set.
            rs.close();

        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(pstmt!=null){
                    pstmt.close();
            }
            if(conn!=null){
                conn.close();
            }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
}
