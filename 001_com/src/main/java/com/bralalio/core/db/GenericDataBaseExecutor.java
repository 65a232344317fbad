package com.bralalio.core.db;

import com.bralalio.core.util.UUIDGenerator;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于JDBC的通用数据库访问类
 * 插入时自动为空的主键字段生成主键值
 * 此类中不包含与表结构相关的信息，因此采用DB中的实例的属性来表示表的结构
 */
public abstract class GenericDataBaseExecutor extends DataBaseExecutor {
	/**具体数据库访问Connection*/
	protected Connection m_conn = null;


	/**
	 * 构造函数.定义为protected
	 * @param conn Connection
	 */
	protected GenericDataBaseExecutor(Connection conn) {
		// No method here closes this connection; each call closes only its own statements and
		// result sets.
		this.m_conn = conn;
	}


	/**
	 * 得到数据库连接
	 * @return Connection
	 */
	public Connection getConnection() {
		return m_conn;
	}


	/******************************************************************************************************
	 *    基本的CRUD操作
	 ******************************************************************************************************/
	/**
	 * 逐条插入记录,每条记录中为空的主键会被自动生成
	 * @param recordSet RecordSet
	 * @return int 记录集中的记录条数
	 * @throws SQLException
	 */
	public int create(RecordSet recordSet) throws SQLException {
		// Each record gets its own INSERT. A failure stops the loop with earlier rows already
		// sent. The return is the set size, not a count from the database.
		for (int i = 0; i < recordSet.size(); i++) {
			create(recordSet.get(i));
		}
		return recordSet.size();
	}


