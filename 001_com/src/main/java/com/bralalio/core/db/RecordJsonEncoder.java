package com.bralalio.core.db;

import com.bralalio.core.code.ReplaceRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 针对Record实现Json输出编码实现类
 */
public class RecordJsonEncoder implements com.bralalio.core.code.JsonEncodeAdapter {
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
		// Rules are found by the exact field name Record passes in, which is its stored case, not
		// the lower-cased JSON key.
		List<ReplaceRule> ruleList = m_map.get(columnName);
		if (ruleList == null) {
			// With no rules the value is returned unquoted and unescaped, and Record appends it as
			// is.
			return (value);
		}

		Iterator<ReplaceRule> it = ruleList.iterator();
		// Rules run in the order they were added, each one on the previous rule's output.
		while (it.hasNext()) {
			ReplaceRule rule = it.next();
			value = rule.doReplace(value);
		}

		return (value);
	}
}
