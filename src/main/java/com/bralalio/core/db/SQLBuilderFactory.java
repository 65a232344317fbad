/*
 * Creates a SQLBuilder for the database behind a connection. It prefers a class named after the
 * given one plus a database suffix and falls back to the given class.
 */
package com.bralalio.core.db;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLBuilderFactory {
	
	private static Map<String, Class> builderMap = new ConcurrentHashMap<String, Class>();

	public static SQLBuilder getSQLBuilder(Connection conn, Class clazz)
	{
		if(conn == null)
		{
			throw new NullPointerException("connction is null.");
		}
		int dbtype = DataBaseType.getConnectionDBType(conn);
		Class builderClass;
		String className = clazz.getName();
		// A cached class is looked up under the class name followed by the numeric type. On a miss
		// the name gets a suffix; for example, com.x.Foo on Oracle tries com.x.FooORACLE.
		builderClass = builderMap.get(clazz.getName()+dbtype);
		if(builderClass == null)
		{
			switch(dbtype)
			{
				case DataBaseType.DB_ORACLE:
					className += "ORACLE";
					break;
				case DataBaseType.DB_IBMDB2:
					className += "DB2";
					break;
				case DataBaseType.DB_MSSQL:
					className += "MSSQL";
					break;
				case DataBaseType.DB_ACCESS:
					className += "ACCESS";
					break;
				case DataBaseType.DB_MYSQL:
					className += "MYSQL";
					break;
				case DataBaseType.DB_SYSBASE:
					className += "SYSBASE";
					break;
				case DataBaseType.DB_DERBY:
					className += "DERBY";
					break;
				// Unknown database types fail here, and only on a cache miss.
				default:
					throw new RuntimeException("unsupported db type!");
			}
			// fall back to the generic builder when no database specific one exists
			try {
				builderClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				builderClass = clazz;
			} catch (NoClassDefFoundError e) {
				builderClass = clazz;
			}
			builderMap.put(className, builderClass);
		}
		
		try {
			// Needs an accessible no-argument constructor. Any failure, including the cast, is
			// rethrown wrapped in a RuntimeException.
			return (SQLBuilder) builderClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
}
