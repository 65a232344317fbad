package com.bralalio.core.db;

import com.bralalio.core.code.JsonEncodeAdapter;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One row of an entity: column values keyed by field name, plus the primary key column names the
 * executor uses to find, update and delete.
 */
public class Record {

	private String m_entityName;
	
	private List<String> m_primaryKey = new ArrayList<String>();
	
	private Map<String,Object> m_data  = new HashMap<String,Object>();

	private JsonEncodeAdapter m_adapter = null;
	
	private DataBaseExecutor m_executor = null;

	public Record()
	{
	}
	
	public Record(Connection conn, String entityName)
	{
		setConnection(conn);
		m_entityName = entityName;
	}
	
	/**
	 * These constructors store the entity and key names exactly as given, while the setters and
	 * addPrimaryKey upper-case them.
	 */
	public Record(Connection conn, String entityName, String primaryKey)
	{
		setConnection(conn);
		m_entityName = entityName;
		m_primaryKey.add(primaryKey);
	}
	
	/**
	 * All find, create, update, store and remove calls go through this executor, so calling them
	 * before a connection is set throws NullPointerException.
	 */
	public void setConnection(Connection conn)
	{
		m_executor = DataBaseExecutor.getExecutor(conn);
	}
	
	public Connection getConnection()
	{
		return m_executor == null ? null : m_executor.getConnection();
	}
	
	public void setEntityName(String entityName)
	{
		m_entityName = entityName.toUpperCase();
	}
	
	public void setJsonEncoder(JsonEncodeAdapter adapter)
	{
		m_adapter = adapter;
	}
	
	public String getEntityName()
	{
		return m_entityName;
	}
	
	public void addPrimaryKey(String pk)
	{
		m_primaryKey.add(pk.toUpperCase());
	}
	
	public void addPrimaryKey(String[] pk)
	{
		for(int i=0; i<pk.length; i++)
		{
			m_primaryKey.add(pk[i].toUpperCase());
		}
	}
	
	public void setPrimaryKey(String pk)
	{
		m_primaryKey.clear();
		m_primaryKey.add(pk.toUpperCase());
	}
	
	public void setPrimaryKey(String[] pk)
	{
		m_primaryKey.clear();
		for(int i=0; i<pk.length; i++)
		{
			m_primaryKey.add(pk[i].toUpperCase());
		}
	}
	
	public void removePrimaryKey()
	{
		m_primaryKey.clear();
	}

	public void removePrimaryKey(String pk)
	{
		m_primaryKey.remove(pk.toUpperCase());
	}
	
	public void removePrimaryKey(String[] pk)
	{
		for(int i=0; i<pk.length; i++)
		{
			m_primaryKey.remove(pk[i].toUpperCase());
		}
	}
	
	public String[] getPrimaryKeyFields()
	{
		return m_primaryKey.toArray(new String[0]);
	}

	public String[] getFields()
	{
		return m_data.keySet().toArray(new String[0]);
	}

	/**
	 * Lookup is case-sensitive: addData(Map) upper-cases keys, but addData(String, Object) keeps
	 * the name as given.
	 */
	public boolean containsField(String columnName)
	{

		return m_data.containsKey(columnName);
	}

	public RecordSet find() throws SQLException
	{
		return m_executor.find(this, null, null, null);
	}
	
	public RecordSet find(String[] selectColumns) throws SQLException
	{
		return m_executor.find(this, selectColumns, null, null);
	}
	
	public RecordSet find(String[] selectColumns, String[] order) throws SQLException
	{
		return m_executor.find(this, selectColumns, order, null);
	}
	
	public RecordSet find(String[] selectColumns, String[] order, PagingInfo pagingInfo) throws SQLException
	{
		return m_executor.find(this, selectColumns, order, pagingInfo);
	}
	
	public RecordSet findAll(String[] selectColumns, String[] order) throws SQLException
	{
		return m_executor.find(this, selectColumns, order, null);
	}

	public Record findByPrimaryKey() throws SQLException
	{
		return m_executor.findByPrimaryKey(this, null);
	}
	
	public Record findByPrimaryKey(String[] selectColumns) throws SQLException
	{
		return m_executor.findByPrimaryKey(this, selectColumns);
	}
	
	public Object getObjectValue(String fieldName)
	{
		return m_data.get(fieldName);
	}
	
	public byte[] getBytes(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getBytes(obj);
	}
	
	public String getString(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getString(obj, "");
	}

	public String[] getStringArray(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getStringArray(obj);
	}
	
