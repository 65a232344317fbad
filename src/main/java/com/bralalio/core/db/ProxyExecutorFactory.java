/*
 * Wraps every executor the parent factory builds for a connection in a DataBaseExecutorProxy.
 */
package com.bralalio.core.db;

import java.sql.Connection;

/**
 * 代理执行类型工厂
 */
public class ProxyExecutorFactory extends ExecutorFactory {

	@Override
	public DataBaseExecutor getExecutor(Connection conn) {
		return new DataBaseExecutorProxy(super.getExecutor(conn));
	}
}