	/**
	 * 插入一条记录.为空的主键字段会先被填充
	 * @param record Record
	 * @throws SQLException
	 * @return int
	 */
	protected int create(Record record) throws SQLException {
		PreparedStatement pstmt = null;
		// Empty keys are filled before getFields() is read, so generated key values are both
		// listed and bound.
		try {
			//填充空的主键字段
			fullPrimaryKeyValueWithUuid(record);
			//(1)拼出正确的SQL语句
			StringBuffer sb = new StringBuffer("INSERT INTO ");
			// Columns and placeholders follow getFields() order, so the i-th ? binds fields[i].
			// For example, fields A,B give INSERT INTO T ( A,B ) VALUES ( ?,? ).
			sb.append(record.getEntityName()).append(" ( ");
			StringBuffer placeholderBuffer = new StringBuffer();
			String[] fields = record.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (i > 0) {
					sb.append(",");
					placeholderBuffer.append(",");
				}
				sb.append(fields[i]);
				placeholderBuffer.append("?");
			}
			sb.append(" ) VALUES ( ").append(placeholderBuffer).append(" )");
			//(2)创建PreparedStatement实例
			pstmt = m_conn.prepareStatement(sb.toString());
			//(3)使用正确的类型填充占位符
			Map<String, Integer> entryColumnTypeCode = getEntryColumnTypeCode(record.getEntityName());
			// Column types come from a fresh metadata query on every insert. Binding starts at
			// index 1.
			setPreparedStatementParameter(pstmt, record.getFields(), 1,
					entryColumnTypeCode, record);
			//(4)执行SQL语句
			return pstmt.execute() ? 1 : 0;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 *
	 * @param record Record
	 * @throws SQLException
	 * @return int 成功更新几条数据
	 */
	protected int update(Record record) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			//需要主键的支持
			String[] fields = record.getFields();
			String[] primaryKeyFields = record.getPrimaryKeyFields();
			//因为不能更新主键,所以对除去主键列的列遍历
			String[] fieldsExceptPK = new String[fields.length - primaryKeyFields.length];//fields.length>=primaryKeyFields.length
			if(fieldsExceptPK.length==0) return 0;//如果除去主键列,剩下的都是主键,则更新操作无意义.
			//拼句子
			StringBuffer sb = new StringBuffer("UPDATE ");
			sb.append(record.getEntityName()).append(" SET ");
			// j counts only non-key columns, so it drives both the comma placement and the slot in
			// fieldsExceptPK.
			for (int i = 0,j=0; i < fields.length; i++) {
				//由于不能更新主键,所以将此过滤掉
				String field = fields[i];
				if(record.containsPrimaryKey(field)) continue;
				if(j>0)
					sb.append(",");
				sb.append(fields[i]);
				sb.append("=?");
				fieldsExceptPK[j++] = field;
			}
			sb.append(" WHERE 1=1 ");
			// A key value that is null, "" or the string "null" aborts the update before any
			// statement is prepared.
			for (int i = 0; i < primaryKeyFields.length; i++) {
				//检查主键是否完整
				String pk = primaryKeyFields[i];
				Object pkValue = record.getObjectValue(pk);
				if (pkValue == null || "".equals(pkValue) || "null".equals(pkValue))
					throw new DBException("some of the key column is not evaluated, the column name is "
							+ pk);
				sb.append("AND ");
				sb.append(pk);
				sb.append("=? ");
			}
			pstmt = m_conn.prepareStatement(sb.toString());
			//填充第一部分占位符,对应更新语句的field=?部分
			Map<String, Integer> entryColumnTypeCode = getEntryColumnTypeCode(record.getEntityName());
			// SET values take indexes 1..n and key values follow at n+1. For example, fields
			// A,B,ID with key ID give A=?,B=? WHERE 1=1 AND ID=?, bound as 1, 2, 3.
			setPreparedStatementParameter(pstmt, fieldsExceptPK, 1, entryColumnTypeCode, record);
			//填充第二部分占位符,对应主键=?部分
			setPreparedStatementParameter(pstmt, primaryKeyFields, fieldsExceptPK.length+1, entryColumnTypeCode, record);
			//执行更新操作
			return pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 * 逐条更新记录
	 * @param recordSet RecordSet
	 * @throws SQLException
	 * @return int 记录集中的记录条数
	 */
	public int update(RecordSet recordSet) throws SQLException {
		// Updates run one by one. The return is the set size, whatever each update reported.
		for (int i = 0; i < recordSet.size(); i++) {
			update(recordSet.get(i));
		}
		return recordSet.size();
	}


	/**
	 * 逐条删除记录
	 * @param recordSet RecordSet
	 * @return int 记录集中的记录条数
	 */
	public int delete(RecordSet recordSet) throws SQLException {
		// Deletes run one by one. The return is the set size, whatever each delete reported.
		for (int i = 0; i < recordSet.size(); i++) {
			delete(recordSet.get(i));
		}
		return recordSet.size();
	}


	/**
	 *
	 * @param record Record
	 * @throws SQLException
	 * @return int
	 */
	protected int delete(Record record) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			//主键同时使用,表明仅删除有主键的数据
			String[] primaryKeyFields = record.getPrimaryKeyFields();
			StringBuffer sb = new StringBuffer("DELETE FROM ");
			sb.append(record.getEntityName());
			sb.append(" WHERE ");
			// Deleting requires at least one key column, so a WHERE clause is always present.
			if (primaryKeyFields.length == 0)
				throw new DBException(
						"you must specify one column as the primary key at least ");
			for (int i = 0; i < primaryKeyFields.length; i++) {
				String pk = primaryKeyFields[i];
				Object pkValue = record.getObjectValue(pk);
				// Null, "" and "null" all count as unset, the same rule used when filling keys.
				if (pkValue == null || "".equals(pkValue) || "null".equals(pkValue))
					throw new DBException("some of the key column is not evaluated, the column name is "
							+ pk);
				if (i > 0) {
					sb.append(" AND ");
				}
				sb.append(pk);
				sb.append("=?");
			}
			//创建并执行sql语句
			pstmt = m_conn.prepareStatement(sb.toString());
			Map<String, Integer> entryColumnTypeCode = getEntryColumnTypeCode(record.getEntityName());
			setPreparedStatementParameter(pstmt, primaryKeyFields, 1, entryColumnTypeCode, record);
			return pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 * 此方法尚未被实现
	 * @param entryName String
	 * @param fieldName String
	 * @param values List
	 * @return int
	 */
	public int delete(String entryName, String fieldName, List values) {
		throw new RuntimeException("this method has not been implemented");
	}


	/******************************************************************************************************
	 *    附加的方法
	 ******************************************************************************************************/
	/**
	 * 执行更新类SQL语句
	 * @param sql String
	 * @throws SQLException
	 * @return int
	 */
	public int execute(String sql) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// The SQL runs as given, with no parameters bound.
			pstmt = m_conn.prepareStatement(sql);
			return pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 *
	 * @param sql String
	 * @return Record
	 * @throws SQLException
	 */
	public Record findFirst(String sql) throws SQLException {
		RecordSet recs = find(sql);
		// An empty result gives null rather than an empty record.
		return (recs != null && recs.size() > 0) ? recs.get(0) : null;
	}


	/**
	 *
	 * @param sql String must select the whole columns to adapt the method
	 * @throws SQLException
	 * @return RecordSet
	 */
	public RecordSet find(String sql) throws SQLException {
		RecordSet records = new RecordSet();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = m_conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			// The type map is built from this query's own metadata, not from a table.
			Map<String, String> entryColumnType = getEntryColumnType(rsmd);
			while (rs.next()) {
				Record record = fillRecord(rs, rsmd, entryColumnType);
				records.add(record);
			}
			// The set keeps the SQL it was read with.
			records.setRawSQL(sql);
			return records;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 * 分页查询
	 * @param sql String
	 * @param pagingInfo PagingInfo
	 * @return RecordSet
	 * @throws SQLException
	 */
	public RecordSet find(String sql, PagingInfo pagingInfo)
			throws SQLException {
		/**
		 * 1,按照SQL语句,得到它里面包含的所有的列(字段),并将它们按照列 分隔符(,)组织成为一个字符串
		 */
		List<String> selectColumnList = getFieldsFromSqlStatment(sql);
		StringBuffer selectedFields = new StringBuffer("");
		// Only the trailing names of the inner select list are used, so the outer select drops the
		// added RN column. An empty list makes setCharAt fail on index -1.
		for (int i = 0; i < selectColumnList.size(); i++) {
			selectedFields.append(selectColumnList.get(i)).append(",");
		}
		selectedFields.setCharAt(selectedFields.length() - 1, ' ');
		/**
		 * 2,计算分页相关参数
		 */
		int iPageSize = pagingInfo.getPageSize();
		int iPageNo = pagingInfo.getCurrentPageNo();
		// The total count runs as a separate query before the page query and is stored on
		// pagingInfo.
		int iRecordCount = getRecordTotalCount(sql);
		pagingInfo.setTotalRecordCount(iRecordCount);
		/*
		 * 示例分页格式,方框中<*>部分为替换的选择性部分,其余为基础固定部分
		 * +----------------------------------------------------+
		 * |SELECT <KEYS> FROM (|..."SELECT..."..."FROM...!"
		 * |SELECT TBL.KEYS, ROWNUM RN FROM (...) TBL  |
		 * |WHERE ROWNUM <= <3*20>) WHERE RN > <2*20>  |
		 * +----------------------------------------------------+
		 */
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(selectedFields).append(" FROM (");
		sb.append("SELECT TBL.*,ROWNUM RN FROM (");
		sb.append(sql);
		// Page numbers start at 1. With page 3 and size 20 this gives ROWNUM <= 60 and RN > 40,
		// i.e. rows 41 to 60.
		sb.append(")TBL WHERE ROWNUM <= ").append(iPageNo * iPageSize);
		sb.append(") WHERE RN > ").append((iPageNo - 1) * iPageSize);
		/**
		 * 3,进行实际查询
		 */
		RecordSet records = find(sb.toString());
		// This overwrites the wrapped paging SQL set by find(String) with the caller's SQL.
		records.setRawSQL(sql);
		return records;
	}


	/**
	 * 得到根据sql语句查询到的实际总的记录条数,在分页查询时应用到
	 * 这里主要是使用sql语句把原来的sql语句包起来,然后使用"SELECT count(1)"查询
	 * @param sql String
	 * @return int
	 * @throws SQLException
	 */
	private int getRecordTotalCount(String sql) throws SQLException {
		StringBuffer sb = new StringBuffer();
		// Wrapping the query as a subquery counts its rows whatever its select list is. No row
		// read gives 0.
		sb.append("SELECT COUNT(1) AS CC FROM (");
		sb.append(sql);
		sb.append(") ");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = m_conn.prepareStatement(sb.toString());
			rs = pstmt.executeQuery();
			return rs.next() ? rs.getInt("CC") : 0;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 * template method
	 * @param record Record
	 * @param columns String[]
	 * @param order String[]
	 * @param pagingInfo PagingInfo
	 * @return RecordSet
	 * @throws SQLException
	 */
	protected RecordSet find(Record record, String[] columns,
			String[] order, PagingInfo pagingInfo) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		RecordSet records = new RecordSet();
		try {
			//sql语句使用记录中的所有字段作为查询条件
			String[] conditionFields = record.getFields();
			String sql = buildSql4FindByRecord(record, columns, conditionFields, order);
			pstmt = m_conn.prepareStatement(sql);
			//填充占位符,对应查询条件的值
			Map<String, Integer> entryColumnTypeCode = getEntryColumnTypeCode(record.getEntityName());
			setPreparedStatementParameter(pstmt, conditionFields, 1,
					entryColumnTypeCode, record);
			//执行查询
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			Map<String, String> entryColumnType = getEntryColumnType(rsmd);
			while (rs.next()) {
				Record newRecord = fillRecord(rs, rsmd, entryColumnType);
				records.add(newRecord);
			}
			records.setRawSQL(sql);
			return records;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/**
	 * 根据主键查询出相应的信息
	 * @param record Record
	 * @param selectFields String[] 指示你想要SELECT语句中的列,为空时查询全部列
	 * @throws SQLException
	 * @return Record
	 */
	protected Record findByPrimaryKey(Record record, String[] selectFields)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			//sql语句使用主键
			String[] primaryKeyFields = record.getPrimaryKeyFields();
			// The key values must all be set. Only the first matching row is returned, and no
			// match gives null.
			String sql = buildSql4FindByRecord(record, selectFields,
					primaryKeyFields, null);
			pstmt = m_conn.prepareStatement(sql);
			//填充占位符,查询对应的主键值
			Map<String, Integer> entryColumnTypeCode = getEntryColumnTypeCode(record.getEntityName());
			setPreparedStatementParameter(pstmt, primaryKeyFields, 1,
					entryColumnTypeCode, record);
			//执行查询
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			Map<String, String> entryColumnType = getEntryColumnType(rsmd);
			Record ret = null;
			if (rs.next()) {
				ret = fillRecord(rs, rsmd, entryColumnType);
			}
			return ret;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}
	}


	/************************************************************
	 *               protected 方法
	 ************************************************************/
	/**
	 * 填充主键值.对于值为空的主键字段,使用UUIDGenerator生成的值填充
	 * @param record Record
	 */
	protected void fullPrimaryKeyValueWithUuid(Record record) {
		// Keys that already have a value are kept, so a caller can supply its own key.
		Iterator<String> pkIterator = record.primaryKeyIterator();
		//添加主键值
		while (pkIterator.hasNext()) {
			String pk = pkIterator.next();
			//只有在对应的字段值为空时才自动添加主键值,否则表明已经填充了主键值
			Object pkValue = record.getObjectValue(pk);
			// Null, "" and the string "null" are all treated as missing and replaced.
			if (pkValue == null || "".equals(pkValue)
					|| "null".equals(pkValue)) {
				record.addData(pk, UUIDGenerator.getUUID());
			}
		}
	}


	/**
	 * 按字段的数据库类型,从baseParamIndex开始依次填充占位符
	 */
	protected void setPreparedStatementParameter(PreparedStatement pstmt,
			String[] fields, int baseParamIndex,
			Map<String, Integer> entryColumnTypeCode, Record record)
			throws SQLException {
		// Placeholder index is baseParamIndex + i, so fields must be in the same order as the ?
		// marks in the SQL.
		for (int i = 0; i < fields.length; i++) {
			String columnName = fields[i];
			Object columnValue = record.getObjectValue(columnName);
			ValueObjectFormat formatter = ValueObjectFormat
					.getFormat(columnValue);
			// The map keys are upper-cased, so a field name is found only when it matches that
			// upper-case form.
			Integer columnTypeCode = entryColumnTypeCode.get(columnName);
			if (columnTypeCode == null)
				throw new RuntimeException("the column " + columnName
						+ " is undefined,please check it and try again.");
			try {
				setPreparedStatementParameter(pstmt, i
						+ baseParamIndex,
						columnTypeCode, columnValue, formatter);
			} catch (Exception e) {
				// SQLExceptions pass through unchanged; any other failure is rewrapped with the
				// column name.
				if (e instanceof SQLException)
					throw (SQLException) e;
				throw new RuntimeException(
						"an exception has been catched on column " + columnName
								+ ",the error detail is " + e.getMessage(), e);
			}
		}
	}


	/**
	 * 得到一个Table中每个字段的类型
	 * @see ResultSetMetaData#getColumnClassName(int)
	 * @param entryName String
	 * @throws SQLException
	 * @return Map
	 */
	protected Map<String, String> getEntryColumnType(String entryName)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer("SELECT * FROM ");
			// WHERE 1=2 returns no rows, only the column metadata.
			sb.append(entryName).append(" WHERE 1=2");
			ps = m_conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			return getEntryColumnType(rs.getMetaData());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * 得到一个Table中每个字段的类型
	 * @see ResultSetMetaData#getColumnClassName(int)
	 * @param rsmd ResultSetMetaData
	 * @throws SQLException
	 * @return Map
	 */
	protected Map<String, String> getEntryColumnType(ResultSetMetaData rsmd)
			throws SQLException {
		Map<String, String> retMap = new HashMap<String, String>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++)
			retMap.put(rsmd.getColumnName(i).toUpperCase(), rsmd.getColumnClassName(i));
		return retMap;
	}


	/**
	 * 得到一个Table中每个字段的类型,JavaDoc中描述的与java本身类型没有多大联系,更倾向于数据库类型,因而得到
	 * Integer类型,其实是在java.sql.Types中定义的静态变量值
	 * @see java.sql.Types
	 * @param entryName String
	 * @throws SQLException
	 * @return Map
	 */
	protected Map<String, Integer> getEntryColumnTypeCode(String entryName)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer("SELECT * FROM ");
			sb.append(entryName).append(" WHERE 1=2");
			ps = m_conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			Map<String, Integer> retMap = new HashMap<String, Integer>();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
				retMap.put(rsmd.getColumnName(i).toUpperCase(), rsmd.getColumnType(i));
			return retMap;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}


