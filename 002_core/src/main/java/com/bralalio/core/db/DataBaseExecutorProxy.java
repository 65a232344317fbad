package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * DataBaseExecutor的代理类,可以转换为具体Executor执行，也可以通过继承该类修改Executor的操作增强一些功能。
 * 
 * 
 */
public class DataBaseExecutorProxy extends DataBaseExecutor {
	/**
	 * Every method forwards here, so it must be set before any call. The no-arg constructor leaves
	 * it null for subclasses to assign.
	 */
	protected DataBaseExecutor m_ref = null;

	public DataBaseExecutorProxy() {

	}

	public DataBaseExecutorProxy(DataBaseExecutor ref) {
		this.m_ref = ref;
	}

	@Override
	public Connection getConnection() {
		return m_ref.getConnection();
	}

	@Override
	public int create(RecordSet recordSet) throws SQLException {
		return m_ref.create(recordSet);
	}

	@Override
	protected int create(Record record) throws SQLException {
		return m_ref.create(record);
	}

	@Override
	public int update(RecordSet recordSet) throws SQLException {
		return m_ref.update(recordSet);
	}

	@Override
	protected int update(Record record) throws SQLException {
		return m_ref.update(record);
	}

	@Override
	public int delete(RecordSet recordSet) throws SQLException {
		return m_ref.delete(recordSet);
	}

	@Override
	protected int delete(Record record) throws SQLException {
		return m_ref.delete(record);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int delete(String entryName, String fieldName, List values) {
		return m_ref.delete(entryName, fieldName, values);
	}

	@Override
	public int execute(String sql) throws SQLException {
		return m_ref.execute(sql);
	}

	@Override
	public Record findFirst(String sql) throws SQLException {
		return m_ref.findFirst(sql);
	}

	@Override
	public RecordSet find(String sql) throws SQLException {
		return m_ref.find(sql);
	}

	@Override
	public RecordSet find(String sql, PagingInfo pagingInfo) throws SQLException {
		return m_ref.find(sql, pagingInfo);
	}

	@Override
	protected Record findByPrimaryKey(Record record, String[] selectFields) throws SQLException {
		return m_ref.findByPrimaryKey(record, selectFields);
	}

	@Override
	protected RecordSet find(Record record, String[] columns, String[] order, PagingInfo pagingInfo) throws SQLException {
		return m_ref.find(record, columns, order, pagingInfo);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes) throws SQLException {
		return m_ref.find(preparedsql, paramValues, paramTypes);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes, PagingInfo pagingInfo)
			throws SQLException {
		return m_ref.find(preparedsql, paramValues, paramTypes, pagingInfo);
	}

	/**
	 * Support is also delegated, so the proxy accepts exactly the connections its target accepts.
	 */
	@Override
	public boolean support(Connection conn) {
		return m_ref.support(conn);
	}

}
