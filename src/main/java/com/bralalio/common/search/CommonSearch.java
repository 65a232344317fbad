/*
 * Builds a saved-search object from the admin T_UDS_* tables, either from request parameters
 * prefixed with S_ or by loading a T_UDS_SEARCH row by its id. Both constructors hand over to
 * prepare, which opens one connection and closes it before returning. prepare fills inherited
 * state from the template: m_search_data with the search row, m_resultColumnSet and
 * m_template_data (SQL_SELECT, SQL_FROM) from the result columns, and m_operator_ConditionSQL from
 * the condition columns. m_operator_ConditionSQL holds one condition SQL per column and operator
 * pair, with {c} already replaced by the column code.
 */
package com.bralalio.common.search;

import com.bralalio.common.search.util.Column;
import com.bralalio.common.search.util.UDSAdapter;
import com.bralalio.common.search.util.UDSFactory;
import com.bralalio.common.search.util.UDSSQLBuilder;
import com.bralalio.common.search.util.UserDefinedSearch;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.RequestKit;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 公用检索</p>
 * <p>Description: 管理台的检索实例,基于管理台的表(T_UDS_*): 查询字段为模板的结果字段,
 * 检索XML中的条件作用于模板的条件字段(以COLUMN_ID标识),保存到T_UDS_SEARCH</p>
 */
public class CommonSearch extends UserDefinedSearch {

	/**
	 * 通过http Request创建(S_SEARCH_ID, S_TEMPLATE_ID, S_SEARCH_NAME, S_SEARCH_XML)
	 * @param request http请求
	 * @param adapter 检索查询适配器
	 * @throws Exception
	 */
	public CommonSearch(HttpServletRequest request, UDSAdapter adapter) throws Exception {
		super(adapter);
		// The record is built from request parameters with the S_ prefix and tied to T_UDS_SEARCH,
		// the table a saved search is stored in.
		Record data = new RequestKit(request).getRecordWithPrefix("S_");
		data.setEntityName("T_UDS_SEARCH");
		prepare(data, null);
	}

	/**
	 * 通过T_UDS_SEARCH中的查询编号创建
	 * @param sid 查询编号
	 * @param adapter 检索查询适配器
	 * @throws Exception
	 */
	public CommonSearch(String sid, UDSAdapter adapter) throws Exception {
		super(adapter);
		prepare(null, sid);
	}

	/**
	 * 由模板的字段准备查询字段,查询表及各条件字段运算符的条件SQL
	 * (字段的CONDITION_SQL,没有时为运算符的OPERATOR_CODE,其中{c}为字段代码)
	 */
	private void prepare(Record data, String sid) throws Exception {
		UDSManager udsm = new UDSManager();
		Connection conn = null;
		try {
			conn = udsm.getConnection();
			// A non-null sid replaces the data argument, which is null on that path, with the row
			// loaded by primary key.
			if (sid != null) {
				data = new Record(conn, "T_UDS_SEARCH");
				data.setPrimaryKey("SEARCH_ID");
				data.addData("SEARCH_ID", sid);
				data = data.findByPrimaryKey(null);
			}
			m_search_data = data;
			// An absent TEMPLATE_ID becomes an empty string, which is still passed as the template
			// id to both column queries.
			String templateId = data.getString("TEMPLATE_ID", "");
			UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);

			// Ref type 1 selects the template's result columns; each is turned into SELECT text by
			// m_icsa's processResultColumn.
			RecordSet results = exec.find(ssqlb.getTemplateColumnsSQL(templateId, 1));
			m_resultColumnSet = udsm.dataMsg2ColumnSet(results);
			List<String> select = new ArrayList<String>();
			for (Iterator it = m_resultColumnSet.iterator(); it.hasNext();) {
				select.add(m_icsa.processResultColumn((Column) it.next()));
			}
			List<String> tables = new ArrayList<String>();
			// Table names are kept in first-seen order without duplicates, so columns from tables
			// A, B, A give SQL_FROM "A,B".
			for (int i = 0; i < results.size(); i++) {
				String table = results.get(i).getString("TABLE_NAME", "");
				if (!tables.contains(table)) {
					tables.add(table);
				}
			}
			m_template_data = new Record();
			m_template_data.addData("SQL_SELECT", String.join(",", select));
			m_template_data.addData("SQL_FROM", String.join(",", tables));

			// Ref type 2 selects the condition columns whose operator SQL is prepared below.
			RecordSet conditions = exec.find(ssqlb.getTemplateColumnsSQL(templateId, 2));
			for (int i = 0; i < conditions.size(); i++) {
				String columnId = conditions.get(i).getString("COLUMN_ID", "");
				String code = conditions.get(i).getString("COLUMN_CODE", "");
				// Every known operator first gets its default code under the key column id plus
				// operator id, so column "C1" with operator "EQ" uses key "C1EQ".
				for (Iterator it = UDSManager.getOperatorIdCodeMap().entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					m_operator_ConditionSQL.put(columnId + e.getKey(), ((String) e.getValue()).replace("{c}", code));
				}
				// Column-specific CONDITION_SQL runs after the defaults and overwrites the same
				// key; an empty CONDITION_SQL leaves the default in place.
				RecordSet operators = exec.find(ssqlb.getColumnOperatorsSQL(columnId, 1));
				for (int j = 0; j < operators.size(); j++) {
					String sql = operators.get(j).getString("CONDITION_SQL", "");
					if (!"".equals(sql)) {
						m_operator_ConditionSQL.put(columnId + operators.get(j).getString("OPERATOR", ""),
								sql.replace("{c}", code));
					}
				}
			}
		} finally {
			// The connection is closed even when a query fails, and any error while closing is
			// ignored.
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