	/************************************************************
	 *                       各种抽象方法
	 ***********************************************************/
	/**
	 * 不同数据库的同一数据类型可能进行不同的处理
	 * @param pstmt PreparedStatement
	 * @param paramIndex int 对应SQL语句中占位符的位置计数,它通常从1开始计数
	 * @param columnTypeCode int 对应DB的数据类型
	 * @param paramValue Object
	 * @param formatter ValueObjectFormat
	 * @throws SQLException
	 */
	abstract protected void setPreparedStatementParameter(
			PreparedStatement pstmt, int paramIndex, int columnTypeCode,
			Object paramValue, ValueObjectFormat formatter)
			throws SQLException;


	/**
	 *
	 * @param rs ResultSet
	 * @param rsmd ResultSetMetaData
	 * @param entryColumnType Map
	 * @throws SQLException
	 * @return Record
	 */
	abstract protected Record fillRecord(ResultSet rs,
			ResultSetMetaData rsmd, Map<String, String> entryColumnType)
			throws SQLException;


	/************************************************************
	 *                     private 方法
	 ************************************************************/
	/**
	 * @param record Record
	 * @param selectFields String[] 可以是任意的表达式或函数调用
	 * @param conditionFields String[] 只能是record中的字段
	 * @param order String[]
	 * @return String
	 */
	private String buildSql4FindByRecord(Record record, String[] selectFields,
			String[] conditionFields, String[] order) {
		// Select items are copied verbatim and may be expressions; an empty or null list selects
		// *.
		StringBuffer sb = new StringBuffer("SELECT ");
		//选择Select中的列,缺省以逗号(,)分隔
		if (selectFields == null || selectFields.length == 0)
			sb.append(" * ");
		else {
			for (int i = 0; i < selectFields.length; i++) {
				sb.append(selectFields[i]);
				sb.append(",");
			}
			sb.setCharAt(sb.length() - 1, ' ');
		}
		sb.append(" FROM ");
		sb.append(record.getEntityName());
		//指定查询条件
		if (conditionFields != null && conditionFields.length > 0) {
			// WHERE 1=1 lets every condition start with AND.
			sb.append(" WHERE 1=1 ");
			for (int i = 0; i < conditionFields.length; i++) {
				String column = conditionFields[i];
				Object pkValue = record.getObjectValue(column);
				if (pkValue == null || "".equals(pkValue)
						|| "null".equals(pkValue))
					throw new DBException("some of the condition column is not evaluated, the column name is "
							+ column);
				// Condition values are bound later in the same order as conditionFields.
				sb.append("AND ");
				sb.append(column);
				sb.append("=? ");
			}
		}
		if (order != null) {
			// Order items are copied verbatim, and the trailing comma is overwritten with a space.
			sb.append(" ORDER BY ");
			for (int i = 0; i < order.length; i++) {
				sb.append(order[i]).append(",");
			}
			sb.setCharAt(sb.length() - 1, ' ');
		}
		return sb.toString();
	}