	public String getString(String fieldName, String defaultValue)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getString(obj,defaultValue);
	}
	
	public String getString(String fieldName, String defaultValue,String format)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getString(obj, defaultValue, format);
	}

	/**
	 * The formatter gets "" for a missing or null field, and a null result from it yields
	 * defaultValue.
	 */
	public String getString(String fieldName, String defaultValue, StringFormat ht)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		String str = ht.getFormatString(of.getString(obj, "")); 
		return str ==  null ? defaultValue : str ;
	}
	
	public int getInt(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getInt(obj);
	}

	public float getFloat(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getFloat(obj);
	}

	public long getLong(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getLong(obj);
	}

	public double getDouble(String fieldName)
	{
		Object obj = getObjectValue(fieldName);
		ValueObjectFormat of = ValueObjectFormat.getFormat(obj);
		return of.getDouble(obj);
	}
	
	public void addData(String fieldName, Object fieldValue)
	{
		m_data.put(fieldName, fieldValue);
	}

	/**
	 * Keys are upper-cased, so keys that differ only in case collapse into one entry and the later
	 * one in iteration order wins.
	 */
	public void addData(Map<String,Object> datas)
	{
		Object[] keys = datas.keySet().toArray();
		
		for(int i=0; i< keys.length; i++)
		{
			String fieldName = ((String)keys[i]).toUpperCase();
			Object fieldValue = datas.get(keys[i]);
			
			m_data.put(fieldName, fieldValue);
		}
	}
	
	/**
	 * The name is also dropped from the primary key list, so a removed column is no longer used as
	 * a key.
	 */
	public void removeData(String fieldName)
	{
		m_data.remove(fieldName);
		m_primaryKey.remove(fieldName);
	}
	
	public void removeData(String[] fields)
	{
		for(int i=0; i<fields.length; i++)
		{
			m_data.remove(fields[i]);
			m_primaryKey.remove(fields[i]);
		}
	}
	
	public String toString()
	{
		return m_data.toString();
	}
	
	// a record is new when any primary key value is missing, empty or "null"
	private boolean isNewRecord()
	{
		// With no primary key columns this stays false, so store() tries an update first.
		boolean bRet = false;
		for(int i=0; i<m_primaryKey.size() && !bRet; i++)
		{
			String pk = m_primaryKey.get(i);
			if(m_data.get(pk) == null || "".equals(m_data.get(pk)) || "null".equals(m_data.get(pk)))
			{
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	public Record create() throws SQLException
	{
		m_executor.create(this);
		return this;
	}
	
	public Record update() throws SQLException
	{
		m_executor.update(this);
		return this;
	}
	
	public Record store() throws SQLException
	{
		if(isNewRecord())
		{
			m_executor.create(this);
		}
		else
		{
			// An update that touches no rows means the row is absent, so it is inserted instead.
			if(m_executor.update(this) == 0)
			{
				m_executor.create(this);
			}
		}
		return this;
	}

	public int remove() throws SQLException
	{
		return m_executor.delete(this);
	}

	public String getJsonString()
	{
		if(m_adapter != null)
		{
			return getJsonString(m_adapter);
		}
		// Only non-empty values are written, as lower-cased names in single quotes.
		StringBuffer sb = new StringBuffer();
		sb.append("{ ");
		
		String[] fields = getFields();
		for(int i=0; i<fields.length; i++)
		{
			String f = fields[i];
			String s = getString(f, "");
			if(!"".equals(s))
			{
				sb.append("'").append(f.toLowerCase()).append("':'").append(escape4json(s)).append("',");
			}
		}
		// Replaces the trailing comma with '}', e.g. A="x" turns "{ 'a':'x'," into "{ 'a':'x'}";
		// with nothing written the last char is the space, giving "{}".
		sb.setCharAt(sb.length()-1, '}');
		return sb.toString();
	}
	
	public String getJsonString(JsonEncodeAdapter adapter)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{ ");
		String[] fields = getFields();
		for(int i=0; i<fields.length; i++)
		{
			String f = fields[i];
			String s = getString(f, "");
			if(!"".equals(s))
			{
				// The adapter's output is inserted unquoted, so it must already be a complete JSON
				// value.
				sb.append("'").append(f.toLowerCase()).append("':").append(adapter.encode(f, s)).append(",");
			}
		}
		sb.setCharAt(sb.length()-1, '}');
		return sb.toString();
	}
	
	private String escape4json(String sv)
	{
		// Backslashes are doubled first so the ones added by later replacements are not doubled
		// again; e.g. a'b becomes a\'b.
		return sv.replaceAll("\\\\","\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"","\\\\\"").replaceAll("\r","\\\\r").replaceAll("\n", "\\\\n");
	}

	Iterator<String> primaryKeyIterator()
	{
		return m_primaryKey.iterator();
	}
	
	boolean containsPrimaryKey(String pk)
	{
		return m_primaryKey.contains(pk);
	}

}
