/*
 * Serves the search template module by opening connections on the configured data source, finding
 * a search id by template code, search code and an optional tag, and turning field rows into
 * Column objects and a ColumnSet. Template rows are kept by id in one named cache: getTemplateData
 * fills it on a miss and removeTemplateData clears an entry. The lookup tables for UI types,
 * column data types and operators are built on first use. Each is then returned as the same map
 * instance, in insertion order.
 */
package com.bralalio.common.search;

import com.bralalio.core.cache.Cache;
import com.bralalio.core.cache.CacheFactory;
import com.bralalio.common.search.imp.DefaultUDSAdapter;
import com.bralalio.common.search.util.Column;
import com.bralalio.common.search.util.ColumnSet;
import com.bralalio.common.search.util.Config;
import com.bralalio.common.search.util.UDSFactory;
import com.bralalio.common.search.util.UDSSQLBuilder;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.JavaLangClass;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;


class UDSManager {

	//更新模板配置 - 查询列表
	public static final int TEMPLATE_CONF_CHG_RES_COLS = 1;

	private static Map m_ui_type_Map = null;

	//条件模板数据缓存
	private static Cache templateCache = null;

	private static Map m_col_type_Map = null;//数据类型

	private static Map m_operatorIdNameMap = null;//操作符编号-名称列表

	private static Map m_operatorIdCodeMap = null;//操作符编号-代码列表

	static {
		// Runs once when the class loads, so every UDSManager instance shares this cache and sees
		// rows cached by any other.
		templateCache = CacheFactory.getInstance().getCache("com.bralalio.search");
	}

	/**
	 * The caller owns the returned connection and must close it, as getTemplateData does in its
	 * finally block.
	 */
	public Connection getConnection() throws SQLException {
		return DBConnectionProvider.getConnection(Config.getInstance().getDataSourceJndi());
	}

	public String getSearchIdByCode(
			Connection conn, String templateCode, String searchCode, String tag) throws Exception {
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		List values = new ArrayList();
		List<JavaLangClass> types = new ArrayList<JavaLangClass>();
		values.add(templateCode);
		types.add(JavaLangClass.STRING);
		values.add(searchCode);
		types.add(JavaLangClass.STRING);
		// The tag is optional. When it is null or empty, two strings are bound; otherwise three
		// are. The tag is also passed to getSearchIdByCodeSQL, whose statement must have the
		// matching number of placeholders.
		if (tag != null && !"".equals(tag)) {
			values.add(tag);
			types.add(JavaLangClass.STRING);
		}
		// The caller's connection is used and left open.
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		RecordSet rs = exec.find(ssqlb.getSearchIdByCodeSQL(tag), values, types);
		// No match yields null. If several rows match, only the first row's SEARCH_ID is used, and
		// a missing value comes back as an empty string.
		if (rs == null || rs.size() == 0) {
			return null;
		}
		return rs.get(0).getString("SEARCH_ID", "");
	}

	/**
	 * Converts the rows in order and copies COLUMN_JSON. An empty set gives an empty ColumnSet.
	 */
	public ColumnSet dataMsg2ColumnSet(RecordSet dataMsg) {
		ColumnSet cs = new ColumnSet();
		for (int i = 0; i < dataMsg.size(); i++) {
			cs.add(data2Column(dataMsg.get(i), false));
		}
		return cs;
	}


	public Column data2Column(Record data, boolean bRefreshJson) {
		Column column = new Column();
		// A null row gives a Column with no fields set, not null.
		if (data == null) {
			return column;
		}
		column.setColumnId(data.getString("COLUMN_ID", ""));
		column.setGroupId(data.getString("GROUP_ID", ""));
		column.setColumnName(data.getString("COLUMN_NAME", ""));
		column.setColumnCode(data.getString("COLUMN_CODE", ""));
		// Unlike the other fields, COLUMN_DEF is read without an empty-string default.
		column.setColumnDef(data.getString("COLUMN_DEF"));
		column.setColumnKey(data.getString("COLUMN_KEY", ""));
		column.setColumnUIType(data.getString("COLUMN_UI_TYPE", ""));
		column.setColumnType(data.getString("COLUMN_TYPE", ""));
		column.setColumnMaxValue(data.getString("COLUMN_MAX_VALUE", ""));
		column.setColumnMinValue(data.getString("COLUMN_MIN_VALUE", ""));
		column.setColumnInputHtml(data.getString("COLUMN_INPUT_HTML", ""));
		column.setColumnOperator(data.getString("COLUMN_OPERATOR", ""));
		column.setColumnConf(data.getInt("COLUMN_CONF"));
		column.setColumnSQL(data.getString("COLUMN_SQL", ""));
		column.setColumnDesc(data.getString("COLUMN_DESC", ""));
		column.setColumnAsort(data.getString("ASORT", ""));
		// When bRefreshJson is true, COLUMN_JSON is not copied and the Column's JSON is left as
		// constructed.
		if (!bRefreshJson) {
			column.setColumnJson(data.getString("COLUMN_JSON", ""));
		}
		return column;
	}

