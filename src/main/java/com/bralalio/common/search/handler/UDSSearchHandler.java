/*
 * Request handlers for user-defined searches, each taking the request and response and passing
 * results back as request attributes for a page to render. Parameters come from the "RequestKit"
 * request attribute, except in deleteSearch, which reads the raw parameter. defineSearch and
 * showSearchList read template and search data on the component's own data source. doSearchByXml
 * and doSearchById get a UserDefinedSearch from UDSFactory, build its SQL and run it through the
 * private search method with paging. doSaveSearch builds the SQL before saving. Each method that
 * opens a connection closes it in a finally block.
 */
package com.bralalio.common.search.handler;

import com.bralalio.common.search.imp.DefaultUDSAdapter;
import com.bralalio.common.search.util.ComparisonOperator;
import com.bralalio.common.search.util.Config;
import com.bralalio.common.search.util.SearchSQLBuilder;
import com.bralalio.common.search.util.UDSFactory;
import com.bralalio.common.search.util.UserDefinedSearch;
import com.bralalio.core.base.HandlerBase;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.RequestKit;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UDSSearchHandler extends HandlerBase
{
	/**
	 * 检索组件数据源的连接
	 */
	public Connection getConnection() throws SQLException
	{
		// The JNDI name comes from the search component's Config singleton.
		return DBConnectionProvider.getConnection(Config.getInstance().getDataSourceJndi());
	}
	
	/**
	 * 为查询定义页面准备数据
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void defineSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		try {
			// The RequestKit attribute must already be on the request; without it getParameter
			// fails with a NullPointerException.
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			String template_id = requestKit.getParameter("template_id", "");
			String search_id = requestKit.getParameter("search_id", "");
			conn = getConnection();
			TemplateDesignHandler tdh = new TemplateDesignHandler();
			
			// 模板的结果字段
			RecordSet resultColumns = tdh.getTemplateRefColumnList(conn, template_id, 1);
			// LinkedHashMap keeps the query's row order for the page, keyed by TCREFUUID with the
			// caption as value.
			Map searchResultColumns = new LinkedHashMap();
			for (int i = 0; i < resultColumns.size(); i++) {
				Record data = resultColumns.get(i);
				searchResultColumns.put(data.getString("TCREFUUID", ""), data.getString("COL_CAPTION", ""));
			}
			// 模板的条件字段
			RecordSet conditionColumns = tdh.getTemplateRefColumnList(conn, template_id, 2);
			Map searchConditionColumns = new LinkedHashMap();
			for (int i = 0; i < conditionColumns.size(); i++) {
				Record data = conditionColumns.get(i);
				searchConditionColumns.put(data.getString("TCREFUUID", ""), data.getString("COL_CAPTION", ""));
			}
			
			Record dataTemplate = tdh.getTemplateCompleteInfo(template_id);
			Record dataSearch = null;
			// An empty search_id means a new search; it, or a lookup that returns null, falls back
			// to an empty record below.
			if (!"".equals(search_id)) {
				dataSearch = new Record(conn, "TBL_UDS_SEARCH");
				dataSearch.setPrimaryKey("SEARCH_ID");
				dataSearch.addData("SEARCH_ID", search_id);
				dataSearch = dataSearch.findByPrimaryKey(null);
			}
			if (dataSearch == null) {
				dataSearch = new Record();
			}
			// The template id from the request is always set, so a new search carries it and a
			// loaded one has its stored value replaced.
			dataSearch.addData("TEMPLATE_ID", template_id);
			request.setAttribute("dataSearch", dataSearch);
			request.setAttribute("dataTemplate", dataTemplate);
			request.setAttribute("searchResultColumns", searchResultColumns);
			request.setAttribute("searchConditionColumns", searchConditionColumns);
			request.setAttribute("Operators", ComparisonOperator.getOperatorMap());
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 获得查询列表
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void showSearchList(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			String template_id = requestKit.getParameter("template_id", "");
			String template_code = requestKit.getParameter("template_code", "");
			conn = getConnection();
			// Page size 10; the pattern matches names that neither contain "result" nor start with
			// "LTPAToken".
			PagingInfo pagingInfo = new PagingInfo(request, 10, "^(?!.*(result)|(LTPAToken)).*$");
			SearchSQLBuilder builder = SearchSQLBuilder.getSQLBuilder(conn);
			// DefaultUDSAdapter's tag is an empty string.
			String sql = builder.getSearchListSQL(template_id, template_code, new DefaultUDSAdapter().getSearchTag());
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql, pagingInfo);
			request.setAttribute("recordSet", recordSet);
			request.setAttribute("pagingInfo", pagingInfo);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 按提交的查询XML检索
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void doSearchByXml(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		UserDefinedSearch uds = UDSFactory.getUserDefinedSearch(request);
		// The XML-based search builds its SQL with the true flag before running it.
		search(request, uds, uds.getSearchSQL(true));
	}
	
	/**
	 * 保存查询
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void doSaveSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		UserDefinedSearch uds = UDSFactory.getUserDefinedSearch(request);
		// The SQL is built before save is called; a false from save becomes an exception.
		uds.getSearchSQL(true);
		if (!uds.save()) {
			throw new Exception("查询未保存");
		}
	}
	
	/**
	 * 按查询编号检索
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void doSearchById(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
		String search_id = requestKit.getParameter("search_id", "");
		UserDefinedSearch uds = UDSFactory.getUserDefinedSearch(search_id);
		// An empty SQL from getSearchSQL(false) falls back to building it with getSearchSQL(true).
		String sql = uds.getSearchSQL(false);
		if ("".equals(sql)) {
			sql = uds.getSearchSQL(true);
		}
		search(request, uds, sql);
	}
	
	/**
	 * 删除查询
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void deleteSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Read straight from the request, so an absent parameter gives null here.
		String search_id = request.getParameter("search_id");
		Connection conn = null;
		try {
			conn = getConnection();
			SearchSQLBuilder builder = SearchSQLBuilder.getSQLBuilder(conn);
			String sql = builder.getDeleteRecordByPrimaryKeySQL("TBL_UDS_SEARCH", "SEARCH_ID", search_id);
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			exec.execute(sql);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 执行查询SQL,输出recordSet,pagingInfo,resultColumnSet和uds
	 */
	private void search(HttpServletRequest request, UserDefinedSearch uds, String sql) throws Exception
	{
		Connection conn = null;
		try {
			// Runs on the connection the search object supplies, not on this handler's
			// getConnection.
			conn = uds.getSearchConnection();
			PagingInfo pagingInfo = new PagingInfo(request, 10, "^(?!.*(result)|(LTPAToken)).*$");
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql, pagingInfo);
			request.setAttribute("recordSet", recordSet);
			request.setAttribute("pagingInfo", pagingInfo);
			// The page receives the result rows, paging state, the result columns and the search
			// object itself.
			request.setAttribute("resultColumnSet", uds.getResultColumnSet());
			request.setAttribute("uds", uds);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
