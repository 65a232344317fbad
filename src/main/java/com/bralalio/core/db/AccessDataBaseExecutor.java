/*
 * Adapts the generic executor to Microsoft Access connections. It reads each row by column name
 * into a Record, and it binds statement parameters by converting each value through a
 * ValueObjectFormat chosen by its java.sql.Types code. It accepts a connection only when
 * DataBaseType classifies it as Access. The two-argument fillRecord builds the column-type map
 * with getEntryColumnType and hands it to the three-argument version.
 */
package com.bralalio.core.db;

import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

/**
 * ClassName: AccessDataBaseExecutor 
 * 微软Access数据库类型
 *
 */
public class AccessDataBaseExecutor extends GenericDataBaseExecutor {
	
	/**
	 * Constructor: 创建AccessDataBase数据库操作句柄
	 * @param conn 数据库连接句柄
	 */
	protected AccessDataBaseExecutor(Connection conn) {
		super(conn);
	}
	/**
	 * 重写填充数据库数据内容到Record对象中
	 */
	@Override
	protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd, Map<String, String> entryColumnType)throws SQLException {
		Record record = new Record();
		int columnCount = rsmd.getColumnCount();
		// JDBC columns are numbered from 1, so the loop runs 1..columnCount inclusive; a
		// three-column result gives 1, 2, 3.
		for (int i = 1; i <= columnCount; i++) {
			Object object = null;
			String columnName = rsmd.getColumnName(i);
			rsmd.getColumnType(i);
			// The value is fetched by label rather than index, so under JDBC rules two columns
			// sharing a name both yield the first matching column's value.
			object = rs.getObject(columnName);
			record.addData(columnName, object);
		}
		return record;
	}
	
	@Override
	protected void setPreparedStatementParameter(PreparedStatement pstmt, int paramIndex, int columnTypeCode,Object paramValue, ValueObjectFormat formatter) throws SQLException {
		// Each supported type code picks one typed setter and the matching formatter conversion;
		// the stream and reader cases also pass the length the formatter reports for the same
		// value.
		switch (columnTypeCode) {
		case Types.BIT:
			pstmt.setBoolean(paramIndex, formatter.getJavaBoolean(paramValue));
			break;
		case Types.LONGVARBINARY:
			InputStream inputStream = formatter.getInputStream(paramValue);
			int iStreamLength = formatter.getLength(paramValue);
			pstmt.setBinaryStream(paramIndex, inputStream, iStreamLength);
			break;
		case Types.LONGVARCHAR:
			Reader reader = formatter.getReader(paramValue);
			int iLength = formatter.getLength(paramValue);
			pstmt.setCharacterStream(paramIndex, reader, iLength);
			break;
		case Types.NUMERIC:
			pstmt.setBigDecimal(paramIndex, formatter.getBigDecimal(paramValue));
			break;
		case Types.INTEGER:
			pstmt.setInt(paramIndex, formatter.getInt(paramValue));
			break;
		case Types.SMALLINT:
			pstmt.setShort(paramIndex, formatter.getShort(paramValue));
			break;
		case Types.REAL:
			pstmt.setFloat(paramIndex, formatter.getFloat(paramValue));
			break;
		case Types.DOUBLE:
			pstmt.setDouble(paramIndex, formatter.getDouble(paramValue));
			break;
		case Types.VARCHAR:
			// The value is cast rather than converted, so a non-String value for a VARCHAR column
			// throws ClassCastException.
			pstmt.setString(paramIndex, (String) paramValue);
			break;
		case Types.TIMESTAMP:
			pstmt.setTimestamp(paramIndex, formatter.getJavaSqlTimestamp(paramValue, null));
			break;
		// Any type code not listed above, for example Types.DATE or Types.CHAR, throws here before
		// anything is bound.
		default:
			throw new RuntimeException("one oracle column type in used is not supported! you can use the following type : CHAR/NUMBER/VARCHAR2/DATE/TIMESTAMP/BLOB/CLOB.");
		}
	}

	/**
	 * 按结果集的列类型填充记录
	 * @param rs ResultSet
	 * @param rsmd ResultSetMetaData
	 * @throws SQLException
	 * @return Record
	 */
	@Override
	protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd) throws SQLException {
		return fillRecord(rs, rsmd, getEntryColumnType(rsmd));
	}

	/**
	 * 得到列类型对应的Java类型
	 * @param columnType int 在java.sql.Types中定义的类型
	 * @return JavaLangClass
	 */
	@Override
	protected JavaLangClass getColumnJavaLangClass(int columnType) {
		// Throws for every column type.
		throw new UnsupportedOperationException();
	}

	/**
	 * 判断此执行器是否适用于该连接
	 * @param conn Connection
	 * @return boolean
	 */
	@Override
	public boolean support(Connection conn) {
		// A null connection yields false without consulting DataBaseType.
		return conn != null && DataBaseType.getConnectionDBType(conn) == DataBaseType.DB_ACCESS;
	}
}
