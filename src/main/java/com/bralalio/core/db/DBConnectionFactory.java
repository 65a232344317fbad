package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 通过指定的jndi名称获取数据库连接，这个jndi需要在配置文件中进行配置。
 * 
 */
public interface DBConnectionFactory {
    /**
     * 获取jndi名称为指定名称的数据库连接对象信息。
     * 
     * @param jndi 配置文件中指定的jndi名字。
     * @return 一个数据库连接-{@link Connection}对象。
     * @throws SQLException 抛出数据库异常。
     */
    Connection getConnection(String jndi) throws SQLException;

}
