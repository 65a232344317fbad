package com.bralalio.core.db;

import com.bralalio.core.util.format.ValueObjectFormat;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>通用实体对象.
 */
public class Record {
	/**
	 * the record set entity name.
	 */
	private String m_entityName;

	/**
	 * the entity property identify field.
	 */
	private List<String> m_primaryKey = new ArrayList<String>();

	/**
	 * hash map for store entity property.
	 */
	private Map<String, Object> m_data = new HashMap<String, Object>();

	/**
	 * 定义数据格式化接口
	 */
	public interface JsonEncodeAdapter {
		String encode(String field, Object obj);
	}

	/**
	 * This field uses the interface from com.bralalio.core.code, not the nested JsonEncodeAdapter
	 * declared above. An implementation of the nested type cannot be passed to setJsonEncoder.
	 */
	private com.bralalio.core.code.JsonEncodeAdapter m_adapter = null;

	// the database executor
	private DataBaseExecutor m_executor = null;

	/**
	 * default constructor.
	 */
	public Record() {
	}

	/**
	 * Constructor method with parameter.
	 */
	public Record(Connection conn, String entityName) {
		this.setConnection(conn);
		m_entityName = entityName;
	}

	/**
	 * Constructor method with parameter.
	 */
	public Record(Connection conn, String entityName, String primaryKey) {
		this.setConnection(conn);
		m_entityName = entityName;
		// The key is upper-cased, as addPrimaryKey, setPrimaryKey and addData(Map) do.
		// isNewRecord looks keys up in the data map by exact name.
		m_primaryKey.add(primaryKey.toUpperCase());
	}

	/**
	 * 设置执行类型
	 */
	public void setConnection(Connection conn) {
		m_executor = DataBaseExecutor.getExecutor(conn);
	}

	/**
	 * 获取当前执行器所使用的连接
	 */
	public Connection getConnection() {
		// Returns null until a connection has been set. The find, create, update, store and remove
		// methods need one set first, since they call m_executor directly.
		return (m_executor == null) ? null : m_executor.getConnection();
	}

	/**
	 * set the record entity name.
	 */
	public void setEntityName(String entityName) {
		// Only this setter upper-cases the name. The constructors store the entity name unchanged.
		m_entityName = entityName.toUpperCase();
	}

	public void setJsonEncoder(com.bralalio.core.code.JsonEncodeAdapter adapter) {
		m_adapter = adapter;
	}

	/**
	 * get the record entity name
	 */
	public String getEntityName() {
		return (m_entityName);
	}

	/**
	 * 增加主键
	 */
	public void addPrimaryKey(String pk) {
		m_primaryKey.add(pk.toUpperCase());
	}

	/**
	 * 增加主键
	 */
	public void addPrimaryKey(String[] keys) {
		for (int i = 0; i < keys.length; i++) {
			m_primaryKey.add(keys[i].toUpperCase());
		}
	}

	/**
	 * 设置主键名；
	 */
	public void setPrimaryKey(String pk) {
		m_primaryKey.clear();
		m_primaryKey.add(pk.toUpperCase());
	}

	/**
	 * 设置主键字段列表 set primary key column name;
	 */
	public void setPrimaryKey(String[] keys) {
		// remove all current keys;
		m_primaryKey.clear();

		// add new keys to primary key list
		for (int i = 0; i < keys.length; i++) {
			m_primaryKey.add(keys[i].toUpperCase());
		}
	}

	/**
	 * remove all primary key;
	 */
	public void removePrimaryKey() {
		m_primaryKey.clear();
	}

	/**
	 * remove primary key column.
	 */
	public void removePrimaryKey(String pk) {
		m_primaryKey.remove(pk.toUpperCase());
	}

	/**
	 * remove primary key columns.
	 */
	public void removePrimaryKey(String[] keys) {
		for (int i = 0; i < keys.length; i++) {
			m_primaryKey.remove(keys[i].toUpperCase());
		}
	}

	/**
	 * 获取当前唯一的存放对象的字段名称
	 * 
	 * @return 字段名称数组
	 */
	public String[] getFields() {
		// Order follows the HashMap and is not stable, so JSON field order can vary.
		return (m_data.keySet().toArray(new String[0]));
	}

	/**
	 * 判断是否包含某字段值
	 * 
	 * @param columnName
	 * @return true if contains it.
	 */
	public boolean containsField(String columnName) {
		return (m_data.containsKey(columnName));
	}

	/**
	 * find record by entity information.
	 * 
	 * @exception SQLException
	 */
	public RecordSet find() throws SQLException {
		return (m_executor.find(this, (String[]) null, (String[]) null, null));
	}

	/**
	 * 根据实体信息查询数据库中的记录
	 */
	public RecordSet find(String[] selectColumns) throws SQLException {
		return (m_executor.find(this, selectColumns, (String[]) null, null));
	}

