package com.bralalio.common.search;

import com.bralalio.common.search.handler.EntityManageHandler;
import com.bralalio.common.search.handler.TemplateDesignHandler;
import com.bralalio.common.search.util.JoinType;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A search template entered through the design handlers: employees (TST_UDS_EMP) joined to their
 * departments (TST_UDS_DEPT), with EMP_NAME, SALARY and DEPT_NAME as condition and result columns.
 * The join is inner unless another JoinType is given.
 */
public final class UDSFixture {

	public final String templateId;
	public final String templateCode;
	public final String empEntity;
	public final String deptEntity;
	public final String empRef;
	public final String deptRef;
	/** column code (EMP_NAME, SALARY, DEPT_NAME, ...) to TBL_UDS_COLUMN.UUID */
	public final Map<String, String> columns = new HashMap<String, String>();
	/** column code to TBL_UDS_TEMPLATE_COLUMN.TCREFUUID */
	public final Map<String, String> refColumns = new HashMap<String, String>();

	private static boolean tables;

	/**
	 * Creates the searched tables once per run: 4 employees in 2 departments, a third department
	 * without employees and an employee without department.
	 */
	public static synchronized void tables() throws Exception {
		if (tables) {
			return;
		}
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			exec.execute("DROP TABLE IF EXISTS TST_UDS_EMP");
			exec.execute("DROP TABLE IF EXISTS TST_UDS_DEPT");
			exec.execute("CREATE TABLE TST_UDS_DEPT (DEPT_ID VARCHAR2(10), DEPT_NAME VARCHAR2(50))");
			exec.execute("CREATE TABLE TST_UDS_EMP (EMP_ID VARCHAR2(10), EMP_NAME VARCHAR2(50), SALARY NUMBER(10), DEPT_ID VARCHAR2(10))");
			exec.execute("INSERT INTO TST_UDS_DEPT VALUES ('D1', 'Sales')");
			exec.execute("INSERT INTO TST_UDS_DEPT VALUES ('D2', 'R&D')");
			exec.execute("INSERT INTO TST_UDS_EMP VALUES ('E1', 'Alice', 5000, 'D1')");
			exec.execute("INSERT INTO TST_UDS_EMP VALUES ('E2', 'Bob', 3000, 'D1')");
			exec.execute("INSERT INTO TST_UDS_EMP VALUES ('E3', 'O''Neil', 7000, 'D2')");
			exec.execute("INSERT INTO TST_UDS_EMP VALUES ('E4', 'Carol', 4000, 'D2')");
			exec.execute("INSERT INTO TST_UDS_DEPT VALUES ('D3', 'Ops')");
			exec.execute("INSERT INTO TST_UDS_EMP VALUES ('E5', 'Dave', 2000, NULL)");
			exec.execute("COMMENT ON COLUMN TST_UDS_EMP.SALARY IS 'monthly'");
		} finally {
			conn.close();
		}
		tables = true;
	}

	/**
	 * Creates the searched tables if needed, then enters a new template with a unique code through
	 * TemplateDesignHandler and EntityManageHandler: both entities and their columns, the join on
	 * DEPT_ID, the three condition and result columns, and the generated template SQL.
	 *
	 * @throws Exception
	 */
	public UDSFixture() throws Exception {
		this(JoinType.JOIN_TYPE_INNER);
	}

	/**
	 * Enters the template as UDSFixture() does, with the given join type for the DEPT_ID relation.
	 *
	 * @param joinType a JoinType code
	 * @throws Exception
	 */
	public UDSFixture(String joinType) throws Exception {
		tables();
		templateCode = "TST" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		empEntity = entity("员工", "TST_UDS_EMP", "EMP_NAME", "SALARY", "DEPT_ID");
		deptEntity = entity("部门", "TST_UDS_DEPT", "DEPT_ID", "DEPT_NAME");

		TemplateDesignHandler tdh = new TemplateDesignHandler();
		HandlerCall call = new HandlerCall("T_TEMPLATE_NAME", "员工查询 " + templateCode, "T_TEMPLATE_CODE", templateCode,
				"T_ASORT", "1");
		tdh.saveTemplateBasicInfo(call.request, call.response);
		templateId = ((Record) call.attr("record")).getString("TEMPLATE_ID");

		empRef = entityRef(tdh, empEntity, "1");
		deptRef = entityRef(tdh, deptEntity, "2");

		call = new HandlerCall("ER_TEMPLATE_ID", templateId, "ER_MASTER_ENTITY_ID", empEntity,
				"ER_MASTER_COLUMN_ID", columns.get("TST_UDS_EMP.DEPT_ID"), "ER_SLAVE_ENTITY_ID", deptEntity,
				"ER_SLAVE_COLUMN_ID", columns.get("TST_UDS_DEPT.DEPT_ID"), "ER_JOIN_TYPE", joinType, "ER_ASORT", "1");
		String saved = tdh.saveEntityRelation(call.request);
		if (!saved.startsWith("success:")) {
			throw new IllegalStateException(saved);
		}

		columnRef(tdh, empRef, "TST_UDS_EMP.EMP_NAME", "1");
		columnRef(tdh, empRef, "TST_UDS_EMP.SALARY", "2");
		columnRef(tdh, deptRef, "TST_UDS_DEPT.DEPT_NAME", "3");

		call = new HandlerCall("template_id", templateId, "regenerate", "true");
		tdh.templateGenerating(call.request, call.response);
	}

	private String entity(String text, String table, String... codes) throws Exception {
		EntityManageHandler emh = new EntityManageHandler();
		HandlerCall call = new HandlerCall("E_ENTITY_TEXT", text, "E_TABLE_NAME", table, "E_JNDI", "jdbc/COMP");
		emh.saveEntityBasicInfo(call.request, call.response);
		String id = ((Record) call.attr("data")).getString("UUID");
		for (int i = 0; i < codes.length; i++) {
			call = new HandlerCall("C_ENTITY_ID", id, "C_COL_TEXT", codes[i].toLowerCase(), "C_COL_CODE", codes[i],
					"C_COL_DB_TYPE", "VARCHAR2");
			emh.saveColumnRetJs(call.request, call.response);
			RecordSet rs = emh.getEntityColumn(id, codes[i]);
			columns.put(table + "." + codes[i], rs.get(0).getString("UUID"));
		}
		return id;
	}

	private String entityRef(TemplateDesignHandler tdh, String entityId, String asort) throws Exception {
		HandlerCall call = new HandlerCall("TER_TEMPLATE_ID", templateId, "TER_ENTITY_ID", entityId, "TER_ASORT", asort);
		tdh.saveTemplateEntityRef(call.request, call.response);
		return ((Record) call.attr("record")).getString("UUID");
	}

	/** References the column as condition and result and allows it every operator. */
	private void columnRef(TemplateDesignHandler tdh, String ref, String column, String asort) throws Exception {
		String saved = tdh.saveTemplateColumnRefRetJs(templateId, ref + ":" + columns.get(column), "11");
		if (!"success".equals(saved)) {
			throw new IllegalStateException(saved);
		}
		HandlerCall call = new HandlerCall("template_id", templateId);
		tdh.templateRefColumnConfig(call.request, call.response);
		RecordSet rs = (RecordSet) call.attr("columnRelRecordSet");
		String code = column.substring(column.indexOf('.') + 1);
		String refId = null;
		for (int i = 0; i < rs.size(); i++) {
			if (code.equals(rs.get(i).getString("COL_CODE"))) {
				refId = rs.get(i).getString("TCREFUUID");
			}
		}
		call = new HandlerCall("TC_TCREFUUID", refId, "TC_TEMPLATE_ID", templateId, "TC_ASORT", asort,
				"TC_COL_OPERATOR", "A,B,E,AE,BE,NE,BA,L,LL,RL,IN", "COLUMN_CODE", column);
		tdh.saveTemplateRefColumnConfig(call.request, call.response);
		refColumns.put(code, refId);
	}

	/** A condition element of the search XML. */
	public String condition(String relation, String code, String operator, String value) {
		return "<condition relation=\"" + relation + "\"><column_id>" + refColumns.get(code) + "</column_id>"
				+ "<column_code>" + code + "</column_code><column_operator>" + operator + "</column_operator>"
				+ "<column_value>" + value.replace("&", "&amp;").replace("<", "&lt;") + "</column_value></condition>";
	}

	/**
	 * Wraps condition elements into the search XML.
	 *
	 * @param conditions condition elements, as condition makes them
	 * @return the search XML
	 */
	public static String xml(String... conditions) {
		StringBuilder sb = new StringBuilder("<search><conditions>");
		for (String c : conditions) {
			sb.append(c);
		}
		return sb.append("</conditions></search>").toString();
	}
}
