/*
 * Calls TemplateDesignHandler and EntityManageHandler directly in process through HandlerCall,
 * against one UDSFixture template that is built once and shared by every test. Most handler
 * methods hand their results back as request attributes, which the tests read through call.attr. A
 * few instead return a string, either "success" or "success:" followed by the new id. The counts
 * the tests assert come from the fixture's rows: three referenced columns, each allowed eleven
 * operators. Several tests add a row and delete it again before checking a count.
 */
package com.bralalio.common.search.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralalio.common.search.HandlerCall;
import com.bralalio.common.search.UDSFixture;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.sql.Connection;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The public jobs of TemplateDesignHandler and EntityManageHandler, called with a request. */
public class SearchDesignHandlersTest {

	private static UDSFixture f;
	private final TemplateDesignHandler tdh = new TemplateDesignHandler();
	private final EntityManageHandler emh = new EntityManageHandler();

	@BeforeClass
	public static void template() throws Exception {
		f = new UDSFixture();
	}

	/**
	 * Scans the rows one by one; getString with "" as its default makes a missing field equal to
	 * "", which lets a test look for rows that lack a value.
	 */
	private static boolean contains(RecordSet rs, String field, String value) {
		for (int i = 0; i < rs.size(); i++) {
			if (value.equals(rs.get(i).getString(field, ""))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void templateSqlIsGeneratedFromEntityReferencesAndAnInnerJoin() throws Exception {
		HandlerCall call = new HandlerCall("template_id", f.templateId);
		tdh.templateGenerating(call.request, call.response);
		Record t = (Record) call.attr("templateRecord");
		// Select columns follow the asort 1, 2, 3 the fixture gave its column references.
		assertEquals("TST_UDS_EMP.EMP_NAME, TST_UDS_EMP.SALARY, TST_UDS_DEPT.DEPT_NAME", t.getString("SQL_SELECT"));
		assertEquals("TST_UDS_EMP, TST_UDS_DEPT", t.getString("SQL_FROM"));
		// The inner join is written as a WHERE equality on DEPT_ID, with both tables listed in
		// FROM.
		assertEquals("TST_UDS_EMP.DEPT_ID = TST_UDS_DEPT.DEPT_ID", t.getString("SQL_WHERE"));
		assertEquals("SELECT " + t.getString("SQL_SELECT") + " FROM " + t.getString("SQL_FROM") + " WHERE "
				+ t.getString("SQL_WHERE"), t.getString("SQL_FULL"));
	}

	@Test
	public void templateListAndBasicInfo() throws Exception {
		// A page size of 1000 keeps the fixture's template inside the single page that is read.
		HandlerCall call = new HandlerCall("pagesize", "1000");
		tdh.templateList(call.request, call.response);
		assertTrue(contains((RecordSet) call.attr("recordSet"), "TEMPLATE_CODE", f.templateCode));

		call = new HandlerCall("T_TEMPLATE_ID", f.templateId, "T_DESCRIPTION", "changed");
		tdh.saveTemplateBasicInfo(call.request, call.response);
		call = new HandlerCall("template_id", f.templateId);
		tdh.templateBasicInfo(call.request, call.response);
		Record r = (Record) call.attr("record");
		assertEquals("changed", r.getString("DESCRIPTION"));
		assertEquals(f.templateCode, r.getString("TEMPLATE_CODE"));
	}

	@Test
	public void deleteTemplate() throws Exception {
		// Without T_TEMPLATE_ID the save creates a new template, and its id comes back in the
		// record attribute.
		HandlerCall call = new HandlerCall("T_TEMPLATE_NAME", "to delete");
		tdh.saveTemplateBasicInfo(call.request, call.response);
		String id = ((Record) call.attr("record")).getString("TEMPLATE_ID");
		tdh.deleteTemplate(new HandlerCall("template_id", id).request, null);
		assertNull(tdh.getTemplateCompleteInfo(id));
	}

	@Test
	public void entityReferencesAreListedAndDeleted() throws Exception {
		HandlerCall call = new HandlerCall("template_id", f.templateId);
		tdh.templateReferenceEntity(call.request, call.response);
		RecordSet refs = (RecordSet) call.attr("entityRefRecordSet");
		// The employee reference, with asort 1, comes first.
		assertEquals(2, refs.size());
		assertEquals("TST_UDS_EMP", refs.get(0).getString("TABLE_NAME"));
		assertEquals("员工", ((Map) call.attr("entity_id_text_Map")).get(f.empEntity));

		// Referencing the department entity a second time, with asort 3, gives three references in
		// the list the same call returns; deleting it by refid brings the count back to two.
		call = new HandlerCall("TER_TEMPLATE_ID", f.templateId, "TER_ENTITY_ID", f.deptEntity, "TER_ASORT", "3");
		tdh.saveTemplateEntityRef(call.request, call.response);
		assertEquals(3, ((RecordSet) call.attr("entityRefRecordSet")).size());
		String refId = ((Record) call.attr("record")).getString("UUID");
		tdh.deleteTemplateEntityRef(new HandlerCall("refid", refId).request, null);
		call = new HandlerCall("template_id", f.templateId);
		tdh.templateReferenceEntity(call.request, call.response);
		assertEquals(2, ((RecordSet) call.attr("entityRefRecordSet")).size());
	}

	@Test
	public void relationPageListsTheReferencedEntities() throws Exception {
		HandlerCall call = new HandlerCall("template_id", f.templateId);
		tdh.templateEntityRelation(call.request, call.response);
		Map entities = (Map) call.attr("entity_Map");
		assertEquals(3, entities.size());
		assertEquals("部门", entities.get(f.deptEntity));
	}

	@Test
	public void relationsAreListedAndDeleted() throws Exception {
		HandlerCall call = new HandlerCall("template_id", f.templateId);
		tdh.templateEntityRelationList(call.request, call.response);
		RecordSet rels = (RecordSet) call.attr("entityRelRecordSet");
		assertEquals(1, rels.size());
		assertEquals("TST_UDS_DEPT", rels.get(0).getString("SLAVE_TABLE_NAME"));
		assertEquals("DEPT_ID", rels.get(0).getString("MASTER_COL_CODE"));

		// Adds a second relation, EMP_NAME to DEPT_NAME with join type "11", and deletes it by the
		// id that follows the "success:" prefix, so only the fixture's DEPT_ID relation remains.
		call = new HandlerCall("ER_TEMPLATE_ID", f.templateId, "ER_MASTER_ENTITY_ID", f.empEntity, "ER_MASTER_COLUMN_ID",
				f.columns.get("TST_UDS_EMP.EMP_NAME"), "ER_SLAVE_ENTITY_ID", f.deptEntity, "ER_SLAVE_COLUMN_ID",
				f.columns.get("TST_UDS_DEPT.DEPT_NAME"), "ER_JOIN_TYPE", "11", "ER_ASORT", "2");
		String saved = tdh.saveEntityRelation(call.request);
		assertTrue(saved, saved.startsWith("success:"));
		assertEquals("success", tdh.deleteEntityRelation(saved.substring("success:".length())));
		call = new HandlerCall("template_id", f.templateId);
		tdh.templateEntityRelationList(call.request, call.response);
		assertEquals(1, ((RecordSet) call.attr("entityRelRecordSet")).size());
	}

	@Test
	public void columnsOfTheReferencedEntitiesAreListedWithAndWithoutTemplateReference() throws Exception {
		HandlerCall call = new HandlerCall("template_id", f.templateId);
		tdh.templateColumnList4RefEntity(call.request, call.response);
		RecordSet rs = (RecordSet) call.attr("columnRelRecordSet");
		// Five rows are the three employee columns and the two department columns; only the
		// referenced ones carry a TCREFUUID, so the unreferenced DEPT_ID rows give "".
		assertEquals(5, rs.size());
		assertTrue(contains(rs, "TCREFUUID", f.refColumns.get("EMP_NAME")));
		assertTrue(contains(rs, "TCREFUUID", ""));

		call = new HandlerCall();
		tdh.templateColumnList4RefEntity(call.request, call.response);
		// REFENTITY_COL_ID is the entity reference id and the column id joined by ":", the same
		// form saveTemplateColumnRefRetJs takes.
		String unreferenced = f.deptRef + ":" + f.columns.get("TST_UDS_DEPT.DEPT_ID");
		assertTrue(contains((RecordSet) call.attr("columnRelRecordSet"), "REFENTITY_COL_ID", unreferenced));
	}

	@Test
	public void columnReferenceIsAddedChangedAndRemoved() throws Exception {
		String refcol = f.empRef + ":" + f.columns.get("TST_UDS_EMP.DEPT_ID");
		// With flag "10", list 2 counts four columns (the fixture's three plus DEPT_ID) while list
		// 1 keeps three; after "0?", list 3 counts three.
		assertEquals("success", tdh.saveTemplateColumnRefRetJs(f.templateId, refcol, "10"));
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			assertEquals(4, tdh.getTemplateRefColumnList(conn, f.templateId, 2).size());
			assertEquals(3, tdh.getTemplateRefColumnList(conn, f.templateId, 1).size());
			assertEquals("success", tdh.saveTemplateColumnRefRetJs(f.templateId, refcol, "0?"));
			assertEquals(3, tdh.getTemplateRefColumnList(conn, f.templateId, 3).size());
		} finally {
			conn.close();
		}
	}

	@Test
	public void columnConfigStoresTheOperatorConditions() throws Exception {
		String refId = f.refColumns.get("SALARY");
		String detail = tdh.getRefColumnDetail(refId);
		assertTrue(detail, detail.contains("'col_code':'SALARY'") && detail.contains("'col_operator':'A,B,E,"));
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			RecordSet rs = tdh.getTemplateColumnOperatorCondition(conn, f.templateId);
			// 33 is 3 referenced columns times the 11 operators the fixture allows each one.
			assertEquals(33, rs.size());
			for (int i = 0; i < rs.size(); i++) {
				// COID is the column reference id followed by the operator code, and {V} in the
				// SQL stands for the searched value.
				if ((refId + "A").equals(rs.get(i).getString("COID"))) {
					assertEquals("TST_UDS_EMP.SALARY > {V}", rs.get(i).getString("CONDITION_SQL"));
					// Returning inside try still runs finally, so the connection is closed; if no
					// row matches, the loop ends and the error below is thrown.
					return;
				}
			}
		} finally {
			conn.close();
		}
		throw new AssertionError("no condition for " + refId + "A");
	}

	@Test
	public void entityColumnsAsJson() throws Exception {
		String json = tdh.getEntityColumnInfoJson(f.deptEntity);
		// col_text is the lower-cased code that UDSFixture.entity stored.
		assertTrue(json, json.contains("\"col_id\":\"" + f.columns.get("TST_UDS_DEPT.DEPT_NAME") + "\",\"col_text\":\"dept_name\""));
		// The lower-case "salary" still finds SALARY, so the lookup ignores case.
		assertTrue(emh.getEntityColumnInfoJson(f.empEntity, "salary").contains("\"col_code\":\"SALARY\""));
	}

	@Test
	public void entityIsSavedShownListedAndDeleted() throws Exception {
		HandlerCall call = new HandlerCall("E_ENTITY_TEXT", "临时", "E_TABLE_NAME", "TST_UDS_TMP");
		emh.saveEntityBasicInfo(call.request, call.response);
		String id = ((Record) call.attr("data")).getString("UUID");
		call = new HandlerCall("entity_id", id);
		emh.showEntityBasicInfo(call.request, call.response);
		assertEquals("TST_UDS_TMP", ((Record) call.attr("data")).getString("TABLE_NAME"));
		call = new HandlerCall("pagesize", "1000");
		emh.entityList(call.request, call.response);
		assertTrue(contains((RecordSet) call.attr("recordSet"), "UUID", id));
		emh.deleteEntity(new HandlerCall("entity_id", id).request, null);
		call = new HandlerCall("entity_id", id);
		emh.showEntityBasicInfo(call.request, call.response);
		// After the delete the handler still sets a record, only without a TABLE_NAME.
		assertEquals("", ((Record) call.attr("data")).getString("TABLE_NAME", ""));
	}

	/** An entity on TST_UDS_EMP without JNDI, which the configured data source serves. */
	private String empEntityWithoutJndi() throws Exception {
		HandlerCall call = new HandlerCall("E_ENTITY_TEXT", "员工", "E_TABLE_NAME", "TST_UDS_EMP");
		emh.saveEntityBasicInfo(call.request, call.response);
		return ((Record) call.attr("data")).getString("UUID");
	}

	@Test
	public void defineColumnListsTheColumnsOfTheTable() throws Exception {
		HandlerCall call = new HandlerCall("entity_id", empEntityWithoutJndi());
		emh.defineColumn(call.request, call.response);
		RecordSet cols = (RecordSet) call.attr("tableColumns");
		// Four is the number of columns in the CREATE TABLE for TST_UDS_EMP, one more than the
		// entity's three, since the page reads the table itself.
		assertEquals(4, cols.size());
		assertTrue(contains(cols, "COL_CODE", "EMP_NAME"));
	}

	@Test
	public void tableColumnIsDescribedFromTheDictionary() throws Exception {
		// col_text comes from the COMMENT ON COLUMN in UDSFixture.tables(), and NUMBER comes from
		// the table, not from the VARCHAR2 the fixture entity stored.
		assertEquals("{\"col_text\":\"monthly\",\"col_code\":\"SALARY\",\"col_db_type\":\"NUMBER\"}",
				emh.getTableColumnInfoJson(empEntityWithoutJndi(), "salary"));
	}

	@Test
	public void columnIsSavedListedAndDeleted() throws Exception {
		HandlerCall call = new HandlerCall("C_ENTITY_ID", f.deptEntity, "C_COL_TEXT", "备注", "C_COL_CODE", "REMARK");
		emh.saveColumnRetJs(call.request, call.response);
		// The answer is a script that hands the saved column to the parent page.
		assertTrue(call.output(), call.output().contains("parent.updateColumnInfo(unescape(s));"));
		String id = emh.getEntityColumn(f.deptEntity, "REMARK").get(0).getString("UUID");
		call = new HandlerCall("entity_id", f.deptEntity);
		emh.columnList(call.request, call.response);
		// Three is DEPT_ID, DEPT_NAME and the new REMARK.
		assertEquals(3, ((RecordSet) call.attr("recordSet")).size());
		emh.deleteColumn(new HandlerCall("column_id", id).request, null);
		assertEquals(0, emh.getEntityColumn(f.deptEntity, "REMARK").size());
	}
}