	/**
	 * 根据实体信息查询数据库中的记录
	 */
	public RecordSet find(String[] selectColumns, String[] order)
			throws SQLException {
		return (m_executor.find(this, selectColumns, order, null));
	}

	/**
	 * 根据实体信息查询数据库中的记录 此方法只能返回指定范围内的记录，返回前需用户设置pagingInfo
	 * 用户可以根据返回结果获取翻页信息(总页数，总记录数)
	 * 
	 */
	public RecordSet find(String[] selectColumns, String[] order,
			PagingInfo pagingInfo) throws SQLException {
		return (m_executor.find(this, selectColumns, order, pagingInfo));
	}

	/**
	 * 根据实体信息查询数据库中的记录
	 */
	public RecordSet findAll(String[] selectColumns, String[] order)
			throws SQLException {
		return (m_executor.find(this, selectColumns, order, null));
	}

	/**
	 * according to primary keys query entity in database;
	 */
	public Record findByPrimaryKey() throws SQLException {
		return (m_executor.findByPrimaryKey(this, (String[]) null));
	}

	/**
	 * according to primary keys query entity in database;
	 */
	public Record findByPrimaryKey(String[] columns) throws SQLException {
		return (m_executor.findByPrimaryKey(this, columns));
	}

	/**
	 * 获得某属性底层对象
	 * 
	 * @param fieldName
	 * @return 底层对象
	 */
	public Object getObjectValue(String fieldName) {
		return (m_data.get(fieldName));
	}

