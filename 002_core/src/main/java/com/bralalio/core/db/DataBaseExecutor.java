package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 数据操作执行器的接口定义 - 实现该接口提供数据记录的Create,Read,Update,Delete功能。
 * 
 */
public abstract class DataBaseExecutor implements IDataBaseExecutor {

	/**
	 * 按连接获取执行器的工厂。
	 */
	private static ExecutorFactory factory = ExecutorFactory.getFactory();

	/**
	 * 按照连接conn的具体实现,获取当前连接适合的Executor。
	 * 
	 * @param conn
	 *            目标连接
	 * @return 适合当前连接的Executor
	 */
	public final static DataBaseExecutor getExecutor(Connection conn) {
		// The executor chosen for the connection depends entirely on the current static factory.
		return factory.getExecutor(conn);
	}

	/**
	 * Static, so it replaces the factory for every caller. Only later getExecutor calls see the
	 * change.
	 */
	public final static void setExecutorFactory(ExecutorFactory e) {
		factory = e;
	}

	/**
	 * Returns the factory currently shared by all getExecutor calls.
	 */
	public final static ExecutorFactory getExecutorFactory() {
		return factory;
	}

	/**
	 * 判断接口实现是否可用的检查器。
	 */
	public abstract boolean support(Connection conn);

	/**
	 * 获取内部连接Connection.
	 */
	public abstract Connection getConnection();

	/**
	 * 批量持久化整个Recordset记录集中所有记录-create功能。
	 * 
	 * @param recordSet
	 *            所有需要持久化的记录集。
	 * 
	 * @return 持久化影响的记录数。
	 * @throws SQLException
	 *             持久化异常。
	 */
	@Override
	public abstract int create(RecordSet recordSet) throws SQLException;

	/**
	 * 将Bean保存到数据库,不会增加或更新子Bean
	 * 
	 * @param record
	 * @return 成功保存的记录数
	 */
	protected abstract int create(Record record) throws SQLException;

	/**
	 * 批量update记录更新功能.会自动维护和子bean的关系, <li>更新子bean记录,</li>
	 * <li>新增记录入库,</li>
	 * <li>对删除的子bean记录同步删除</li>
	 * 
	 * @param recordSet
	 *            记录集,length=0时将不执行任何动作
	 * @return 该动作影响的记录数目
	 */
	@Override
	public abstract int update(RecordSet recordSet) throws SQLException;

	/**
	 * bean级别的update, 更新当前实例所代表的内容,不会影响子bean. 该操作不会让子bean入库,除非子bean为新增子bean.
	 * <strong>注意：
	 * 依赖当前Executor的连接状态，对当前Record操作后的入库状态没有任何保证</strong>
	 * 
	 * @return 该动作影响的记录数
	 */
	protected abstract int update(Record record) throws SQLException;

	/**
	 * 批量delete记录删除功能。
	 * 
	 * @param recordSet
	 *            记录集,length=0时将不执行任何动作
	 * @return 该动作影响的记录数目
	 */
	@Override
	public abstract int delete(RecordSet recordSet) throws SQLException;

	/**
	 * 批量delete记录更新功能.把子bean全部删除,并且不会影响父bean
	 * 
	 * @return 该动作的影响的总记录数。
	 */
	protected abstract int delete(Record record) throws SQLException;

	/**
	 * Unlike the other delete overloads this declares no SQLException, so implementations must
	 * report database errors as unchecked exceptions.
	 */
	@SuppressWarnings("rawtypes")
	public abstract int delete(String entryName, String fieldName, List values);

	/**
	 * 执行数据库更新操作,主要针对Insert,Update,Delete,DDL操作。
	 * 
	 * @param sql
	 *            待执行的数据库SQL
	 */
	public abstract int execute(String sql) throws SQLException;

	/**
	 * 根据SQL查询语句返回单个记录的RecordData对象。
	 * 
	 * @param sql
	 *            指定的标准SQL查询语句
	 * 
	 * @return 返回单个记录的RecordData对象。
	 */
	public abstract Record findFirst(String sql) throws SQLException;

	/**
	 * 根据SQL查询语句返回查询到的记录集。
	 * 
	 * @param sql
	 *            指定的标准SQL查询语句
	 * 
	 * @return 查询到的记录集。
	 */
	public abstract RecordSet find(String sql) throws SQLException;

	/**
	 * 根据SQL查询语句返回查询到的记录集。
	 * 
	 * @param sql
	 *            指定的标准SQL查询语句
	 * 
	 * @return 查询到的记录集。
	 */
	public abstract RecordSet find(String sql, PagingInfo pagingInfo) throws SQLException;

	/**
	 * 
	 * @param preparedsql 当前PreparedStatement的SQL模板。
	 * @param paramValues 当前PreparedStatement的参数值。
	 * @return 查询返回的数据记录集。
	 * @throws SQLException 数据库错误。
	 */
	@SuppressWarnings("rawtypes")
	public abstract RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes) throws SQLException;

	/**
	 * 
	 * @param preparedsql 当前PreparedStatement的SQL模板。
	 * @param paramValues 当前PreparedStatement的参数值。
	 * @return 查询返回的数据记录集。
	 * @throws SQLException 数据库错误。
	 */
	@SuppressWarnings("rawtypes")
	public abstract RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes, PagingInfo pagingInfo) throws SQLException;

	/**
	 * 根据传入的原型RecordData,查询返回记录条数为一或零的结果
	 * 
	 * @param record
	 *            传入的原型实例
	 * @param selectFields
	 *            如果为null时,返回全部字段,否则返回指定字段
	 * @return 查询到的BeanData,有且仅有一条或者没有满足条件的记录,如果记录多于一条,将抛出DBException
	 */
	protected abstract Record findByPrimaryKey(Record record, String[] selectFields) throws SQLException;

	/**
	 * @param selectFields
	 *            为null时,返回全部字段,否则返回指定字段
	 */
	protected abstract RecordSet find(Record record, String[] selectFields, String[] order, PagingInfo pagingInfo) throws SQLException;

}
