/*
 * Backs the pages and AJAX calls for user-defined searches: it reads and writes group, column,
 * template, search and column-operator rows through Record and DataBaseExecutor, with query text
 * from the UDSSQLBuilder that UDSFactory supplies. Results reach the views as request attributes,
 * or as HTML, JSON or script text written to the response or returned as strings. Each public or
 * protected entry point opens its own connection through getConnection() and closes it in a
 * finally block, while the private list helpers take the caller's connection and leave closing to
 * it. Searches get a UserDefinedSearch from CommonSearch or UDSManager, ask it for SQL, and run
 * that SQL paged on the search's own connection in search(). Failures are handled per method: some
 * rethrow, some return "failed", "{}" or an empty string, and some only leave a request attribute
 * unset.
 */
package com.bralalio.common.search;

import com.bralalio.common.search.imp.DefaultUDSAdapter;
import com.bralalio.common.search.util.Column;
import com.bralalio.common.search.util.Config;
import com.bralalio.common.search.util.UDSFactory;
import com.bralalio.common.search.util.UDSSQLBuilder;
import com.bralalio.common.search.util.UserDefinedSearch;
import com.bralalio.core.code.JavaScriptEscape;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DBException;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.util.UUIDGenerator;
import com.bralalio.core.web.HTMLGenerator;
import com.bralalio.core.web.RequestKit;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class has no fields, so calls share no state here beyond the database and whatever
 * UDSManager keeps between calls.
 */
@SuppressWarnings({"unchecked", "rawtypes", "unused", "cast"})
class UDSHandler
{