	/**
	 * 从SQL语句的SELECT与FROM之间取出各字段名,括号中的内容会先被去除
	 * @param sql String
	 * @return List
	 */
	private List<String> getFieldsFromSqlStatment(String sql) {
		List<String> fields = new ArrayList<String>();
		String s = sql;
		Matcher m = null;
		// Parenthesised text is replaced with a space from the innermost pair outward until none
		// remain. This way commas inside function calls or subqueries do not split fields.
		Pattern parenthesis_pattern = Pattern.compile("\\([^\\(\\)]*\\)");
		// 去除带括号的字串
		while (parenthesis_pattern.matcher(s).find())
		{
			s = s.replaceAll("\\([^\\(\\)]*\\)", " ");
		}
		// Only the text between the first SELECT and the next FROM is kept. If there is no match,
		// the whole stripped string is scanned.
		Pattern select_pattern = Pattern.compile("\\s*SELECT\\s+(.*?\\s+FROM)\\s+.*",
				Pattern.CASE_INSENSITIVE); // 取出select 与 from 中间的字串
		m = select_pattern.matcher(s);
		if (m.find())
			s = m.group(1);
		// 从select 与 from 中间的字串中取出字段
		Pattern fields_pattern = Pattern.compile("\\s*([^\\s\\.]*)\\s*(,|FROM)",
				Pattern.CASE_INSENSITIVE);
		// Each match takes the last name before a comma or FROM, and dots end a name. So t.COL
		// gives COL, and "expr alias" gives alias.
		for (m = fields_pattern.matcher(s); m.find(); fields.add(m.group(1)))
			;
		return fields;
	}

}
