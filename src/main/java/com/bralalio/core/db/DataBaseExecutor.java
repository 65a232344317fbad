package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 封装JAVA SQL基本功能，提供数据库操作的基本接口，对数据表相关记录的增删改查
 * <p>通过JDBC Connection的代理对象，封装对底层数据的访问，组件会根据数据库链接信息加载到对应的执行器。
 * 底层数据操作支持ORACLE ACCESS数据执行器，其它数据库类型不支持,例如:MySQL,SQLServer。
 * </p>
 * 
 * @see com.bralalio.core.db.AccessDataBaseExecutor
 * @see com.bralalio.core.db.OracleDataBaseExecutor
 * @see com.bralalio.core.db.RecordSet
 * @see com.bralalio.core.db.Record
 * @see com.bralalio.core.db.ExecutorFactory
 * @see com.bralalio.core.db.DataBaseType
 */
public abstract class DataBaseExecutor implements IDataBaseExecutor {
	/**
	 * The factory is resolved once, when the class loads. Every getExecutor call then goes through
	 * this same instance.
	 */
	private static ExecutorFactory factory = ExecutorFactory.getFactory();

	/**
	 * 根据Connection对象自动返回对应的DataBaseExecutor对象
	 * 
	 * @param conn
	 *            数据库Connection对象
	 * @return返回数据库执行器对象
	 * 
	 *        <p>
	 *        使用数据库工厂(com.bralalio.core.db.ExecutorFactory)获取DataBaseExecutor对象
	 *        </p>
	 */
	public static final DataBaseExecutor getExecutor(Connection conn) {
		// The executor type follows the connection's database type. With the default factory, a
		// null connection yields a NullDataBaseExecutor, type code 0 returns null, and unsupported
		// types throw RuntimeException.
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
	 * 获取被委托的Connection对象
	 * 
	 * @return返回连接数据库用的Connection对象
	 */
	public abstract Connection getConnection();

	/**
	 * 根据RecordSet对象的记录生成sql插入语句
	 * 
	 * @param recordSet RecordSet数据集对象
	 * @exception SQLException
	 * @return 插入记录的条数
	 */
	public abstract int create(RecordSet recordSet) throws SQLException;

	/**
	 * 根据Record对象的信息增加一条记录到数据库表中
	 * 
	 * @param record Record对象
	 * @exception SQLException
	 * @return 插入记录的条数, 1或者 0
	 */
	protected abstract int create(Record record) throws SQLException;

	/**
	 * 根据RecordSet对象的记录生成sql 更新语句
	 * 
	 * @param recordSet RecordSet数据集对象
	 * @exception SQLException
	 * @return 更新记录的条数
	 */
	public abstract int update(RecordSet recordSet) throws SQLException;

	/**
	 * 根据Record对象的主容更新数据库中的对应记录信息
	 * 
	 * @param record Record对象
	 * @exception SQLException
	 * @return 更新记录的条数, 1或者 0
	 */
	protected abstract int update(Record record) throws SQLException;

	/**
	 * 根据RecordSet对象中的所有记录的主容删除数据库中的相应的数据记录
	 * 
	 * @param recordSet RecordSet数据集对象
	 * @exception SQLException
	 * @return 删除记录的条数
	 */
	public abstract int delete(RecordSet recordSet) throws SQLException;

	/**
	 * 根据字段值列表删除数据库中的相应的数据记录
	 *
	 * @param entryName 主键名称 
	 * @param typeName 主键栏位名称 
	 * @param data 字段LIST，一般用来支持 SELECT IN 类似的查询
	 * @return 删除记录的条数
	 **/
	public abstract int delete(String entryName,String typeName,List data);

	/**
	 * 根据Record对象中的主容删除数据库中的对应记录
	 * 
	 * @param record Record对象
	 * @exception SQLException
	 * @return 删除记录的条数, 即1或者 0
	 */
	protected abstract int delete(Record record) throws SQLException;

	/**
	 * 执行传入的SQL语句,插入,更新或删除数据库的记录
	 * 
	 * @param sqlText
	 *            更新语句
	 * @exception SQLException
	 * @return 返回SQL语句影响的记录条数
	 */
	public abstract int execute(String sqlText) throws SQLException;

	/**
	 * 执行参数中的SQL语句,从数据库中获取第一条符合条件的记录
	 * 
	 * @param sqlText
	 *            Select 语句
	 * @exception SQLException
	 * @return 返回Record对象
	 */
	public abstract Record findFirst(String sqlText) throws SQLException;

	/**
	 * 执行参数中的SQL语句，后去数据库中所有符合查询条件的记录
	 * 
	 * @param sqlText
	 *            Select 语句
	 * @exception SQLException
	 * @return 返回RecordSet对象
	 */
	public abstract RecordSet find(String sqlText) throws SQLException;

	/**
	 * 执行参数中的SQL语句，后去数据库中所有符合查询条件的记录
	 * 
	 * @param sqlText
	 *            Select 语句
	 * @param pagingInfo
	 *            PagingInfo对象
	 * @exception SQLException
	 * @return 返回RecordSet对象
	 */
	public abstract RecordSet find(String sqlText, PagingInfo pagingInfo) throws SQLException;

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
	 * 根据传入的筛选条件查找一条记录
	 * 
	 * @param record
	 *            Record对象
	 * @param selectFields
	 *            String[] 需要返回的列
	 * @return 返回一条记录
	 * @exception SQLException
	 */
	protected abstract Record findByPrimaryKey(Record record, String[] selectFields)
			throws SQLException;

	/**
	 * 根据传入的筛选条件查找对应的记录集
	 * 
	 * @param record
	 *            Record对象
	 * @param selectFields
	 *            String[] 需要返回的列
	 * @param orderFields
	 *            String[] 需要排序的列
	 * @param pagingInfo
	 *            PagingInfo对象
	 * @return 返回记录集
	 * @exception SQLException
	 */
	protected abstract RecordSet find(Record record, String[] selectFields,
			String[] orderFields, PagingInfo pagingInfo) throws SQLException;
	
	/**
	 * 默认构造方法
	 */
	protected DataBaseExecutor(){}
}
