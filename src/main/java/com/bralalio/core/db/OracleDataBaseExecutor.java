package com.bralalio.core.db;

import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

/**
 * Oracle数据库访问类
 */
public class OracleDataBaseExecutor extends GenericDataBaseExecutor {

	/**
	 * @param conn Connection
	 */
	protected OracleDataBaseExecutor(Connection conn) {
		super(conn);
	}


	/************************************************************
	 *                    重载对于抽象方法的实现
	 ***********************************************************/
	/**
	 * 将结果集当前行填充为记录,DATE类型按Timestamp读取
	 * @param rs ResultSet
	 * @param rsmd ResultSetMetaData
	 * @param entryColumnType Map
	 * @throws SQLException
	 * @return Record
	 */
	protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd, Map<String, String> entryColumnType) throws SQLException {
		// Record keys are the column names as the driver reports them, with no upper-casing.
		Record record = new Record();
		int columnCount = rsmd.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			Object object = null;
			String columnName = rsmd.getColumnName(i);
			int code = rsmd.getColumnType(i);
			switch (code) {
			// DATE is read as a Timestamp so the time-of-day part of an Oracle DATE is kept.
			case Types.DATE:
				object = rs.getTimestamp(columnName);
				break;
			default:
				object = rs.getObject(columnName);
				break;
			}
			record.addData(columnName, object);
		}
		return record;
	}


	/**
	 *
	 * @param pstmt PreparedStatement
	 * @param paramIndex int
	 * @param columnTypeCode int
	 * @param paramValue Object
	 * @param formatter ValueObjectFormat
	 * @throws SQLException
	 */
	protected void setPreparedStatementParameter(PreparedStatement pstmt, int paramIndex, int columnTypeCode, Object paramValue, ValueObjectFormat formatter) throws SQLException {
		switch (columnTypeCode) {
		case Types.BLOB:
			// Stream lengths come from the converted value: bytes for BLOB, characters for CLOB.
			byte[] data = formatter.getBytes(paramValue);
			InputStream is = new ByteArrayInputStream(data);
			pstmt.setBinaryStream(paramIndex, is, data.length);
			break;
		case Types.CLOB:
			String s = formatter.getString(paramValue, "");
			Reader reader = new StringReader(s);
			pstmt.setCharacterStream(paramIndex, reader, s.length());
			break;
		case Types.DATE:
		case Types.TIMESTAMP:
			Timestamp ts = getTimestampObject(paramValue, formatter);
			pstmt.setTimestamp(paramIndex, ts);
			break;
		case Types.CHAR:
		case Types.VARCHAR:
			// The cast requires a String value. Any other type fails, and the caller rethrows that
			// failure with the column name.
			pstmt.setString(paramIndex, (String) paramValue);
			break;
		case Types.NUMERIC:
			// Oracle NUMBER columns report NUMERIC; numeric strings become BigDecimal before
			// binding.
			pstmt.setObject(paramIndex, getBigDecimalObject(paramValue, formatter));
			break;
		default:
			// Any other reported type code, such as INTEGER or NCHAR, is rejected.
			throw new RuntimeException(
					"one oracle column type in used is not supported! "
							+ "you can use the following type : "
							+ "CHAR/NUMBER/VARCHAR2/DATE/TIMESTAMP/BLOB/CLOB.");
		}
	}


	/************************************************************
	 *               专用于Oracle相关的所谓方法
	 ***********************************************************/
	/**
	 * 将非空字符串转换为BigDecimal,其余值原样返回
	 * 字符串必须能对应于相应的整形或浮点数字,例如"ABC"等表达式将产生java.lang.NumberFormatException异常
	 * @param value Object
	 * @param formatter ValueObjectFormat
	 * @return Object
	 */
	private Object getBigDecimalObject(Object value,
			ValueObjectFormat formatter) {
		Object retObject = value;
		// Empty strings and non-string values are passed through unconverted.
		if (value != null && value instanceof String
				&& !"".equals(value)) {
			retObject = new BigDecimal((String) value);
		}
		return retObject;
	}


	/**
	 * 得到java.sql.Timestamp实例对象，处理null值为null
	 * @param value Object
	 * @param formatter ValueObjectFormat
	 * @return Timestamp
	 */
	private Timestamp getTimestampObject(Object value,
			ValueObjectFormat formatter) {
		// A null value, or one the formatter gives no date for, such as an empty string, gives a
		// null Timestamp, so the column is bound as SQL NULL.
		Date javaUtilDate = formatter.getJavaUtilDate(value, null);
		return (javaUtilDate == null) ? null : new Timestamp(javaUtilDate.getTime());
	}

	/**
	 * 按结果集的列类型填充记录
	 * @param rs ResultSet
	 * @param rsmd ResultSetMetaData
	 * @throws SQLException
	 * @return Record
	 */
	protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd) throws SQLException {
		return fillRecord(rs, rsmd, getEntryColumnType(rsmd));
	}

	/**
	 * 得到列类型对应的Java类型
	 * @param columnType int 在java.sql.Types中定义的类型
	 * @return JavaLangClass
	 */
	protected JavaLangClass getColumnJavaLangClass(int columnType) {
		switch (columnType) {
		case Types.BLOB:
			return JavaLangClass.BLOB;
		case Types.CLOB:
			return JavaLangClass.CLOB;
		case Types.DATE:
		case Types.TIMESTAMP:
			return JavaLangClass.TIMESTAMP;
		case Types.NUMERIC:
			return JavaLangClass.NUMBER;
		default:
			return JavaLangClass.STRING;
		}
	}

	/**
	 * 判断此执行器是否适用于该连接
	 * @param conn Connection
	 * @return boolean
	 */
	public boolean support(Connection conn) {
		return conn != null && DataBaseType.getConnectionDBType(conn) == DataBaseType.DB_ORACLE;
	}
}