	public CommonSearch getCommonSearchInstance(HttpServletRequest request) throws Exception {
		return new CommonSearch(request, new DefaultUDSAdapter());
	}

	//删除模板缓存数据
	public void removeTemplateData(String tid) {
		// Overwrites the entry with null. getTemplateData treats null as a miss and rereads the
		// row from the database.
		templateCache.put(tid, null);
	}

	public Record getTemplateData(String tid) throws Exception {
		Record data = (Record) templateCache.get(tid);
		if (data != null) {
			return data;
		}
		Connection conn = null;
		try {
			conn = getConnection();
			UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
			List values = new ArrayList();
			values.add(tid);
			List<JavaLangClass> types = new ArrayList<JavaLangClass>();
			types.add(JavaLangClass.STRING);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet rs = exec.find(ssqlb.getTemplateDataSQL(), values, types);
			// Only found rows are cached. An unknown id returns null and queries the database
			// again on every call.
			if (rs != null && rs.size() > 0) {
				data = rs.get(0);
				templateCache.put(tid, data);
			}
			return data;
		} finally {
			try {
				// Close errors are swallowed so they cannot replace the returned row or the
				// original exception.
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static Map getUITypeMap() {
		// Built on the first call. LinkedHashMap keeps the order text, checkbox, radio, select for
		// display, and every caller gets the same map.
		if (m_ui_type_Map == null) {
			Map map = new LinkedHashMap();
			map.put("text", "文本框");
			map.put("checkbox", "复选框");
			map.put("radio", "单选按钮");
			map.put("select", "下拉列表");
			m_ui_type_Map = map;
		}

		return m_ui_type_Map;
	}


	public static Map getColumnTypeMap() {
		if (m_col_type_Map == null) {
			Map map = new LinkedHashMap();
			map.put("text", "文本");
			map.put("number", "数字");
			map.put("datetime", "日期");
			m_col_type_Map = map;
		}

		return m_col_type_Map;
	}

	public static Map getOperatorMap() {
		// Loads the operator list once through UDSHandler and maps OPERATOR_ID to OPERATOR_NAME.
		// If two rows share an id, the later name wins.
		if (m_operatorIdNameMap == null) {
			UDSHandler udsh = new UDSHandler();
			RecordSet dataMsg = udsh.getOperatorList();
			Map map = new LinkedHashMap();
			for (int i = 0; i < dataMsg.size(); i++) {
				Record data = dataMsg.get(i);
				map.put(data.getString("OPERATOR_ID", ""), data.getString("OPERATOR_NAME", ""));
			}
			m_operatorIdNameMap = map;
		}

		return m_operatorIdNameMap;
	}

	public static Map getOperatorIdCodeMap() {
		// Works like getOperatorMap but maps to OPERATOR_CODE. It runs its own query, so the two
		// maps are loaded separately.
		if (m_operatorIdCodeMap == null) {
			UDSHandler udsh = new UDSHandler();
			RecordSet dataMsg = udsh.getOperatorList();
			Map map = new LinkedHashMap();
			for (int i = 0; i < dataMsg.size(); i++) {
				Record data = dataMsg.get(i);
				map.put(data.getString("OPERATOR_ID", ""), data.getString("OPERATOR_CODE", ""));
			}
			m_operatorIdCodeMap = map;
		}

		return m_operatorIdCodeMap;
	}


}
