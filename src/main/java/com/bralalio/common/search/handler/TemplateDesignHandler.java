/*
 * Serves the pages and AJAX calls of a query-template designer. Each public request method opens
 * its own connection from the configured JNDI data source and reads input through the RequestKit
 * object stored as a request attribute. It then queries or writes TBL_UDS_* rows through
 * TemplateSQLBuilder, EntitySQLBuilder or a Record bound to a table, and leaves results on the
 * request as attributes for the view. The String-returning methods turn errors into an "error:"
 * reply instead of throwing. Template generation reads result columns, referenced entities and
 * entity relations to assemble SELECT, FROM and WHERE text with Oracle-style (+) outer-join
 * markers, then writes them back onto the template row.
 */
package com.bralalio.common.search.handler;

import com.bralalio.common.search.util.ComparisonOperator;
import com.bralalio.common.search.util.Config;
import com.bralalio.common.search.util.EntitySQLBuilder;
import com.bralalio.common.search.util.JoinType;
import com.bralalio.common.search.util.TemplateSQLBuilder;
import com.bralalio.core.base.HandlerBase;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.util.UUIDGenerator;
import com.bralalio.core.web.RequestKit;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has no instance fields, so nothing is shared between calls. Most methods open and close their
 * own connection. getTemplateRefColumnList and getTemplateColumnOperatorCondition use a connection
 * supplied by the caller and leave closing it to that caller.
 */
