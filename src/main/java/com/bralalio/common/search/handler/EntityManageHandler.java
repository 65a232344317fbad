/*
 * Handles the management pages for search entities, which are rows in TBL_UDS_ENTITY, and their
 * fields, which are rows in TBL_UDS_COLUMN. It lists them with paging, saves them from request
 * parameters, shows and deletes them, and describes the physical table columns behind an entity.
 * Each method opens its own connection on the configured data source and closes it in finally,
 * ignoring close errors. An entity may name a different JNDI source; the table column lookups then
 * open a second connection for it. Results go to request attributes for the view.
 * getColumnInfoJson builds the flat JSON object that the JSON methods and saveColumnRetJs return.
 */
package com.bralalio.common.search.handler;

import com.bralalio.common.search.util.ColumnAttribute;
import com.bralalio.common.search.util.Config;
import com.bralalio.common.search.util.EntitySQLBuilder;
import com.bralalio.core.base.HandlerBase;
import com.bralalio.core.code.JavaScriptEscape;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DBException;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.RequestKit;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EntityManageHandler extends HandlerBase {
	
	protected Connection getConnection() throws SQLException {
		return DBConnectionProvider.getConnection(Config.getInstance().getDataSourceJndi());
	}
	
	public void entityList(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*显示实体列表,输出变量:
		recordSet - 记录集
		pagingInfo - PageInfo
		*/
		Connection conn = null;
		try {
			conn = getConnection();
			// Ten rows per page. The pattern matches strings that neither contain "result" nor
			// begin with "LTPAToken".
			PagingInfo pagingInfo = new PagingInfo(request, 10, 
					"^(?!.*(result)|(LTPAToken)).*$");
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn);
			String sql = builder.getEntityListSQL();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql, pagingInfo);
			request.setAttribute("recordSet", recordSet);
			request.setAttribute("pagingInfo", pagingInfo);
		} catch (Exception e) {
			// The exception is rethrown unchanged, and the finally block still closes the
			// connection.
			throw e;
		} finally {
			// A failed close is ignored so it cannot hide the original exception or turn a success
			// into a failure.
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public void saveEntityBasicInfo(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*保存实体信息到Record: data.
		*/
		Connection conn = null;
		try {
			conn = getConnection();
			
			RequestKit requestKit = new RequestKit(request);
			// Fields come from the request parameters with the E_ prefix; saveColumnRetJs uses C_
			// for field records.
			Record record = requestKit.getRecordWithPrefix("E_");
			record.setEntityName("TBL_UDS_ENTITY");
			record.setConnection(conn);
			record.addPrimaryKey("UUID");
			// The record returned by store replaces the local one, and that returned record is
			// what the view receives as "data".
			record = record.store();
			request.setAttribute("data", record);
		} catch (DBException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public void showEntityBasicInfo(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*显示实体基本信息,输出变量:
		data - 基本信息记录
		*/
		Connection conn = null;
		try {
			conn = getConnection();
			// The id is null when the parameter is absent.
			String entity_id = request.getParameter("entity_id");
			
			Record record = new Record(conn, "TBL_UDS_ENTITY");
			record.setPrimaryKey("UUID");
			record.addData("UUID", entity_id);
			record = record.findByPrimaryKey();
			// An id with no row gives an empty Record, so the view always gets a non-null "data".
			if (record == null) record = new Record();
			request.setAttribute("data", record);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public void deleteEntity(HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*删除实体,输入变量:
		entity_id - 实体编号
		*/
		
		String entity_id = request.getParameter("entity_id");
		Connection conn = null;
		try {
			conn = this.getConnection();
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn);
			// Removes only the entity's row from TBL_UDS_ENTITY; this method issues no statement
			// against TBL_UDS_COLUMN.
			String sql = builder.getDeleteRecordByPrimaryKeySQL("TBL_UDS_ENTITY", "UUID", entity_id);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			exec.execute(sql);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public void columnList(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*显示实体字段列表,输出变量:
		recordSet - 记录集
		pagingInfo - PageInfo
		*/
		Connection conn = null;
		try {
			conn = getConnection();
			String entity_id = request.getParameter("entity_id");
			PagingInfo pagingInfo = new PagingInfo(request, 10, 
					"^(?!.*(result)|(LTPAToken)).*$");
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn);
			String sql = builder.getEntityColumnListSQL(entity_id);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql, pagingInfo);
			request.setAttribute("recordSet", recordSet);
			request.setAttribute("pagingInfo", pagingInfo);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public void defineColumn(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*显示实体的字段,输入变量:
		entity_id - 实体编号
		输出变量:
		entiryRecord - 实体信息
		entityColumns - 实体所包含的字段
		tableColumns - 表所包含的字段
		*/
		Connection conn = null, conn_ds = null;
		try {
			conn = getConnection();
			RequestKit requestKit = new RequestKit(request);
			// A missing entity_id becomes an empty string.
			String entity_id = requestKit.getParameter("entity_id", "");
			Record record = new Record(conn, "TBL_UDS_ENTITY");
			record.setPrimaryKey("UUID");
			record.addData("UUID", entity_id);
			Record entiryRecord = record.findByPrimaryKey(new String[]{"ENTITY_TEXT", "TABLE_NAME", "JNDI"});
			// An empty or missing JNDI value falls back to the configured data source name. In
			// that case conn_ds below is the same object as conn.
			String ds = entiryRecord.getString("JNDI", Config.getInstance().getDataSourceJndi());
			// The existing connection is reused when the names match; otherwise a second
			// connection is opened on the entity's own data source.
			conn_ds = Config.getInstance().getDataSourceJndi().equals(ds) ? conn : this.getConnection(ds);
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn_ds);
			// Passes null as the column name, where getTableColumnInfoJson passes a single name.
			String sql = builder.getColumnInfo4Table(entiryRecord.getString("TABLE_NAME", ""), null);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn_ds);
			RecordSet col4tabResultSet = exec.find(sql);
			request.setAttribute("col4tabResultSet", col4tabResultSet);
			// Switches back to conn because the entity's field definitions are read from the
			// configured database, while the table columns came from conn_ds.
			builder = EntitySQLBuilder.getSQLBuilder(conn);
			exec = DataBaseExecutor.getExecutor(conn);
			sql = builder.getColumnInfo4Entity(entity_id, null);
			RecordSet col4entityResultSet = exec.find(sql);
			
			request.setAttribute("entiryRecord", entiryRecord);
			request.setAttribute("entityColumns", col4entityResultSet);
			// The same table column set is published under both "col4tabResultSet" and
			// "tableColumns".
			request.setAttribute("tableColumns", col4tabResultSet);
			request.setAttribute("UITypeMap", ColumnAttribute.getUITypeMap());
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
				// When conn_ds is conn, the first close has already run, isClosed returns true,
				// and no second close is tried.
				if (conn_ds != null && !conn_ds.isClosed()) {
					conn_ds.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public void deleteColumn(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*删除实体字段,输入变量:
		column_id - 字段编号
		*/
		
		String column_id = request.getParameter("column_id");
		Connection conn = null;
		try {
			conn = this.getConnection();
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn);
			String sql = builder.getDeleteRecordByPrimaryKeySQL("TBL_UDS_COLUMN", "UUID", column_id);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			exec.execute(sql);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public String getTableColumnInfoJson(String entity_id, String sColumnName) throws Exception {
		/*取字段信息,输入变量:
		entity_id - 实体编号
		sColumnName - 数据库字段名
		输出变量:
		String - JSON
		*/
		Connection conn = null, conn_ds = null;
		try {
			conn = getConnection();
			Record record = new Record(conn, "TBL_UDS_ENTITY");
			record.setPrimaryKey("UUID");
			record.addData("UUID", entity_id);
			Record entiryRecord = record.findByPrimaryKey(new String[]{"TABLE_NAME", "JNDI"});
			String ds = entiryRecord.getString("JNDI", Config.getInstance().getDataSourceJndi());
			conn_ds = Config.getInstance().getDataSourceJndi().equals(ds) ? conn : this.getConnection(ds);
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn_ds);
			String sql = builder.getColumnInfo4Table(entiryRecord.getString("TABLE_NAME", ""), sColumnName);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn_ds);
			RecordSet col4tabResultSet = exec.find(sql);
			// A table with no matching column gives the empty object "{}".
			if (col4tabResultSet.size() <= 0) return "{}";
			return getColumnInfoJson(col4tabResultSet.get(0));
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
				if (conn_ds != null && !conn_ds.isClosed()) {
					conn_ds.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	private String escape4json(String sv) {
		// Prefixes each single quote and double quote with a backslash. For example, a"b'c becomes
		// a\"b\'c.
		return sv.replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"");
	}
	
	private String getColumnInfoJson(Record record) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		String s;
		// Each non-empty value is appended as "key":"value" followed by a comma. Only
		// col_data_source and col_ui_html are escaped.
		if (!"".equals(s = record.getString("UUID", ""))) sb.append("\"col_id\":\"").append(s).append("\",");
		if (!"".equals(s = record.getString("COL_TEXT", ""))) sb.append("\"col_text\":\"").append(s).append("\",");
		if (!"".equals(s = record.getString("COL_CODE", ""))) sb.append("\"col_code\":\"").append(s).append("\",");
		if (!"".equals(s = record.getString("COL_DB_TYPE", ""))) sb.append("\"col_db_type\":\"").append(s).append("\",");
		if (!"".equals(s = record.getString("COL_UI_TYPE", ""))) sb.append("\"col_ui_type\":\"").append(s).append("\",");
		if (!"".equals(s = record.getString("COL_DS_TYPE", ""))) sb.append("\"col_ds_type\":\"").append(s).append("\",");
		if (!"".equals(s = record.getString("COL_DATA_SOURCE", ""))) sb.append("\"col_data_source\":\"").append(escape4json(s)).append("\",");
		if (!"".equals(s = record.getString("COL_UI_HTML", ""))) sb.append("\"col_ui_html\":\"").append(escape4json(s)).append("\",");
		// 无任何字段时输出空对象,否则把末尾的逗号换成右括号
		if (sb.length() == 1) {
			sb.append('}');
		} else {
			// For example, if only UUID 7 is present the buffer is {"col_id":"7", and the final
			// comma turns into }, giving {"col_id":"7"}.
			sb.setCharAt(sb.length() - 1, '}');
		}
		return sb.toString();
	}
	
	public RecordSet getEntityColumn(String entity_id, String column_code) throws SQLException {
		/*取字段信息,输入变量:
		entity_id - 实体编号
		column_code - 实体字段编码
		输出变量:
		RecordSet
		*/
		Connection conn = null;
		try {
			conn = getConnection();
			EntitySQLBuilder builder = EntitySQLBuilder.getSQLBuilder(conn);
			String sql = builder.getColumnInfo4Entity(entity_id, column_code);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			// The connection is closed in finally after the query returns. Only SQLException is
			// declared, and an empty set means no matching field.
			return exec.find(sql);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
	
	public String getEntityColumnInfoJson(String entity_id, String column_code) throws Exception {
		RecordSet col4entityResultSet = this.getEntityColumn(entity_id, column_code);
		// No matching field gives the empty object "{}".
		if (col4entityResultSet.size() <= 0) return "{}";
		return getColumnInfoJson(col4entityResultSet.get(0));
	}
	
	public void saveColumnRetJs(
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		/*保存实体字段信息,并输出脚本把字段JSON交给父页面的updateColumnInfo.
		*/
		Connection conn = null;
		try {
			conn = getConnection();
			RequestKit requestKit = new RequestKit(request);
			Record data = requestKit.getRecordWithPrefix("C_");
			data.setConnection(conn);
			data.setEntityName("TBL_UDS_COLUMN");
			data.addPrimaryKey("UUID");
			data = data.store();
			// The JSON is built from the record returned by store, not from the raw request data.
			String json = getColumnInfoJson(data);
			PrintWriter out = response.getWriter();
			out.println("<script language=\"javascript\">");
			// The JSON is escaped into a double-quoted script string. The page passes unescape(s)
			// to parent.updateColumnInfo, so the escaped form must be one that unescape reverses.
			out.append("var s = \"").append(JavaScriptEscape.escape(json)).println("\";");
			out.append("parent.updateColumnInfo(unescape(s));");
			out.println("</script>");
		} catch (DBException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception ex) {}
		}
	}
}
