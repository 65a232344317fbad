/*
 * Opens a connection from the "jdbc/COMP" source, runs one query through an executor built on it,
 * then closes the connection; the query result is discarded.
 */
package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 测试类
 * 
 */
public class DbTestMain {

    public static void main(String[] args) throws SQLException{
        System.out.println("start...");
        Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
        DataBaseExecutor oe = DataBaseExecutor.getExecutor(conn);
        oe.find("select * from dual");
        conn.close();
        System.out.println("stop...");
    }

}
