package com.bralalio.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 测试数据库访问类，什么都不做
 */
public class NullDataBaseExecutor extends DataBaseExecutor{

	/**
	 * @param conn Connection
	 */
	protected NullDataBaseExecutor(Connection conn) {

	}


	/**
	 * 得到数据库连接
	 * @return Connection
	 */
	public Connection getConnection() {
		// No connection is held; any connection passed in is ignored.
		return null;
	}



	/*************************************************************************************************************
	 *                               create记录操作
	 ************************************************************************************************************/
	/**
	 * 插入多条记录
	 * @param recordSet RecordSet
	 * @throws SQLException
	 * @return int 成功插入几条记录
	 */
	public int create(RecordSet recordSet) throws SQLException{

		// Writes touch nothing and always report 0 rows.
		return 0;
	}


	/**
	 * 插入一条记录，@protected
	 * @param record Record
	 * @throws SQLException
	 * @return int
	 */
	protected int create(Record record) throws SQLException{

		return 0;
	}


	/*************************************************************************************************************
	 *                               update记录操作
	 ************************************************************************************************************/
	/**
	 * 更新一条记录，@protected
	 * @param record Record
	 * @throws SQLException
	 * @return int
	 */
	protected int update(Record record) throws SQLException{

		return 0;
	}


	/**
	 * 更新多条记录
	 * @param recordSet RecordSet
	 * @throws SQLException
	 * @return int
	 */
	public int update(RecordSet recordSet) throws SQLException{

		return 0;
	}


	/*************************************************************************************************************
	 *                               delete记录操作
	 ************************************************************************************************************/
	/**
	 * 删除多条记录
	 * @param recordSet RecordSet
	 * @throws SQLException
	 * @return int 返回成功删除的数据条数
	 */
	public int delete(RecordSet recordSet) throws SQLException{

		return 0;
	}


	/**
	 * 删除一条记录，根据主键进行操作
	 * @param record Record
	 * @throws SQLException
	 * @return int
	 */
	protected int delete(Record record) throws SQLException{

		return 0;
	}


	/**
	 * 删除某个字段在一个值集中的所有记录
	 * @param entryName String
	 * @param fieldName String
	 * @param values List
	 * @return int
	 */
	public int delete(String entryName, String fieldName, List values){
		throw new RuntimeException("this method has not been implemented");
	}


	/*************************************************************************************************************
	 *								附加的操作
	 ************************************************************************************************************/
	/**
	 * 执行SQL操作，create/update/delete，更新操作
	 * @param sql String
	 * @throws SQLException
	 * @return int
	 */
	public int execute(String sql) throws SQLException{

		return 0;
	}


	/**
	 * 得到满足条件的第一条记录
	 * @param sql String
	 * @return Record
	 * @exception SQLException
	 */
	public Record findFirst(String sql) throws SQLException{
		// Reads give null here, while find returns an empty set.
		return null;
	}


	/**
	 * 执行SQL查询
	 * @param sql String
	 * @throws SQLException
	 * @return RecordSet
	 */
	public RecordSet find(String sql) throws SQLException{

		// A fresh empty set is returned on each call, so the result is never null.
		return new RecordSet();
	}


	/**
	 * 分页查询
	 * @param sql String
	 * @param pagingInfo PagingInfo
	 * @return RecordSet
	 * @throws SQLException
	 */
	public RecordSet find(String sql, PagingInfo pagingInfo) throws
			SQLException{
		return new RecordSet();
	}


	/**
	 * 范例查询
	 * @param record Record
	 * @param columns String[]
	 * @param order String[]
	 * @param pagingInfo PagingInfo
	 * @return RecordSet
	 * @throws SQLException
	 */
	protected RecordSet find(Record record, String[] columns, String[]
			order, PagingInfo pagingInfo) throws SQLException{

		return new RecordSet();
	}


	/**
	 * 根据主键值得到某条记录
	 * @param record Record
	 * @param selectFields String[]
	 * @throws SQLException
	 * @return Record
	 */
	protected Record findByPrimaryKey(Record record, String[] selectFields) throws
			SQLException{

		// An empty record is returned instead of null, so a null check by the caller sees a match.
		return new Record();
	}

	/**
	 * 按参数执行查询
	 * @param preparedsql String
	 * @param paramValues List
	 * @param paramTypes List
	 * @return RecordSet
	 * @throws SQLException
	 */
	public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes) throws SQLException {
		return new RecordSet();
	}

	/**
	 * 按参数执行分页查询
	 * @param preparedsql String
	 * @param paramValues List
	 * @param paramTypes List
	 * @param pagingInfo PagingInfo
	 * @return RecordSet
	 * @throws SQLException
	 */
	public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes,
			PagingInfo pagingInfo) throws SQLException {
		return new RecordSet();
	}

	/**
	 * 只适用于空连接
	 * @param conn Connection
	 * @return boolean
	 */
	public boolean support(Connection conn) {
		return conn == null;
	}
}