	/**
	 * 获得某属性的byte[]
	 * 
	 * @param fieldName
	 * @return the data with the byte[] type.
	 */
	public byte[] getBytes(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getBytes(obj));
	}

	/**
	 * 获得某属性的字符串形式
	 * 
	 * @param fieldName
	 * @return string value.
	 */
	public String getString(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getString(obj, ""));
	}

	public String[] getStringArray(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getStringArray(obj));
	}

	/**
	 * 获得某属性的字符串形式
	 * 
	 * @param fieldName
	 * @param defaultValue
	 *            default value o the field
	 * @return string value.
	 */
	public String getString(String fieldName, String defaultValue) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getString(obj, defaultValue));
	}

	/**
	 * 获得某属性的字符串形式 字符串将根据formatString给定的日期格式或数字格式输出
	 * 
	 * @param fieldName
	 *            字段名称，将根据此字段名称获取字符串值
	 * @param defaultValue
	 *            default return value if field value is null.
	 * @param formatString
	 *            format string.
	 * @return the format string value.
	 */
	public String getString(String fieldName, String defaultValue,
			String formatString) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getString(obj, defaultValue, formatString));

	}

	public String getString(String fieldName, String defaultValue,
			StringFormat format) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		String s = format.getFormatString(formatter.getString(obj, ""));
		// The formatter is given "" as its default. Only a null result from the StringFormat falls
		// back to defaultValue.
		return (s == null) ? defaultValue : s;
	}

	/**
	 * 获得某属性的int类型值
	 * 
	 * @param fieldName
	 * @return int value of the object.
	 */
	public int getInt(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getInt(obj));
	}

	/**
	 * 获得某属性的float类型值
	 * 
	 * @param fieldName
	 * @return float value of the object.
	 */
	public float getFloat(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getFloat(obj));
	}

	/**
	 * get long type value of property specified with fieldName.
	 * 
	 * @param fieldName
	 * @return long value of the object.
	 */
	public long getLong(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getLong(obj));
	}

	/**
	 * 获得某属性的double类型值
	 * 
	 * @param fieldName
	 * @return double value of the object.
	 */
	public double getDouble(String fieldName) {
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat formatter = ValueObjectFormat.getFormat(obj);
		return (formatter.getDouble(obj));
	}

	/**
	 * Add property to map.
	 * 
	 * @param fieldName
	 * @param fieldValue
	 */
	public void addData(String fieldName, Object fieldValue) {
		// The name is stored as given. addData(Map) upper-cases names, and lookups here are
		// case-sensitive, so "id" and "ID" are separate fields.
		m_data.put(fieldName, fieldValue);
	}

	/**
	 * add property to map.
	 * 
	 * @param datas
	 */
	public void addData(Map<String, Object> datas) {
		String fieldName;
		Object fieldValue;

		Object[] keys = datas.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			// Names differing only in case collapse to one key, and whichever the map iterates
			// last wins.
			fieldName = ((String) keys[i]).toUpperCase();
			fieldValue = datas.get(keys[i]);
			m_data.put(fieldName, fieldValue);
		}
	}

	/**
	 * remove field form map.
	 * 
	 * @param fieldName
	 */
	public void removeData(String fieldName) {
		m_data.remove(fieldName);
		// Also drops the name from the primary key list. Keys there are normally upper-case, so
		// this only matches if fieldName is given in that case.
		m_primaryKey.remove(fieldName);
	}

	public void removeData(String[] fields) {
		for (int i = 0; i < fields.length; i++) {
			m_data.remove(fields[i]);
			m_primaryKey.remove(fields[i]);
		}
	}

	@Override
	public String toString() {
		return (m_data.toString());
	}

	/**
	 * 判断当前Record是否需要在库中插入
	 */
	private boolean isNewRecord() {
		boolean bRet = false;
		Object pkValue;
		String pk;

		// The loop stops at the first key with no usable value. With no primary keys at all the
		// result is false, so store() tries an update first.
		for (int i = 0; (i < m_primaryKey.size()) && (bRet == false); i++) {
			pk = m_primaryKey.get(i);
			pkValue = m_data.get(pk);
			// An empty string or the literal string "null" is treated the same as a missing key
			// value.
			bRet = bRet || pkValue == null || "".equals(pkValue)
					|| "null".equals(pkValue);
		}

		return (bRet);
	}

	/**
	 * @throws SQLException 
	 * 创建记录
	 */
	public Record create() throws SQLException {
		m_executor.create(this);
		return (this);
	}

	/**
	 * 更新记录
	 * 
	 * @throws SQLException 
	 */
	public Record update() throws SQLException {
		m_executor.update(this);
		return (this);
	}

	/**
	 * 此方法首先判断当前对象属所对应的记录在数据库是否存在，如果存在则执行更新动作 否则执行插入操作；
	 * 
	 * @throws SQLException 
	 */
	public Record store() throws SQLException {
		if (isNewRecord()) {
			m_executor.create(this);
		} else {
			// An update that touches 0 rows means no matching row exists, so the record is
			// inserted instead.
			if (m_executor.update(this) == 0) {
				m_executor.create(this);
			}
		}
		return (this);
	}

	/**
	 * 移除此Record所对应的记录
	 * 
	 * @throws SQLException 
	 */
	public int remove() throws SQLException {
		return (m_executor.delete(this));
	}

	public String getJsonString() {
		if (m_adapter != null) {
			return (getJsonString(m_adapter));
		} else {
			/**
			 * the only format data to json string.
			 */
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");

			String[] fields = this.getFields();
			for (int i = 0; i < fields.length; i++) {
				String f = fields[i];
				String s = getString(f, "");
				// Null fields map to "" through getString, so null and empty values are both left
				// out of the JSON.
				if ("".equals(s)) {
					continue;
				}
				// Names are lower-cased and every value is written as a quoted string, whatever
				// its type.
				sb.append("'").append(f.toLowerCase()).append("':'").append(
						escape4json(s)).append("',");
			}
			// Overwrites the trailing comma with '}'. With no fields written it overwrites the
			// space after '{', giving "{}".
			sb.setCharAt(sb.length() - 1, '}');

			return (sb.toString());
		}
	}

	public String getJsonString(com.bralalio.core.code.JsonEncodeAdapter adapter) {
		/**
		 * the only format data to json string.
		 */
		StringBuffer sb = new StringBuffer();
		sb.append("{ ");

		String[] fields = this.getFields();
		for (int i = 0; i < fields.length; i++) {
			String f = fields[i];
			String s = getString(f, "");
			if ("".equals(s)) {
				continue;
			}
			// The adapter result is appended unquoted, so the adapter must supply quotes itself.
			// It receives the field name in its stored case, not lower-cased.
			sb.append("'").append(f.toLowerCase()).append("':").append(
					adapter.encode(f, s)).append(",");
		}
		sb.setCharAt(sb.length() - 1, '}');

		return (sb.toString());
	}

	/**
	* 处理在json字符串中的有特殊意义符号的转义符号
	* 
	* @param sv
	*                原始字符串
	* @return 经过转义处理的结果
	*/
	private String escape4json(String sv) {
		// Backslashes are doubled first, so the backslashes added by later replacements are not
		// doubled again. For example, a'b becomes a\'b.
		return (sv.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")
				.replaceAll("\"", "\\\\\"").replaceAll("\r", "\\\\r")
				.replaceAll("\n", "\\\\n"));
	}

	/**
	 * 获得主键迭代器
	 */
	Iterator<String> primaryKeyIterator() {
		return m_primaryKey.iterator();
	}

	/**
	 * 判断是否为主键
	 * 
	 * @param pk
	 */
	boolean containsPrimaryKey(String pk) {
		// The match is case-sensitive against the stored names, which are usually upper-case.
		return m_primaryKey.contains(pk);
	}

	public String[] getPrimaryKeyFields() {
		return m_primaryKey.toArray(new String[0]);
	}
}
