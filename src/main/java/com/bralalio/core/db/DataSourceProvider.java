package com.bralalio.core.db;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 数据源提供者。
 * 
 */
public interface DataSourceProvider {
    /**
     * 根据提供的{@link Context}信息和数据源名称来获取具体的数据源对象。
     * 
     * @param context 目标{@link Context}。
     * @param name 数据源名称。
     * @return 一个{@link DataSource}对象。
     * @throws NamingException 命名异常。
     */
    DataSource getDataSource(Context context, String name) throws NamingException;
}
