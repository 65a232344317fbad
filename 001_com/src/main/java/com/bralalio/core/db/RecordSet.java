package com.bralalio.core.db;

import java.util.ArrayList;
import java.util.List;

public class RecordSet {
	private List<Record> m_records = new ArrayList<Record>();
	private String m_entity_name;
	private com.bralalio.core.code.JsonEncodeAdapter m_adapter = null;
	private String m_raw_sql = null;

	public RecordSet() {
	}

	public void add(Record record) {
		m_records.add(record);
	}

	public void add(RecordSet recordSet) {
		// The same Record objects are shared between both sets, so changing a record through one
		// set shows in the other.
		m_records.addAll(recordSet.m_records);
	}

	public Record get(int index) {
		return (m_records.get(index));
	}

	public int size() {
		return (m_records.size());
	}

	/**
	 * remove a record by index.
	 */
	public void remove(int index) {
		// An out-of-range index is ignored here, while get() throws for the same index.
		if (index >= 0 && index < m_records.size()) {
			m_records.remove(index);
		}
	}

	/**
	 * remove a record.
	 */
	public void remove(Record record) {
		// Record does not override equals, so this removes only the identical instance.
		m_records.remove(record);
	}

	/**
	 * get the record set entity name.
	 */
	public String getEntityName() {
		// Taken from the first record on first call and then cached. Later changes to the records
		// or their order are not reflected.
		if (m_entity_name == null && m_records.size() > 0) {
			m_entity_name = m_records.get(0).getEntityName();
		}
		return (m_entity_name);
	}

	/**
	 * set the record set entity name.
	 */
	public void setEntityName(String entityName) {
		m_entity_name = entityName;
	}

	public void setJsonEncoder(com.bralalio.core.code.JsonEncodeAdapter adapter) {
		m_adapter = adapter;
	}

	public void setXmlString(String xml) {
	}

	public String getXmlString() {
		return (null);
	}

	public String getJsonString() {
		if (m_adapter != null) {
			return (getJsonString(m_adapter));
		} else {
			/**
			 * the only format data to json format string.
			 */
			StringBuffer sb = new StringBuffer();
			sb.append("[ ");
			for (int i = 0; i < m_records.size(); i++) {
				// Without a set-level adapter, each record uses its own adapter if it has one.
				sb.append(m_records.get(i).getJsonString()).append(",");
			}
			// Overwrites the trailing comma with ']'. An empty set overwrites the space after '[',
			// giving "[]".
			sb.setCharAt(sb.length() - 1, ']');

			return (sb.toString());
		}
	}

	public String getJsonString(com.bralalio.core.code.JsonEncodeAdapter adapter) {
		/**
		 * the only format data to json format string.
		 */
		StringBuffer sb = new StringBuffer();
		sb.append("[ ");
		for (int i = 0; i < m_records.size(); i++) {
			// The given adapter overrides any adapter set on the individual records.
			sb.append(m_records.get(i).getJsonString(adapter)).append(",");
		}
		sb.setCharAt(sb.length() - 1, ']');

		return (sb.toString());
	}

	public String getRawSQL() {
		// Returns "" rather than null when no SQL has been recorded.
		return ((m_raw_sql == null) ? "" : m_raw_sql);
	}

	/**
	 * 设置原始sql
	 * 
	 * @param sql
	 */
	protected void setRawSQL(String sql) {
		m_raw_sql = sql;
	}
}
