/*
 * Builds JSON-like text for records with per-column control. Replace rules, kept per column name,
 * rewrite the values that Record.getJsonString(adapter) passes to encode. Column encoders, used by
 * getJsonString(Record), supply a column's whole value text.
 */
package com.bralalio.core.db;

import com.bralalio.core.code.ReplaceRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordJsonEncoder implements com.bralalio.core.code.JsonEncodeAdapter {
	private Map<String, RecordColumnJsonEncoder> m_columnEncoderMap = new HashMap<String, RecordColumnJsonEncoder>();
	private Map<String, List<ReplaceRule>> m_map = new HashMap<String, List<ReplaceRule>>();

	public RecordJsonEncoder() {
	}

	/**
	 * 添加替换规则
	 * 
	 * @param columnName
	 *            the column 字段的名称
	 * @param rule
	 *            替换规则生成实例
	 */
	public void addReplaceRule(String columnName, ReplaceRule rule) {
		// Rules are keyed by exact column name. The first rule for a column creates its list and
		// later ones are appended, so encode applies them in the order they were added.
		List<ReplaceRule> ruleList = m_map.get(columnName);
		if (ruleList == null) {
			ruleList = new ArrayList<ReplaceRule>();
			m_map.put(columnName, ruleList);
		}

		ruleList.add(rule);
	}

	/**
	 * 格式化由columnName指定的列的值
	 */
	public String encode(String columnName, String value) {
		// A column with no rules passes through unchanged; otherwise each rule receives the
		// previous rule's output.
		List<ReplaceRule> ruleList = m_map.get(columnName);
		if (ruleList == null) {
			return (value);
		}

		Iterator<ReplaceRule> it = ruleList.iterator();
		while (it.hasNext()) {
			ReplaceRule rule = it.next();
			value = rule.doReplace(value);
		}

		return (value);
	}
	
	public void addColumnJsonEncoder(String columnName, RecordColumnJsonEncoder columnJsonEncoder)
	{
		m_columnEncoderMap.put(columnName, columnJsonEncoder);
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
			// A column encoder's output is inserted unquoted and unescaped, and a null or empty
			// result drops the field.
			RecordColumnJsonEncoder columnJsonEncoder = m_columnEncoderMap.get(f);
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
					sb.append("'").append(f.toLowerCase()).append("':'").append(escape4json(s)).append("',");
				}
			}
		}
		// Replaces the last comma with '}'. When no field was emitted, the space after '{' is
		// replaced instead, giving "{}".
		sb.setCharAt(sb.length()-1, '}');
		return sb.toString();
	}
	
	/**
	 * Backslashes are doubled first so the backslashes added for quotes, CR and LF are not doubled
	 * again; for example, a'b becomes a\'b.
	 */
	private String escape4json(String sv)
	{
		return sv.replaceAll("\\\\","\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"","\\\\\"").replaceAll("\r","\\\\r").replaceAll("\n", "\\\\n");
	}
}