public class TemplateDesignHandler extends HandlerBase
{
    /**
     * Every connection this class opens comes from here, so the data source is the one named by
     * the JNDI name in the Config singleton. Whoever calls this owns the connection and must close
     * it, which each caller does in its finally block.
     */
    protected Connection getConnection() throws SQLException
    {
        return DBConnectionProvider.getConnection(Config.getInstance().getDataSourceJndi());
    }
    /**
     * 获得查询模板列表
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void templateList(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	Connection conn = null;
    	try {
    		conn = getConnection();

    		// The PagingInfo is built from the request with a page size of 10 and the given
    		// pattern. It is passed to exec.find together with the list SQL and also exposed to
    		// the view.
    		PagingInfo pagingInfo = new PagingInfo(request, 10, "^(?!.*(result)|(LTPAToken)).*$");
    		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
    		String sql = builder.getTemplateListSQL();
    		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
    		RecordSet recordSet = exec.find(sql, pagingInfo);
    		request.setAttribute("recordSet", recordSet);
    		request.setAttribute("pagingInfo", pagingInfo);
    

        } catch (Exception e) {
            // The catch rethrows the exception unchanged, so the try exists only for the finally
            // block that closes the connection.
            throw e;
        } finally {
            // Errors while closing are swallowed so they cannot replace the exception or result of
            // the main block; the same pattern closes every method that opens a connection.
            try {
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * 获得查询模板基本信息
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void templateBasicInfo(HttpServletRequest request, HttpServletResponse response)throws Exception
    {
    	
    	Connection conn = null;
    	try {
    		RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
    		String template_id = requestKit.getParameter("template_id", "");
    		Record dataTemplate = null;
    		
    		// An empty template_id skips the database entirely and leaves conn null, so the view
    		// receives a null "record".
    		if(!("".equals(template_id))){
    		 conn = getConnection();
    		 dataTemplate = new Record(conn, "TBL_UDS_TEMPLATE");
    		dataTemplate.setPrimaryKey("TEMPLATE_ID");
    		dataTemplate.addData("TEMPLATE_ID",template_id);
    		// The probe record is replaced by the lookup result, so the view sees exactly what
    		// findByPrimaryKey returns for this id.
    		dataTemplate = dataTemplate.findByPrimaryKey();
    		}
    		
    		request.setAttribute("record", dataTemplate);
    	
        } catch (Exception e) {
            throw e;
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
     * 修改或保存查询模板基本信息
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void saveTemplateBasicInfo(HttpServletRequest request, HttpServletResponse response)throws Exception
    {
    	Connection conn = null;
    	try
    	{
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			// Only request parameters carrying the T_ prefix are gathered into the record, which
			// keeps them apart from the other form fields.
			Record record = requestKit.getRecordWithPrefix("T_");
			conn = getConnection();
			record.setConnection(conn);
			record.setEntityName("TBL_UDS_TEMPLATE");
			record.setPrimaryKey("TEMPLATE_ID");
			// The value returned by store() replaces the posted record, and that returned record
			// is what the view receives.
			record = record.store();
			request.setAttribute("record", record);
		
        } catch (Exception e) {
            throw e;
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
     * 删除查询模板
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void deleteTemplate(HttpServletRequest request, HttpServletResponse response)throws Exception
    {
    	// Read straight from the servlet request rather than through RequestKit, so there is no
    	// empty-string default here.
    	String template_id=request.getParameter("template_id");
    	Connection conn = null;
    	
    	try {
    		conn = getConnection();
    		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
    		// The builder produces the DELETE text from the table, key column and id. Only the
    		// TBL_UDS_TEMPLATE row is targeted by this statement.
    		String sql = builder.getDeleteRecordByPrimaryKeySQL("TBL_UDS_TEMPLATE","TEMPLATE_ID",template_id);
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
     * 获得实体引用列表
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void templateReferenceEntity(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
    	Connection conn = null;
    	try{
    		RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
    		String template_id = requestKit.getParameter("template_id", "");
    		// With no template_id nothing is loaded and conn stays null, so the finally block has
    		// nothing to close.
    		if(!("".equals(template_id))){
    			conn=getConnection();
    			prepare4TemplateEntityRef(request, template_id, conn);
    		}
    		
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
     * 保存查询模板实体引用
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void saveTemplateEntityRef(HttpServletRequest request, HttpServletResponse response) throws SQLException
    {
    	Connection conn = null;
    	try {
    		RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
    		// Reference rows are posted with the TER_ prefix and keyed by UUID, unlike templates,
    		// which are keyed by TEMPLATE_ID.
    		Record record = requestKit.getRecordWithPrefix("TER_");
    		conn = getConnection();
    		record.setConnection(conn);
    		record.setEntityName("TBL_UDS_TEMPLATE_ENTITY");
    		record.setPrimaryKey("UUID");
    		record = record.store();
    		request.setAttribute("record", record);
    		
    		// Reuses the still-open connection, before finally closes it, to reload the entity
    		// lists for the TEMPLATE_ID of the stored record. This lets the page shown after
    		// saving list the new reference.
    		prepare4TemplateEntityRef(request, record.getString("TEMPLATE_ID", ""), conn);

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
     * 删除查询模板中的实体引用
     * @param request
     * @param response
     * @throws SQLException 
     */
    public void deleteTemplateEntityRef(HttpServletRequest request, HttpServletResponse response) throws SQLException
    {
    	// refid is the UUID key of the TBL_UDS_TEMPLATE_ENTITY row to delete.
    	String refid= request.getParameter("refid");
    	Connection conn = null;

    	try {
    		conn = getConnection();
    		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
    		String sql = builder.getDeleteRecordByPrimaryKeySQL("TBL_UDS_TEMPLATE_ENTITY","UUID",refid);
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
	 * 为实体关系管理页面准备所需数据
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void templateEntityRelation(HttpServletRequest request, HttpServletResponse response) throws SQLException
	{
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			String template_id = requestKit.getParameter("template_id", "");
			
			if(!("".equals(template_id))){
				conn = getConnection();

				// The same query that prepare4TemplateEntityRef uses to list the entities
				// referenced by this template.
				RecordSet entityRefRecordSet = getReferencedEntityList(conn, template_id);

				// Uses a LinkedHashMap so the placeholder with an empty key stays first and
				// entities follow in query order. A repeated ENTITY_ID overwrites the label but
				// keeps its first position.
				Map<String, String> entity_Map = new LinkedHashMap<String, String>();

				entity_Map.put("", "请选择...");
				for (int i = 0; i < entityRefRecordSet.size(); i++) {
					Record record = entityRefRecordSet.get(i);
					// The alias wins when present. For example, a row with ENTITY_ALIAS "" and
					// ENTITY_TEXT "Customer" is labelled "Customer".
					String entityName = record.getString("ENTITY_ALIAS", "");
					if ("".equals(entityName)) {
						entityName = record.getString("ENTITY_TEXT", "");
					}
					entity_Map.put(record.getString("ENTITY_ID", ""), 
							entityName);
				}
				request.setAttribute("entity_Map", entity_Map);
			}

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
	 * AJAX保存实体关系
	 * @param request
	 * @return: String 保存结果
	 */
	public String saveEntityRelation(HttpServletRequest request) 
	{
		// Returns a status string for the AJAX caller instead of throwing. Success is
		// "success:<UUID>" and any failure is "error:<message>".
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			Record record = requestKit.getRecordWithPrefix("ER_");
    		conn = getConnection();
    		record.setConnection(conn);
    		record.setEntityName("TBL_UDS_ENTITY_RELATION");
    		record.setPrimaryKey("UUID");
    		record = record.store();

    		// Leaves TEMPLATE_ID on the request so templateEntityRelationList, if it runs later in
    		// the same request, can find the template without a parameter.
    		request.setAttribute("TEMPLATE_ID", record.getString("TEMPLATE_ID", ""));
    		// If the stored record has no UUID value, the literal text "null" is sent after
    		// "success:".
    		return "success:" + record.getString("UUID", "null");
			
		} catch (Exception e) {
			// Every exception, not only SQLException, ends up here. A message of null yields the
			// reply "error:null".
			e.printStackTrace();
			return "error:" + e.getMessage();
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
	 * AJAX方式删除实体引用关系
	 * @param relid
	 * @return
	 */
	public String deleteEntityRelation(String relid)
	 {
	 	Connection conn = null;
	 	try {
	 		// No request is involved; the relation UUID arrives as a plain argument from the
	 		// caller.
	 		conn = getConnection();
	 		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
	 		String sql = builder.getDeleteRecordByPrimaryKeySQL("TBL_UDS_ENTITY_RELATION", "UUID", relid);
	 		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
	 		exec.execute(sql);
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 		return "error:" + e.getMessage();
	 	} finally {
	 		try {
	 			if (conn != null && !conn.isClosed()) {
	 				conn.close();
	 			}
	 		} catch (Exception e) {
	 		}
	 	}
	 	
	 	// Reached only when the delete ran without an exception, because the catch has already
	 	// returned "error:".
	 	return "success";
	 }
	
	/**
	 * 为实体引用页面准备所需数据
	 * @param request
	 * @param template_id
	 * @param conn
	 * @throws SQLException 
	 */
	private void prepare4TemplateEntityRef(HttpServletRequest request, String template_id,Connection conn) throws SQLException{
		// Works on the caller's open connection and does not close it. It sets three attributes:
		// entity_id_text_Map, entity_id_table_Map and entityRefRecordSet.
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		EntitySQLBuilder entitySQLBuilder = EntitySQLBuilder.getSQLBuilder(conn);
		String sql = entitySQLBuilder.getEntityListSQL();
		RecordSet entityRecordSet = exec.find(sql);

		// Both maps are keyed by the entity UUID, giving the view display text and table name for
		// any entity id. A duplicate UUID keeps the last row's values.
		Map<String, String> entity_id_text_Map = new HashMap<String, String>();
		Map<String, String> entity_id_table_Map = new HashMap<String, String>();

		for(int i = 0; i < entityRecordSet.size(); i++) {
			Record record = entityRecordSet.get(i);
			entity_id_text_Map.put(record.getString("UUID", ""), record.getString("ENTITY_TEXT", ""));
			entity_id_table_Map.put(record.getString("UUID", ""), record.getString("TABLE_NAME", ""));
		}

		request.setAttribute("entity_id_text_Map", entity_id_text_Map);
		request.setAttribute("entity_id_table_Map", entity_id_table_Map);

		RecordSet entityRefRecordSet = getReferencedEntityList(conn, template_id);
		request.setAttribute("entityRefRecordSet", entityRefRecordSet);
	}
	/**
	 * Shared by prepare4TemplateEntityRef and templateEntityRelation so both list referenced
	 * entities with the same SQL.
	 */
	private RecordSet getReferencedEntityList(Connection conn, String template_id) throws SQLException {
		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
		String sql = builder.getTemplateReferenceEntitySQL(template_id);
		DataBaseExecutor executor = DataBaseExecutor.getExecutor(conn);
		return executor.find(sql);
	}
	/**
	 * 通过实体ID获得该实体所有列信息
	 * @param entity_id
	 */
	public String getEntityColumnInfoJson(String entity_id) throws SQLException{
		// A fresh EntityManageHandler is created on every call, with null passed as the second
		// argument of getEntityColumn.
		EntityManageHandler emh = new EntityManageHandler();
		RecordSet recordSet = emh.getEntityColumn(entity_id, null);
		// Builds a JSON array by hand: each column becomes {"col_id":"…","col_text":"…"} followed
		// by a comma.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for(int i = 0; i < recordSet.size(); i++) {
			Record record = recordSet.get(i);
			String s = record.getString("UUID", "");
				sb.append("{\"col_id\":\"").append(s).append("\",");
			s = record.getString("COL_TEXT", "");
				sb.append("\"col_text\":\"").append(s).append("\"},");
		}
		// 去掉最后一个逗号
		if (recordSet.size() > 0) {
			// Overwrites the final comma with a space rather than removing it. Two rows give
			// [{…},{…} ], which is still a valid array because whitespace is allowed there. With
			// no rows the check skips this step and the result is "[]".
			sb.setCharAt(sb.length() - 1, ' ');
		}
		sb.append("]");

		return sb.toString();
	}
	
	/**
	 * 获得实体关系页面所需数据
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws SQLException
	 */
	public void templateEntityRelationList(HttpServletRequest request,HttpServletResponse response) throws SQLException
	{
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			// Looks first for a TEMPLATE_ID attribute through RequestKit, such as the one set by
			// saveEntityRelation or saveTemplateRefColumnConfig. Only when that is empty does it
			// fall back to the template_id parameter.
			String template_id = (String) requestKit.getAttribute("TEMPLATE_ID", "");
			
			if ("".equals(template_id)) {
				template_id = requestKit.getParameter("template_id", "");
				
			}
			
			
    		// Unlike the other list methods, this one queries even when template_id is empty,
    		// handing the empty string to the builder.
    		conn = getConnection();
    		
    		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
    		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
    		String sql = builder.getEntityRelationListSQL(template_id);
    		RecordSet entityRelRecordSet = exec.find(sql);
    		request.setAttribute("entityRelRecordSet", entityRelRecordSet);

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
	 * 准备在查询模板选择可参考字段的列表信息
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws SQLException
	 */
	public void templateColumnList4RefEntity(HttpServletRequest request,
			HttpServletResponse response) throws SQLException {
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request
					.getAttribute("RequestKit");
			String template_id = requestKit.getParameter("template_id", "");
			conn = getConnection();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
			// The two null arguments leave the builder's extra filters unset, so only template_id
			// narrows the list.
			String sql = builder.getColumnList4RefEntitySQL(template_id,null,null);
			RecordSet columnRelRecordSet = exec.find(sql);
			request.setAttribute("columnRelRecordSet", columnRelRecordSet);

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
	 * 保存实体引用字段到查询模板
	 * @param template_id
	 * @param refcolid
	 * @param status
	 * @return
	 */
	public String saveTemplateColumnRefRetJs(String template_id, String refcolid, String status) {
		Connection conn = null;
		try {
			conn = getConnection();
			
			Record record = new Record(conn, "TBL_UDS_TEMPLATE_COLUMN");
			record.setPrimaryKey(new String[] {"TEMPLATE_ID","ENTITY_REFID","COLUMN_ID"});
			// refcolid must have the form "entityRefId:columnId". Without a colon, array[1] throws
			// ArrayIndexOutOfBoundsException, which is not a SQLException and so escapes the catch
			// below.
			String[] array = refcolid.split(":");
			
			record.addData("TEMPLATE_ID", template_id);
			record.addData("ENTITY_REFID", array[0]);
			record.addData("COLUMN_ID", array[1]);

			// A status of "00" deletes the row for this key directly, without looking it up first.
			if ("00".equals(status)) {
				record.remove();
				return "success";
			}

			// status carries two flag characters: the first for IS_CONDITION, the second for
			// IS_RESULT. A '?' leaves that flag out of the update, and status needs at least two
			// characters.
			Record recordFind = record.findByPrimaryKey();
			
			if ('?' != status.charAt(0)) {
				record.addData("IS_CONDITION", "" + status.charAt(0));
			}
			if ('?' != status.charAt(1)) {
				record.addData("IS_RESULT", "" + status.charAt(1));
			}

			// A null lookup result counts as not found, so a new row is created with a fresh
			// TCREFUUID. For example, status "1?" on a new key creates the row with IS_CONDITION=1
			// and no IS_RESULT value.
			if (recordFind == null) {
				
				record.addData("TCREFUUID", UUIDGenerator.JavaUUID());
				record.create();
			} else if (('0' == status.charAt(0) && "0".equals(recordFind.getString("IS_RESULT", "0")))
					|| ('0' == status.charAt(1) && "0".equals(recordFind.getString("IS_CONDITION", "0")))) {
				// Removes the row when one flag is being cleared while the stored other flag is
				// already "0" (a missing value counts as "0"). For example, stored IS_CONDITION=1,
				// IS_RESULT=0 with status "0?" deletes it, while "?0" on that same row falls
				// through to update.
				record.remove();
			} else {
				// Otherwise the existing row keeps its key and receives whichever flags were not
				// '?'.
				record.update();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return "error:" + e.getMessage();
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		
		return "success";
	}
	
	
	/**
	 * 查询模板引用字段配置
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException 
	 */
	public void templateRefColumnConfig(HttpServletRequest request, HttpServletResponse response) throws SQLException {

		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			String template_id = requestKit.getParameter("template_id", "");
			conn = getConnection();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
			String sql = builder.getRefColumnList4TemplateSQL(template_id,null);
			RecordSet columnRelRecordSet = exec.find(sql);
			request.setAttribute("columnRelRecordSet", columnRelRecordSet);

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
	 * 转义
	 * @param sv
	 * @return
	 */
	private String escape4json(String sv) {
		// Puts a backslash before every single and double quote, turning O'Neil into O\'Neil. The
		// quadruple backslashes are needed because both the Java literal and the replaceAll
		// replacement syntax consume one level of escaping.
		return sv.replaceAll("\'", "\\\\\'").replaceAll("\"", "\\\\\"");
	}
	private String record2json(Record record) {
		StringBuffer sb = new StringBuffer();
		// Starts the object with a dummy 'null' entry so every real field can be appended with a
		// leading comma. Field names are lower-cased and values quoted with single quotes; for
		// example, COL_CODE="A" gives {'null':'','col_code':'A'}.
		sb.append("{'null':''");
		String[] fields = record.getFields(); 
		for(int i = 0; i < fields.length; i ++) {
			sb.append(",'").append(fields[i].toLowerCase()).append("':'")
				.append(escape4json(record.getString(fields[i], ""))).append("'");
		}
		sb.append("}");

		return sb.toString();
	}
	/**
	 * 返回模板引用字段信息 
	 * @param refcolid
	 * @return
	 */
	public String getRefColumnDetail(String refcolid) {
		Connection conn = null;
		try {
			conn = getConnection();
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
			// Passes null for the template id so the builder filters by refcolid alone. Only the
			// first returned row is used.
			String sql = builder.getRefColumnList4TemplateSQL(null, refcolid);
			RecordSet columnRelRecordSet = exec.find(sql);

			// No match yields "{}", so the caller gets an empty object rather than an error.
			return (columnRelRecordSet.size() > 0) ? record2json(columnRelRecordSet.get(0)) : "{}";

		} catch (Exception e) {
			e.printStackTrace();
			return "error:" + e.getMessage();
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
	 * Looks up the operator's condition template by id, puts the column code in place of {c}, then
	 * upper-cases the whole string. For example, a template "{c} like ?" with column "name" would
	 * become "NAME LIKE ?".
	 */
	private String getPredefinedOperationSQL(String columnCode,String operator) {
		String conditionSQL = ComparisonOperator.getOperatorCodeById(operator);
		return conditionSQL.replace("{c}", columnCode).toUpperCase();
	}
	
	
	/**
	 * 保存查询模板引用字段配置
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void saveTemplateRefColumnConfig(HttpServletRequest request, HttpServletResponse response) throws SQLException {
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			// Fields come from TC_-prefixed parameters. update() is called rather than store(), so
			// the posted TCREFUUID must identify the row being edited.
			Record record = requestKit.getRecordWithPrefix("TC_");
			conn = getConnection();
			record.setConnection(conn);
			record.setEntityName("TBL_UDS_TEMPLATE_COLUMN");
			record.setPrimaryKey("TCREFUUID");
			record = record.update();

			// The operators of this column are replaced as a whole: every TBL_UDS_COL_OPERATORS
			// row with this REFCOL_ID is removed, then one row is created per selected operator.
			Record colOperatorRecord = new Record(conn, "TBL_UDS_COL_OPERATORS");

			colOperatorRecord.setPrimaryKey("REFCOL_ID");
			colOperatorRecord.addData("REFCOL_ID", record.getString("TCREFUUID", ""));
			colOperatorRecord.remove();

			// COL_OPERATOR is a comma-separated list of operator ids, so "1,3" creates two rows.
			// Empty entries are skipped, as in "1,,3" or an empty value, which yields a single
			// empty entry and creates nothing.
			String[] operators = record.getString("COL_OPERATOR", "").split(",");
			// The column code comes from its own plain parameter, not from the TC_ record, and is
			// substituted into every condition.
			String columnCode = requestKit.getParameter("COLUMN_CODE", "");
			for (int i = 0; i < operators.length; i++) {
				if(!("".equals(operators[i]))){
					// The same Record is reused on each pass: REFCOL_ID stays fixed while OPERATOR
					// and CONDITION_SQL are overwritten before each create().
					colOperatorRecord.addData("OPERATOR", operators[i]);
					String sql = getPredefinedOperationSQL(columnCode,operators[i]);
					colOperatorRecord.addData("CONDITION_SQL", sql);
					colOperatorRecord.create();
				}
			}
			// Lets templateEntityRelationList-style follow-ups find the template through the
			// request attribute.
			request.setAttribute("TEMPLATE_ID", record.getString("TEMPLATE_ID", ""));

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
	 * 生成查询模板的SELECT语句
	 * 
	 * @param exec
	 * @param builder
	 * @param templateId
	 * @return
	 * @throws SQLException
	 */
	private String generateTemplateSelectSql(DataBaseExecutor exec, TemplateSQLBuilder builder, String templateId)
			throws SQLException {
		// Each result column becomes [TABLE.]CODE[ AS ALIAS] followed by ", ". For example,
		// TABLE_NAME T, COL_CODE ID and COL_ALIAS X give "T.ID AS X, ".
		String sql = builder.getResultColumnListSQL(templateId);
		RecordSet resultColumnRecordSet = exec.find(sql);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < resultColumnRecordSet.size(); i++) {
			Record record = resultColumnRecordSet.get(i);
			String col_code = record.getString("COL_CODE","");
			String col_alias = record.getString("COL_ALIAS","");
			String table_name = record.getString("TABLE_NAME","");
			if (!"".equals(table_name))
			{
				sb.append(table_name).append(".");
			}
			if (!"".equals(col_code))
			{
				sb.append(col_code);
			}
			if (!"".equals(col_alias))
			{
				sb.append(" AS ").append(col_alias);
			}
			sb.append(", ");
		}
		
		// Trims the trailing ", " when more than two characters were written. A single row whose
		// three fields are all empty leaves ", " as the whole result.
		if (sb.length() > 2)
		{
			sb.setLength(sb.length() - 2);
		}
		return sb.toString();
	}
	
	/**
	 * 生成查询模板的FROM语句
	 * 
	 * @param exec
	 * @param builder
	 * @param templateId
	 * @return
	 * @throws SQLException
	 */
	private String generateTemplateFromSql(DataBaseExecutor exec, TemplateSQLBuilder builder, String templateId)
			throws SQLException {
		// Each referenced entity becomes TABLE_NAME optionally followed by a space and
		// TABLE_ALIAS. Entries are separated by ", " and trimmed like the SELECT list.
		String sql = builder.getTemplateReferenceEntitySQL(templateId);
		RecordSet refEntityRecordSet = exec.find(sql);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < refEntityRecordSet.size(); i++) {
			Record record = refEntityRecordSet.get(i);
			String table_name = record.getString("TABLE_NAME","");
			String table_alias = record.getString("TABLE_ALIAS","");
			if (!"".equals(table_name))
			{
				sb.append(table_name);
			}
			if (!"".equals(table_alias))
			{
				sb.append(" ").append(table_alias);
			}
			sb.append(", ");
		}
		
		if (sb.length() > 2)
		{
			sb.setLength(sb.length() - 2);
		}
		
		return sb.toString();
	}
	
	/**
	 * 生成查询模板的WHERE语句
	 * 
	 * @param exec
	 * @param builder
	 * @param templateId
	 * @return
	 * @throws SQLException
	 */
	private String generateTemplateWhereSql(DataBaseExecutor exec, TemplateSQLBuilder builder, String templateId)
			throws SQLException {
		String sql = builder.getEntityRelationListSQL(templateId);
		RecordSet entityRelRecordSet = exec.find(sql);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < entityRelRecordSet.size(); i++) {
			Record record = entityRelRecordSet.get(i);
			String master_table_name = record.getString("MASTER_TABLE_NAME","");
			String slave_table_name = record.getString("SLAVE_TABLE_NAME","");
			String master_col_code = record.getString("MASTER_COL_CODE","");
			String slave_col_code = record.getString("SLAVE_COL_CODE","");
			// JOIN_TYPE picks where the (+) marker goes: after the master column for LEFT or FULL,
			// after the slave column for RIGHT or FULL, and nowhere for other types. For example,
			// LEFT with A.ID and B.AID gives "A.ID(+) = B.AID".
			String join_type = record.getString("JOIN_TYPE","");
			//主表.字段[(+)] = 从表.字段[(+)] [AND]
			sb.append(master_table_name).append(".").append(master_col_code);
			if (join_type.equals(JoinType.JOIN_TYPE_LEFT) || join_type.equals(JoinType.JOIN_TYPE_FULL))
				sb.append("(+)");
			
			sb.append(" = ");
			
			sb.append(slave_table_name).append(".").append(slave_col_code);
			if (join_type.equals(JoinType.JOIN_TYPE_RIGHT) || join_type.equals(JoinType.JOIN_TYPE_FULL))
				sb.append("(+)");
			
			sb.append(" AND ");
		}
		
		// "AND".length() + 2 is 5, the length of the trailing " AND " that this step strips. An
		// empty relation list therefore leaves the result empty.
		if (sb.length() > "AND".length() + 2)
		{
			sb.setLength(sb.length() - "AND".length() - 2);
		}
		
		return sb.toString();
	}
	
	/**
	 * 生成查询模板的所有查询代码
	 * 
	 * @param templateId
	 * @return
	 * @throws SQLException
	 */
	private Record generateTemplateData(String templateId) throws SQLException {
		// Runs the three generators on one connection, then writes SQL_SELECT, SQL_FROM, SQL_WHERE
		// and possibly SQL_FULL onto the TBL_UDS_TEMPLATE row. It returns the record it built, not
		// a fresh read of the row.
		Connection conn = null;
		try {
			conn = getConnection();
			Record templateRecord = new Record(conn, "TBL_UDS_TEMPLATE");
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
			// 生成SELECT语句
			String selectSql = generateTemplateSelectSql(exec, builder, templateId);
			templateRecord.addData("SQL_SELECT", selectSql);
			// 生成FROM语句
			String fromSql = generateTemplateFromSql(exec, builder, templateId);
			templateRecord.addData("SQL_FROM", fromSql);
			// 生成WHERE语句
			String whereSql = generateTemplateWhereSql(exec, builder, templateId);
			templateRecord.addData("SQL_WHERE", whereSql);
			// 生成完整SQL语句
			if (!"".equals(selectSql) && !"".equals(fromSql)) {
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT ").append(selectSql);
				sb.append(" FROM ").append(fromSql);
				if (!"".equals(whereSql)) {
					sb.append(" WHERE ").append(whereSql);
				}
				templateRecord.addData("SQL_FULL", sb.toString());
			}

			// The key is set after the SQL fields so update() targets the row for templateId with
			// all four values in place.
			templateRecord.setPrimaryKey("TEMPLATE_ID");
			templateRecord.addData("TEMPLATE_ID", templateId);
			templateRecord.update();
			
			return templateRecord;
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
	 * 生成查询模板代码
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void templateGenerating(HttpServletRequest request, HttpServletResponse response) throws SQLException {
		Connection conn = null;
		try {
			RequestKit requestKit = (RequestKit) request.getAttribute("RequestKit");
			String template_id = requestKit.getParameter("template_id", "");
			String regenerate = requestKit.getParameter("regenerate", "");
			conn = getConnection();
			
			Record templateRecord = null; 
			// regenerate=true skips the lookup, forcing regeneration. Otherwise a stored non-empty
			// SQL_FULL is reused, and a missing row or empty SQL_FULL still leads to regeneration.
			if (!"true".equals(regenerate)) {
				templateRecord = new Record(conn, "TBL_UDS_TEMPLATE");
				templateRecord.setPrimaryKey("TEMPLATE_ID");
				templateRecord.addData("TEMPLATE_ID", template_id);
				templateRecord = templateRecord.findByPrimaryKey();
			}
			
			if (templateRecord == null || "".equals(templateRecord.getString("SQL_FULL", ""))) {
				// generateTemplateData opens and closes a second connection of its own while conn
				// is still open here.
				templateRecord = generateTemplateData(template_id);
			}

			request.setAttribute("templateRecord", templateRecord);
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
	 * 获得模板查询结果列表
	 * 
	 * @param conn
	 *            Connection
	 * @param templateId
	 *            String
	 * @return RecordSet
	 * @throws SQLException
	 */
	public RecordSet getTemplateRefColumnList(Connection conn,
			String templateId, int iRefType) throws SQLException 
	{
		// Uses the caller's connection and leaves it open. iRefType is handed to the builder to
		// choose which kind of referenced columns are listed.
		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
		String sql = builder.getTemplateRefColumnListSQL(templateId,iRefType);
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		return exec.find(sql);
	}
	/**
	 * 获得查询模板基本信息
	 * @param templateId
	 * @return
	 * @throws SQLException 
	 */
	public Record getTemplateCompleteInfo(String templateId) throws SQLException
	{
    	Connection conn = null;
		Record dataTemplate = null;
        try {
    		 // Same lookup as templateBasicInfo but without the empty-id check; the value returned
    		 // by findByPrimaryKey goes to the caller as is.
    		 conn = getConnection();
    		 dataTemplate = new Record(conn, "TBL_UDS_TEMPLATE");
    		 dataTemplate.setPrimaryKey("TEMPLATE_ID");
    		 dataTemplate.addData("TEMPLATE_ID",templateId);
    		 dataTemplate = dataTemplate.findByPrimaryKey();
    		 return dataTemplate;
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
	 * 获得模版中字段的比较操作符和外部条件
	 * @param conn
	 * @param templateId
	 * @return
	 * @throws SQLException
	 */
	public RecordSet getTemplateColumnOperatorCondition(Connection conn,String templateId) throws SQLException
	{
		// Uses and leaves open the caller's connection, like getTemplateRefColumnList.
		TemplateSQLBuilder builder = TemplateSQLBuilder.getSQLBuilder(conn);
		String sql = builder.getTemplateColumnOperatorConditionSQL(templateId);
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		return exec.find(sql);
	}
}
