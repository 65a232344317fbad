package com.bralalio.core.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one JSON object per record, using a per-column encoder where one is registered.
 */
public class RecordJsonEncoder {
	private Map<String, RecordColumnJsonEncoder> m_map = new HashMap<String, RecordColumnJsonEncoder>();
	
	public void addColumnJsonEncoder(String columnName, RecordColumnJsonEncoder columnJsonEncoder)
	{
		// The name must match the record's field name exactly, usually upper case, because lookup
		// is case-sensitive.
		m_map.put(columnName, columnJsonEncoder);
	}
	
	public String getJsonString(Record record)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{ ");

		String[] fields = record.getFields();
		String s = null;
		for(int i=0; i<fields.length; i++)
		{
			String f = fields[i];
			RecordColumnJsonEncoder columnJsonEncoder = m_map.get(f);
			if(columnJsonEncoder != null)
			{
				s = columnJsonEncoder.getJsonString(f, record.getObjectValue(f));
				if(s != null && !"".equals(s))
				{
					sb.append("'").append(f.toLowerCase()).append("':").append(s).append(",");
				}
			}
			else
			{
				s = record.getString(f, "");
				if(s != null && !"".equals(s))
				{
					// Columns without an encoder are written as escaped single-quoted strings;
					// empty values are skipped.
					sb.append("'").append(f.toLowerCase()).append("':'").append(escape4json(s)).append("',");
				}
			}
		}
		// Trailing comma becomes '}'; a record with nothing written yields "{}".
		sb.setCharAt(sb.length()-1, '}');
		return sb.toString();
	}
	
	private String escape4json(String sv)
	{
		return sv.replaceAll("\\\\","\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"","\\\\\"").replaceAll("\r","\\\\r").replaceAll("\n", "\\\\n");
	}
}
