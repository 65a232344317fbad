/*
 * Holds an ordered list of Record objects and renders them as one JSON-like array. Each record is
 * rendered by its own getJsonString, by a supplied JsonEncodeAdapter, or by a RecordJsonEncoder.
 * An adapter set through setJsonEncoder takes over the no-argument form.
 */
package com.bralalio.core.db;

import com.bralalio.core.code.JsonEncodeAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecordSet {

	private List<Record> m_records = new ArrayList<Record>();
	
	private String m_entity_name;

	/**
	 * When set, getJsonString() goes through getJsonString(adapter) and ignores each record's own
	 * adapter.
	 */
	private JsonEncodeAdapter m_adapter = null;
	
	private String m_raw_sql = null;

	public RecordSet()
	{
	}

	public void add(Record record)
	{
		m_records.add(record);
	}

	public void add(RecordSet recordSet)
	{
		// Adds the other set's Record objects themselves, so later changes to a record show in
		// both sets.
		m_records.addAll(recordSet.m_records);
	}

	public Record get(int index)
	{
		return m_records.get(index);
	}

	public void set(int index, Record record)
	{
		m_records.set(index, record);
	}
	
	public int size()	
	{
		return m_records.size();
	}
	
	/**
	 * remove a record by index.
	 * An out-of-range index is ignored, unlike get, which throws IndexOutOfBoundsException.
	 */
	public void remove(int index)
	{
		if(index >= 0 && index < m_records.size())
		{
			m_records.remove(index);
		}
	}
	
	/**
	 * remove a record.
	 */
	public void remove(Record record)
	{
		// Record does not override equals, so only this exact object is removed, and only its
		// first occurrence.
		m_records.remove(record);
	}
	
	/**
	 * get the record set entity name.
	 */
	public String getEntityName()
	{
		// The first record's name is cached here, so later changes to that record's name are not
		// seen.
		if(m_entity_name == null && m_records.size() > 0)
		{
			m_entity_name = m_records.get(0).getEntityName();
		}
		return m_entity_name;
	}

	/**
	 * set the record set entity name.
	 * Each Record upper-cases the name while this set keeps it as given; a null name throws
	 * NullPointerException once records exist.
	 */
	public void setEntityName(String entityName)
	{
		m_entity_name = entityName;
		for(int i=0; i<m_records.size(); i++)
		{
			m_records.get(i).setEntityName(entityName);
		}
	}
	
	public void setJsonEncoder(JsonEncodeAdapter adapter)
	{
		m_adapter = adapter;
	}
	
	public void setXmlString(String xml)
	{
	}
	
	public String getXmlString()
	{
		return null;
	}

	public String getJsonString()
	{
		if(m_adapter != null)
		{
			return getJsonString(m_adapter);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("[ ");
		for(int i=0; i<m_records.size(); i++)
		{
			sb.append(m_records.get(i).getJsonString()).append(",");
		}
		// The trailing comma becomes ']'. For an empty set the space after '[' is replaced
		// instead, giving "[]".
		sb.setCharAt(sb.length()-1, ']');
		return sb.toString();
	}

	public String getJsonString(JsonEncodeAdapter adapter)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[ ");
		for(int i=0; i<m_records.size(); i++)
		{
			sb.append(m_records.get(i).getJsonString(adapter)).append(",");
		}
		sb.setCharAt(sb.length()-1, ']');
		return sb.toString();
	}
	
	public String getJsonString(RecordJsonEncoder encoder)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[ ");
		for(int i=0; i<m_records.size(); i++)
		{
			sb.append(encoder.getJsonString(m_records.get(i))).append(",");
		}
		sb.setCharAt(sb.length()-1, ']');
		return sb.toString();
	}

	public String getRawSQL()
	{
		// Returns an empty string, not null, until setRawSQL supplies the statement.
		return m_raw_sql == null ? "" : m_raw_sql;
	}
	
	/**
	 * 设置原始sql
	 * 
	 * @param sql
	 */
	protected void setRawSQL(String sql)
	{
		m_raw_sql = sql;
	}
	
}