	// Inserts one operator row for a column and reports "success" or "failed" instead of throwing,
	// so a rejected insert such as a constraint violation shows up only in the returned string.
	public String addOperator4Column(String column_id, String operator,
			String conditionSQL)
	{
		String errMsg = "success";
		Connection conn = null;
		try
		{
			
			conn = this.getConnection();
			// A Record bound to a connection and table writes its added fields as one row on
			// create().
			Record record = new Record(conn, "T_UDS_COL_OPERATORS");
			record.addData("COLUMN_ID", column_id);
			record.addData("OPERATOR", operator);
			record.addData("CONDITION_SQL", conditionSQL);
			record.create();

		} catch (Exception e)
		{
			errMsg = "failed";
		}
		finally{
			try
			{
				// The isClosed check keeps close() from running on a connection that is already
				// closed; any error while closing is ignored so it cannot hide the method's
				// result.
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return errMsg;
	}

	// Writes an HTML form with a select of all columns straight to the response and also stores
	// the same RecordSet as the "data" attribute for any view that renders after it.
	protected void columnList(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		PrintWriter out = null;
		Connection conn = null;
		try
		{
			UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
			out = response.getWriter();
			conn = this.getConnection();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet rs = exec.find(ssqlb.getColumnsSQL());
			out.println("<form name = \"columnListForm\" method = \"post\">");
			out.println("<select name = \"column_id\">");
			Record data;
			StringBuffer sb = new StringBuffer();
			// A null or empty result still produces an empty select, because the form and select
			// tags are printed outside this check.
			if (rs != null && rs.size() > 0)
			{
				for (int i = 0; i < rs.size(); i++)
				{
					data = rs.get(i);
					// Both the option value and its visible text pass through escapeAttribute, so
					// ids or names with quotes or angle brackets cannot break the markup.
					sb.append("<option value = \"").append(
							HTMLGenerator.escapeAttribute(data.getString("COLUMN_ID", ""))).append("\">");
					sb.append(HTMLGenerator.escapeAttribute(data.getString("COLUMN_NAME", ""))).append(
							"</option>");
				}
			}
			out.println(sb.toString());
			out.println("</select>");
			out.println("</form>");
			request.setAttribute("data", rs);
		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}

	
	// Prepares the column editor: the aggregate and table menus, the column row when one is
	// requested, and an operators_str built from the column's operators in two groups, supported
	// (type 1) first and then unsupported (type 0).
	protected void defineColumn(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		Connection conn = null;
		try
		{
			conn = this.getConnection();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet amenuSet = exec.find(ssqlb.getAggregateMenuSQL());
			RecordSet tmenuSet = exec.find(ssqlb.getTableMenuSQL());
			Record dataColumn = new Record(conn, "T_UDS_COLUMN");
			// Only the presence of "type" matters here, not its value; without it the editor
			// starts from the empty Record and column_id becomes "", so the operator queries run
			// with an empty id.
			if (request.getParameter("type") != null)
			{
				dataColumn.setPrimaryKey("COLUMN_ID");
				dataColumn.addData("COLUMN_ID", request
						.getParameter("column_id"));
				dataColumn = dataColumn.findByPrimaryKey();
			}

			// findByPrimaryKey can yield null for an unknown id; falling back to an empty Record
			// lets the view and the getString call below work unchanged.
			if (dataColumn == null)
			{
				dataColumn = new Record();
			}
			request.setAttribute("data", dataColumn);

			String column_id = dataColumn.getString("COLUMN_ID", "");
			DataBaseExecutor exec1 = DataBaseExecutor.getExecutor(conn);

			RecordSet rs = exec1
					.find(ssqlb.getColumnOperatorsSQL(column_id, 1));

			StringBuffer optBuffer = new StringBuffer();
			optBuffer.append("");
			if (rs != null && rs.size() != 0)
			{
				Record rdata = null;
				for (int i = 0; i < rs.size(); i++)
				{
					rdata = rs.get(i);
					// For an operator row with OPERATOR "=" and CONDITION_SQL a = 'x' this appends
					// <emOperator operator="=",isSupported:1,condition_sql:"a =
					// @@singleQuote@@x@@singleQuote@@"></emOperator>; the quotes are swapped for
					// tokens so they cannot end the double-quoted value early.
					optBuffer.append("<emOperator operator=\"")
					.append(rdata.getString("OPERATOR", ""))
					.append(
							"\",isSupported:1,condition_sql:\""
									+ rdata.getString("CONDITION_SQL", "")
											.replaceAll("\"", "@@quote@@")
											.replaceAll("'", "@@singleQuote@@")
									+ "\"></emOperator>");
				}
			}
			rs = exec1.find(ssqlb.getColumnOperatorsSQL(column_id, 0));
			if (rs != null && rs.size() != 0)
			{
				Record rdata = null;
				String operator;
				for (int i = 0; i < rs.size(); i++)
				{
					rdata = rs.get(i);
					operator = rdata.getString("OPERATOR", "");
					// Comparing the upper-cased name means "in", "NotIn" and "NOTIN" all get the
					// extra isInArray: 1 flag; any other unsupported operator gets the plain form.
					if (operator.toUpperCase().equals("IN")
							|| operator.toUpperCase().equals("NOTIN"))
					{
						optBuffer.append("<emOperator operator=\"")
						.append(rdata.getString("OPERATOR", ""))
						.append(
								"\",isSupported:0,condition_sql:\""
										+ rdata.getString("CONDITION_SQL", "")
												.replaceAll("\"",
														"@@quote@@").replaceAll(
														"'", "@@singleQuote@@")
										+ "\",isInArray: 1></emOperator>");
					} else
					{
						optBuffer.append("<emOperator operator=\"")
						.append(rdata.getString("OPERATOR", ""))
						.append(
								"\",isSupported:0,condition_sql:\""
										+ rdata.getString("CONDITION_SQL", "")
												.replaceAll("\"",
														"@@quote@@").replaceAll(
														"'", "@@singleQuote@@")
										+ "\"></emOperator>");
					}
				}
			}
			request.setAttribute("operators_str", optBuffer.toString());
			request.setAttribute("AggregateMenu", amenuSet);
			request.setAttribute("TableMenu", tmenuSet);

		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	
	// Common searches and user searches share one editor preparation, defineSearch.
	protected void defineCommonSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		defineSearch(request, response);
	}
	
	// Prepares the template editor: GroupColumns maps every column of the group from COLUMN_ID to
	// COLUMN_NAME, and for an existing template the condition (2) and result (1) column sets are
	// added as request attributes.
	protected void defineTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		try
		{
			Record record = null;
			conn = this.getConnection();

			

			String group_id = request.getParameter("group_id");
			String template_id = request.getParameter("template_id");
			RecordSet dmGroupColumns = getGroupColumnList(conn, group_id);

			// LinkedHashMap keeps the query's row order for the view; a repeated COLUMN_ID keeps
			// its first position but takes the later name.
			Map groupColumns = new LinkedHashMap();
			for (int i = 0; i < dmGroupColumns.size(); i++)
			{
				record = dmGroupColumns.get(i);
				groupColumns.put(record.getString("COLUMN_ID", ""), record
						.getString("COLUMN_NAME", ""));
			}
			Record dataTemplate = new Record();
			// The template's column lists go through getColAndTemplateRelDataMsg, which opens its
			// own connection and returns null on any error, so these attributes may be null.
			if (template_id != null && !"".equals(template_id)){
				UDSManager udsm = new UDSManager();
				dataTemplate = udsm.getTemplateData(template_id);
				request.setAttribute("ConditionColumns", getColAndTemplateRelDataMsg(group_id, template_id, null, 2));
				request.setAttribute("ResultColumns", getColAndTemplateRelDataMsg(group_id, template_id, null, 1));
			}
			if (dataTemplate == null)
			{
				dataTemplate = new Record();
			}
			// GROUP_ID is always taken from the request, so a new template and a loaded one both
			// carry the group the editor was opened for.
			dataTemplate.addData("GROUP_ID", group_id);
			request.setAttribute("templateData", dataTemplate);
			request.setAttribute("GroupColumns", groupColumns);

		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	protected void defineUserSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		defineSearch(request, response);
	}

	// Loads the template's result and condition columns as ordered id-to-name maps, the template
	// row, the search row (or an empty one for a new search) and the operator map, all as request
	// attributes.
	private void defineSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		Record data;
		try
		{
			conn = this.getConnection();

			

			String template_id = request.getParameter("template_id");
			String search_id = request.getParameter("search_id");

			// Result columns of the template
			RecordSet dmtemplateResultColumns = getTemplateColumnList(conn,
					template_id, 1);
			Map searchResultColumns = new LinkedHashMap();
			for (int i = 0; i < dmtemplateResultColumns.size(); i++)
			{
				data = dmtemplateResultColumns.get(i);
				searchResultColumns.put(data.getString("COLUMN_ID", ""), data
						.getString("COLUMN_NAME", ""));
			}
			// Condition columns of the template
			RecordSet dmtemplateConditionColumns = getTemplateColumnList(conn,
					template_id, 2);
			Map searchConditionColumns = new LinkedHashMap();
			for (int i = 0; i < dmtemplateConditionColumns.size(); i++)
			{
				data = dmtemplateConditionColumns.get(i);
				searchConditionColumns.put(data.getString("COLUMN_ID", ""),
						data.getString("COLUMN_NAME", ""));
			}

			// Template data
			Record dataTemplate = new Record(conn, "T_UDS_TEMPLATE");
			dataTemplate.setPrimaryKey("TEMPLATE_ID");
			dataTemplate.addData("TEMPLATE_ID", template_id);
			// This lookup runs even when template_id is absent, and its result is passed to the
			// view as it comes back, including null.
			dataTemplate = dataTemplate.findByPrimaryKey(null);
			Record dataSearch = new Record(conn, "T_UDS_SEARCH");
			if (search_id != null && !"".equals(search_id))
			{
				dataSearch.setPrimaryKey("SEARCH_ID");
				dataSearch.addData("SEARCH_ID", search_id);
				dataSearch = dataSearch.findByPrimaryKey(null);
			}
			if (dataSearch == null){
				dataSearch = new Record();
			}
			// TEMPLATE_ID is written onto the search record after the lookup, so the request's
			// template id replaces any stored value in what the view receives.
			dataSearch.addData("TEMPLATE_ID", template_id);
			request.setAttribute("dataSearch", dataSearch);
			request.setAttribute("dataTemplate", dataTemplate);
			request.setAttribute("searchResultColumns", searchResultColumns);
			request.setAttribute("searchConditionColumns",
					searchConditionColumns);
			request.setAttribute("Operators", UDSManager.getOperatorMap());
		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}

	// Runs a saved search by id; when getSearchSQL(false) yields an empty string it asks again
	// with true, and whichever SQL it gets is run through search().
	protected void doSearchById(HttpServletRequest request,
			HttpServletResponse response)throws Exception
	{
		
		String search_id = request.getParameter("search_id");
		UserDefinedSearch uds = new CommonSearch( search_id, new DefaultUDSAdapter() ) ;
		
		String sql = uds.getSearchSQL(false);
		if ("".equals(sql))
		{
			sql = uds.getSearchSQL(true);
		}
		this.search(request, uds, sql);
	}
	
	// Builds the search from request parameters through UDSManager and runs it with
	// getSearchSQL(true); showSearchResult below does the same.
	protected void doSearchByXml(HttpServletRequest request,
			HttpServletResponse response)throws Exception
	{
			
		UserDefinedSearch uds = new UDSManager().getCommonSearchInstance(request);
		this.search(request, uds, uds.getSearchSQL(true));
	}

	/**
	 * 执行检索SQL,输出recordSet,pagingInfo,resultColumnSet
	 */
	private void search(HttpServletRequest request, UserDefinedSearch uds,
			String sql) throws Exception
	{
		// The connection comes from the search object, not from getConnection(), so results are
		// read from the search's own data source; there is no catch, so query errors reach the
		// caller after the finally closes it.
		Connection conn = null;
		try
		{
			conn = uds.getSearchConnection();
			// The pattern matches any name unless it contains "result" or starts with "LTPAToken";
			// how PagingInfo applies it to the request is decided inside PagingInfo.
			PagingInfo pagingInfo = new PagingInfo(request, 10,
					"^(?!.*(result)|(LTPAToken)).*$");
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql, pagingInfo);
			request.setAttribute("recordSet", recordSet);
			request.setAttribute("pagingInfo", pagingInfo);
			request.setAttribute("resultColumnSet", uds.getResultColumnSet());
			request.setAttribute("search_id", uds.getSearchId());
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	// The three delete handlers pass the request's id to deleteRecordByPrimaryKey, which removes
	// only the row with that key and no related rows.
	protected void deleteGroup(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String group_id = request.getParameter("group_id");

		this.deleteRecordByPrimaryKey("T_UDS_GROUP", "GROUP_ID", group_id);
	}

	
	protected void deleteColumn(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String column_id = request.getParameter("column_id");
		this.deleteRecordByPrimaryKey("T_UDS_COLUMN", "COLUMN_ID", column_id);
	}
	
	protected void deleteTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String template_id = request.getParameter("template_id");
		this.deleteRecordByPrimaryKey("T_UDS_TEMPLATE", "TEMPLATE_ID",
				template_id);
	}

	// Looks the key up first and calls remove() only when at least one row matches, so deleting an
	// id that does not exist does nothing and raises no error.
	private void deleteRecordByPrimaryKey(String table, String pk, String value)
			throws Exception
	{
		Connection conn = null;
		try
		{
			
			Record data;
			conn = getConnection();

			data = new Record(conn, table);
			data.setPrimaryKey(pk);
			data.addData(pk, value);
			RecordSet rs = data.find();
			if (rs != null && rs.size() > 0)
			{
				data.remove();
			}

		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}

	// With a non-null JNDI name the connection is switched to manual commit and READ_COMMITTED;
	// with null it is returned as the provider gives it, and any failure is wrapped in
	// DBException.
	private Connection getConnection(String jndi) throws DBException
	{
		Connection conn = null;
		try
		{
			conn = DBConnectionProvider.getConnection(jndi);
			if (jndi != null)
			{
				conn.setAutoCommit(false);
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}
		} catch (Exception e)
		{
			
			throw new DBException(e);
		}
		return conn;

	}
	
	// Every handler connection comes from the JNDI name in Config; any failure, including a
	// missing data source, surfaces as DBException.
	protected Connection getConnection() throws DBException
	{
		Connection conn = null;
		try
		{
			conn = DBConnectionProvider.getConnection(Config.getInstance().getDataSourceJndi());
		} catch (Exception e)
		{
			
			throw new DBException(e);
		}
		return conn;

	}

	// Builds a JSON array of the column's operators; with no rows it returns "[]", and on any
	// exception it returns "{}", so callers see an object rather than an array when the query
	// fails.
	public String getColumnOperatorJson (String column_id)
	{
		
		Connection conn = null;
		try
		{
			conn = getConnection();
			Record data= new Record ( conn , "T_UDS_COL_OPERATORS") ;
			data.addData("COLUMN_ID",column_id);
			RecordSet dataMsg = data.find(null) ;
			StringBuffer sb = new StringBuffer() ;
			sb.append("[");
			if(dataMsg!=null && dataMsg.size()>0)
			{
				for(int i = 0 ; i < dataMsg.size() ; i ++)
				{
					sb.append("{");
					data = dataMsg.get(i);
					sb.append("\"column_id\":\"").append(data.getString("COLUMN_ID","")).append("\",");
					sb.append("\"operator\":\"").append(data.getString("OPERATOR","")).append("\",");
					// The replacement strings put a backslash before each quote, so a condition of
					// name = 'O"K' becomes name = \'O\"K\' inside the JSON string.
					sb.append("\"condition\":\"").append( data.getString("CONDITION_SQL","").replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"")).append("\"");
					sb.append("},");
				}
				sb.setLength(sb.length()-1);// drop the trailing comma
			}
			sb.append("]");
			return sb.toString() ;
		}
		catch(Exception e)
		{
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return "{}" ;
	}
	
	// Uses the caller's connection and does not close it.
	private RecordSet getGroupColumnList(Connection conn, String groupId)
			throws SQLException, DBException
	{
		
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		DataBaseExecutor exec = DataBaseExecutor
				.getExecutor(conn);
		return exec.find(ssqlb.getGroupColumnsSQL(groupId));
	}

	// Returns the COLUMN_JSON of the first column matching whichever of id and key are non-empty;
	// with no match or on any error it returns "".
	protected String getSingleGroupColumnJson (String columId, String columnKey)
	{
		Connection conn = null;
		try
		{
			
			conn = this.getConnection();
			
			Record dataColumn= new Record(conn , "T_UDS_COLUMN");
			dataColumn.setPrimaryKey("COLUMN_ID");
			if(columId!=null&&!"".equals(columId))
			{
				dataColumn.addData("COLUMN_ID",columId);
			}
			if(columnKey!=null&&!"".equals(columnKey))
			{
				dataColumn.addData("COLUMN_KEY",columnKey);
			}
			RecordSet datamsg = dataColumn.find() ;
			if ( datamsg == null || datamsg.size() == 0 )
			{
				return "";
			}
			
			return datamsg.get(0).getString("COLUMN_JSON","");
		}
		catch(Exception e)
		{
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return "" ;
	}
	
	// Returns the COLUMN_JSON values joined by commas with no surrounding brackets: first the
	// group's columns, and only if there are none it retries with group_id used as a template id,
	// reference type 2; on error it returns whatever was joined so far.
	protected String getTableColumnsJson (String group_id, String table)
	{
		
		StringBuffer sb = new StringBuffer();
		Connection conn = null;
		try
		{
			conn = getConnection();
			RecordSet rs = null;
			rs = this.getColAndTemplateRelDataMsg(group_id,"",table,1);
			if(rs==null||rs.size()==0)
			{
				rs = this.getColAndTemplateRelDataMsg("",group_id,table,2);
			}
			if(rs!=null&&rs.size()!=0){
			
			for(int i = 0 ; i < rs.size() ; i ++){
				if(0!=i){
					sb.append(",");
				}
				sb.append(rs.get(i).getString("COLUMN_JSON",""));
			}
			}
		}catch(Exception e)
		{
			
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return sb.toString();
	}
	
	// Runs the SQL stored in the column's COLUMN_SQL and turns each row's ID and TEXT into
	// {"id":..,"text":..}; two rows give [{"id":"1","text":"A"},{"id":"2","text":"B"}].
	protected String getColumnValusJson (String columId, String columnType)
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			Record dataColumn= new Record(conn , "T_UDS_COLUMN");
			dataColumn.setPrimaryKey("COLUMN_ID");
			dataColumn.addData("COLUMN_ID",columId);
			dataColumn = dataColumn.findByPrimaryKey();
			String sql = dataColumn.getString("COLUMN_SQL","");
			// An empty COLUMN_SQL or a null result gives "[]", while any exception, such as a
			// failed lookup or query, gives "" after the catch.
			if("".equals(sql))return "[]";
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql);
			if(recordSet == null)return "[]";
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			Record data= null ;
			for(int i = 0 ; i <recordSet.size();i++)
			{
				if(i!=0)
				{
					sb.append(",");
				}
				data = recordSet.get(i);
				sb.append("{\"id\":\"").append(data.getString("ID","")).append("\",");
				sb.append("\"text\":\"").append(data.getString("TEXT","")).append("\"}");
			}
			sb.append("]");
			return sb.toString();
		}catch(Exception e)
		{
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return "" ;
	}
	// Lists the template's columns of one reference type, 1 for result columns and 2 for condition
	// columns, as in defineSearch; the caller closes the connection.
	private RecordSet getTemplateColumnList(Connection conn, String templateId,
			int iRefType) throws SQLException, DBException
	{
		
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		DataBaseExecutor exec = DataBaseExecutor
				.getExecutor(conn);
		return exec.find(ssqlb
				.getTemplateColumnsSQL(templateId, iRefType));
	}

	private RecordSet getTableColumnList(Connection conn, String table)
			throws SQLException, DBException
	{
		
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		DataBaseExecutor exec = DataBaseExecutor
				.getExecutor(conn);
		return exec.find(ssqlb.getTableColumnsSQL(table));
	}

	// Joins each table column's COLUMN_JSON with commas; a column with none gets a generated
	// literal, so column NAME with id C1 in table T_X yields {COLUMN_ID : 'C1',COLUMN_NAME :
	// 'NAME',XTYPE : 'string',SQL_COLUMN_NAME: 'T_X.NAME'}.
	private String getTableColumnJson(Connection conn, String table)
			throws SQLException, DBException
	{
		RecordSet dmTableColumns = this.getTableColumnList(conn,
				table);
		StringBuilder sb = new StringBuilder();
		if (dmTableColumns != null && dmTableColumns.size() > 0)
		{
			Record data;
			String value = "";
			
			for (int i = 0; i < dmTableColumns.size(); i++)
			{
				data = dmTableColumns.get(i);
				value = data.getString("COLUMN_JSON", "");
				if (value == null || "".equals(value))
				{
					value = "{COLUMN_ID : '" + data.getString("COLUMN_ID", "")
							+ "',";
					value += "COLUMN_NAME : '"
							+ data.getString("COLUMN_NAME", "") + "',";
					value += "XTYPE : '" + "string" + "',";
					value += "SQL_COLUMN_NAME: '"
							+ table + "."
							+ data.getString("COLUMN_NAME", "") + "'}";
				}
				if (i != 0)
					sb.append(",");
				sb.append(value);

			}
		}
		return sb.toString();
	}

	// Opens and closes its own connection around the overload below and turns any checked failure
	// into a RuntimeException, so callers need not declare it.
	protected RecordSet getOperatorList()
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			return this.getOperatorList(conn);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}

	}
	
	protected RecordSet getOperatorList(Connection conn)
			throws SQLException, DBException
	{
		
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		DataBaseExecutor exec = DataBaseExecutor
				.getExecutor(conn);
		return exec.find(ssqlb.getOperatorsSQL());
	}
	
	// Looks up groups filtered by the request's "name"; errors are swallowed, so on failure the
	// "data" attribute is simply not set.
	protected void groupList(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		String name = request.getParameter("name");
		Connection conn = null;
		try
		{
			conn = this.getConnection();
			DataBaseExecutor exec = DataBaseExecutor
					.getExecutor(conn);
			RecordSet rs = exec.find(ssqlb.getGroupListSQL(name));

			request.setAttribute("data", rs);
		} catch (Exception e)
		{
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	// A non-empty template_id selects the template's columns of ref_type; otherwise every column
	// of the group is returned and ref_type is ignored. Any error returns null.
	private RecordSet getColAndTemplateRelDataMsg(String group_id,
			String template_id, String cols, int ref_type)
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			if (template_id != null && !"".equals(template_id))
			{
				return this.getTemplateColumnList(conn, template_id, ref_type);
			}
			return this.getGroupColumnList(conn, group_id);
		} catch (Exception e)
		{
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return null ;
	}

	// Deletes the one operator row keyed by both COLUMN_ID and OPERATOR and reports "success" or
	// "failed" instead of throwing.
	public String removeOperator4Column(String column_id, String operator)
	{
		String errMsg = "success";
		Connection conn = null;
		try
		{
			conn = this.getConnection();
			Record data = new Record(conn, "T_UDS_COL_OPERATORS");
			data.addData("COLUMN_ID", column_id);
			data.addData("OPERATOR", operator);
			data.setPrimaryKey(new String[] {"COLUMN_ID", "OPERATOR"});
			data.remove();
		} catch (Exception e)
		{
			errMsg = "failed";
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
		return errMsg;
	}

	protected void saveGroupBasicInfo(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// Request Map
		Connection conn = null;
		Record data = null;
		RequestKit requestKit = null;
		try
		{
			conn = this.getConnection();
			
			requestKit = new RequestKit(request);
			// Only parameters prefixed "G_" are copied, so other request fields cannot reach the
			// group row; store() then creates or updates by GROUP_ID and the returned record
			// becomes "data".
			Map map = requestKit.getParamValuesWithPrefix("G_", false);
			data = new Record(conn, "T_UDS_GROUP");
			data.addData(map);

			data.addPrimaryKey("GROUP_ID");
			data = data.store();
			request.setAttribute("data", data);
		} catch (DBException e)
		{
			throw e;
		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Save Column Info
	 */
	protected void saveColumnRetJson(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// Request Map
		UDSManager udsm = new UDSManager();
		Record data = null;
		Connection conn = null;
		try
		{
			conn = this.getConnection();
			RequestKit requestKit = null;
			requestKit = new RequestKit(request);
			// Column fields arrive with prefix "C_"; an empty COLUMN_ID marks a new column, which
			// gets a fresh UUID on both the Column and the record before anything is stored or
			// serialized.
			Map map = requestKit.getParamValuesWithPrefix("C_", false);
			data = new Record(conn, "T_UDS_COLUMN");
			data.addData(map);
			Column column =  udsm.data2Column(data, true);
			boolean bNew = "".equals(column.getColumnId());
			if(bNew){
				String column_id = UUIDGenerator.getUUID(); 
				column.setColumnId(column_id);
				data.addData("COLUMN_ID", column_id);
			}
			data.addPrimaryKey("COLUMN_ID");

			data.addData("COLUMN_JSON", column.getColumnJson());
			if(bNew)
			{
				// A new column is also linked to its group through a T_UDS_GROUP_COLS row; an
				// existing column is only updated and its group link is left unchanged.
				data.create() ;
				Record dataRef= new Record(conn , "T_UDS_GROUP_COLS");
				dataRef.addPrimaryKey("UUID");
				dataRef.addData("GROUP_ID",data.getString("GROUP_ID",""));
				dataRef.addData("COLUMN_ID",data.getString("COLUMN_ID",""));
				dataRef.create();
			}else
			{
				data.update() ;
			}
			// The reply is a script for the parent frame: the column JSON is escaped into a
			// JavaScript string and handed to parent.updateColumnInfo after unescape.
			PrintWriter out = response.getWriter();
			out.println("<script language=\"javascript\">");
			out.append("var s = \"")
			.append(JavaScriptEscape.escape(column.toJsonString(false)))
					.println("\";");
			out.append("parent.updateColumnInfo(unescape(s));");
			out.println("</script>");
		} catch (DBException e)
		{
			throw e;
		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	protected void saveTemplateRetId(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		// Request Map
		Record data = null;
		Connection conn = null;
		try
		{
			
			conn = this.getConnection();
			RequestKit requestKit = new RequestKit(request);
			// Template fields come from "T_"-prefixed parameters; store() runs first because the
			// relation rows read TEMPLATE_ID and GROUP_ID from the record it returns.
			Map map = requestKit.getParamValuesWithPrefix("T_", false);
			data = new Record(conn, "T_UDS_TEMPLATE");
			data.addData(map);
			data.addPrimaryKey("TEMPLATE_ID");
			data = data.store();
			String templateId = data.getString("TEMPLATE_ID", "");
			this.saveColumnAndTemplateRelations(conn, data, request);
			// Drop the cached template data
			UDSManager udsm = new UDSManager();
			// The cached template data is removed only after both the template row and its column
			// relations are written, so the next read loads the new state.
			udsm.removeTemplateData(templateId);
		} catch (DBException e)
		{
			throw e;
		} catch (Exception e)
		{
			throw e;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}

	// Rewrites the template's column links in two passes, condition columns (REF_TYPE 2) from
	// columnConditionIDs and result columns (REF_TYPE 1) from columnGroupIDs; each pass runs the
	// builder's delete SQL for that type before inserting the new links.
	private void saveColumnAndTemplateRelations(Connection conn, Record data,
			HttpServletRequest request) throws DBException, SQLException
	{	
		UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
		DataBaseExecutor exec = DataBaseExecutor
				.getExecutor(conn);
		String[] strArr = request.getParameterValues("columnConditionIDs");
		// Only the first value of the parameter is used, and a missing parameter becomes "".
		String strIds = (strArr == null || strArr[0]==null?"":strArr[0].toString());
		exec.execute(ssqlb.getDelColAndTemplateRelSQL(data
					.getString("GROUP_ID", ""), data.getString("TEMPLATE_ID",
					""), strIds, 2));
		// The id list uses "||" as its separator and must start with it: "||a||b||" loses its
		// leading and trailing separators to give "a||b" and then ids a and b, while "||a||b"
		// gives the same ids; a value that does not start with "||" inserts nothing.
		if (strArr != null && strIds != null && strIds.length() > 2
				&& strIds.startsWith("||"))
		{
			if(strIds.endsWith("||")){
				strIds = strIds.substring(2);
				strIds = strIds.substring(0,strIds.length()-2);
			}
			else strIds = strIds.substring(2);
			// split takes a regex, so each pipe is escaped to split on the literal "||".
			String[] ids = strIds.split("\\|\\|");
			Record dataRef;
			for (int i = 0; i < ids.length; i++)
			{
				dataRef = new Record(conn,
						"T_UDS_COL_TEMPLATE_REFERENCE");
				dataRef.addPrimaryKey("UUID");
				dataRef.addData("GROUP_ID", data.getString("GROUP_ID", ""));
				dataRef.addData("TEMPLATE_ID", data.getString("TEMPLATE_ID",""));
				dataRef.addData("COLUMN_ID", ids[i]);
				dataRef.addData("REF_TYPE", 2);
				dataRef.create();
			}
		}
		// Same parsing as the condition pass above, applied to the result-column ids.
		String[] strArry = request.getParameterValues("columnGroupIDs");
		String strColumnIds = (strArry == null || strArry[0] == null ? "" : strArry[0]);
		exec.execute(ssqlb.getDelColAndTemplateRelSQL(data
				.getString("GROUP_ID", ""), data.getString("TEMPLATE_ID", ""),
				strColumnIds, 1));
		if (strArry != null && strColumnIds != null
				&& strColumnIds.length() > 2 && strColumnIds.startsWith("||"))
		{
			if (strColumnIds.endsWith("||"))
			{
				strColumnIds = strColumnIds.substring(2);
				strColumnIds = strColumnIds.substring(0, strColumnIds.length() - 2);
			} else
			{
				strColumnIds = strColumnIds.substring(2);
			}
			String[] idArry = strColumnIds.split("\\|\\|");
			Record dataRef;
			for (int i = 0; i < idArry.length; i++)
			{
				dataRef = new Record(conn,
						"T_UDS_COL_TEMPLATE_REFERENCE");
				dataRef.addPrimaryKey("UUID");
				dataRef.addData("GROUP_ID", data.getString("GROUP_ID", ""));
				dataRef.addData("TEMPLATE_ID", data.getString("TEMPLATE_ID", ""));
				dataRef.addData("COLUMN_ID", idArry[i]);
				dataRef.addData("REF_TYPE", 1);
				dataRef.create();
			}
		}
	}

	// Flattens the searches of every common-search group into one RecordSet, renaming each so
	// group Sales and search Monthly show as Sales-Monthly; this runs one extra query per group on
	// the same connection.
	protected void showCommonSearchList(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		Record data;
		try
		{
			
			UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
			conn = this.getConnection();
			DataBaseExecutor exec = DataBaseExecutor
					.getExecutor(conn);
			RecordSet dmGroups = exec.find(ssqlb.getCSGroupList());
			RecordSet dmGroupsArray = new RecordSet();
			for (int i = 0; i < dmGroups.size(); i++)
			{
				data = dmGroups.get(i);
				String group_name = "";
				String groupId = "";
				group_name = data.getString("GROUP_NAME", "");
				groupId = data.getString("GROUP_ID", "");
				dmGroups.set(i, data);

				String search_name = "";

				
				Record myrecord;
				RecordSet groupSearch = exec.find(ssqlb
						.getCSSearchListById(groupId));

				for (int j = 0; j < groupSearch.size(); j++)
				{
					myrecord = groupSearch.get(j);
					search_name = myrecord.getString("SEARCH_NAME", "");
					myrecord.addData("SEARCH_NAME", group_name + "-" + search_name);
					dmGroupsArray.add(myrecord);
				}

			}

			request.setAttribute("data", dmGroupsArray);
		}  catch (Exception e)
		{
			throw e		;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}

	// An unknown or missing group_id yields an empty Record, so the view always gets a non-null
	// "data".
	protected void showGroupBasicInfo(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		
		Connection conn = null;
		try
		{
			
			conn = this.getConnection();
			String group_id = request.getParameter("group_id");
			Record data;
			data = new Record(conn, "T_UDS_GROUP");
			data.setPrimaryKey("GROUP_ID");
			data.addData("GROUP_ID", group_id);
			data = data.findByPrimaryKey();
			if (data == null)
			{
				data = new Record();
			}
			request.setAttribute("data", data);
		}catch  (Exception e){
			throw e ;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}

	protected void showSearchResult(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		
		UDSManager udsm = new UDSManager();
		UserDefinedSearch uds = udsm.getCommonSearchInstance(request);
		this.search(request, uds, uds.getSearchSQL(true));
	}
	// The adapter's tag is bound as a query value only when it is non-empty; otherwise the list
	// SQL built for that tag runs with no bound values.
	protected void showUserSearchList(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		try
		{
			conn = this.getConnection();
			String tag = new DefaultUDSAdapter().getSearchTag();
			List values = new ArrayList();
			if (tag != null && !"".equals(tag))
			{
				values.add(tag);
			}
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			request.setAttribute("data", exec.find(UDSFactory.getUDSSQLBuilder()
					.getUserSearchListSQL(tag), values, null));
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}


	// getSearchSQL(true) is called before save() and its returned SQL is not used here; a save()
	// that returns false becomes an exception, and search_id is set only after a successful save.
	protected void saveSearch(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		
		UDSManager udsm = new UDSManager();
		UserDefinedSearch uds = udsm.getCommonSearchInstance(request);
		uds.getSearchSQL(true);
		if (!uds.save())
		{
			throw new Exception("查询未保存");
		}
		request.setAttribute("search_id", uds.getSearchId());
	}	
	
	// Lists the templates of the requested group as "data".
	protected void templateList4MC(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Connection conn = null;
		try
		{
			conn = this.getConnection();

			String group_id = request.getParameter("group_id");
			
			DataBaseExecutor exec = DataBaseExecutor
					.getExecutor(conn);
			UDSSQLBuilder ssqlb = UDSFactory.getUDSSQLBuilder();
			RecordSet dmGroupTemplates = exec.find(ssqlb
					.getGroupTemplatesSQL(group_id));
			request.setAttribute("data", dmGroupTemplates);
		} catch (Exception e)
		{
			throw e ;
		}
		finally{
			try
			{
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			} catch (Exception e)
			{
			}
		}
	}
	
}
