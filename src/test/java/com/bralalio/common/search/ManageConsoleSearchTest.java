package com.bralalio.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.Record;
import com.bralalio.test.WebApp;

/**
 * The console's search jobs. The searches run through UserDefinedSearch on a TBL_UDS_* template
 * (no console job writes those), here over the groups the test saves through the console.
 */
public class ManageConsoleSearchTest {

	static final String MC = ManageConsoleAdminTest.MC;

	static String prefix;
	static String groupA;
	static String groupB;
	static String templateId;
	static String conditionRef;

	@BeforeClass
	public static void enterData() throws Exception {
		prefix = ManageConsoleAdminTest.unique("sg");
		groupA = prefix + "a";
		groupB = prefix + "b";
		ManageConsoleAdminTest.newGroup(groupA);
		ManageConsoleAdminTest.newGroup(groupB);
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			Record t = new Record(conn, "TBL_UDS_TEMPLATE", "TEMPLATE_ID");
			t.addData("TEMPLATE_NAME", prefix);
			t.addData("SQL_SELECT", "GROUP_NAME, GROUP_DESC");
			t.addData("SQL_FROM", "T_UDS_GROUP");
			t.addData("SQL_WHERE", "GROUP_NAME LIKE '" + prefix + "%'");
			t.addData("SQL_ORDERBY", "GROUP_NAME");
			t.create();
			templateId = t.getString("TEMPLATE_ID");
			Record c = new Record(conn, "TBL_UDS_TEMPLATE_COLUMN", "TCREFUUID");
			c.addData("TEMPLATE_ID", templateId);
			c.addData("IS_CONDITION", "1");
			c.create();
			conditionRef = c.getString("TCREFUUID");
			Record o = new Record(conn, "TBL_UDS_COL_OPERATORS");
			o.addData("REFCOL_ID", conditionRef);
			o.addData("OPERATOR", "E");
			o.addData("CONDITION_SQL", "GROUP_NAME = {V}");
			o.create();
		} finally {
			conn.close();
		}
	}

	static String xml(String groupName) {
		return "<search><conditions><condition relation=\"\"><column_id>" + conditionRef
				+ "</column_id><column_operator>E</column_operator><column_value>" + groupName
				+ "</column_value></condition></conditions></search>";
	}

	static String saveSearch(String name, String groupName) throws Exception {
		WebApp.Response r = WebApp.post(MC, "method", "save_search", "S_SEARCH_ID", "", "S_TEMPLATE_ID", templateId,
				"S_SEARCH_NAME", name, "S_SEARCH_XML", xml(groupName));
		assertEquals(r.body, 200, r.status);
		String list = WebApp.get(MC + "?method=user_search_list&template_id=" + templateId).body;
		int at = list.indexOf(name);
		assertTrue(list, at >= 0);
		Matcher m = Pattern.compile("search_id=([0-9a-f]{32})").matcher(list.substring(at));
		assertTrue(list, m.find());
		return m.group(1);
	}

	@Test
	public void userFrameLinksTheConsoleLists() throws Exception {
		String body = WebApp.get(MC).body;
		assertTrue(body, body.contains("method=user_search_list"));
		assertTrue(body, body.contains("method=common_search_list"));
		assertTrue(body, body.contains("method=groupList"));
	}

	@Test
	public void savedSearchIsListedAndSearchedById() throws Exception {
		String id = saveSearch(ManageConsoleAdminTest.unique("s"), groupA);
		String body = WebApp.get(MC + "?method=search_by_id&search_id=" + id).body;
		assertTrue(body, body.contains("<td>" + groupA + "</td>"));
		assertTrue(body, body.contains("<td>desc of " + groupA + "</td>"));
		assertFalse(body, body.contains(groupB));
	}

	@Test
	public void searchByXmlRunsTheConditionsOfTheRequest() throws Exception {
		String body = WebApp.post(MC, "method", "search_by_xml", "S_TEMPLATE_ID", templateId, "S_SEARCH_XML",
				xml(groupB)).body;
		assertTrue(body, body.contains("<td>" + groupB + "</td>"));
		assertFalse(body, body.contains(groupA));
	}

	@Test
	public void commonSearchResultRunsTheSearchOfTheRequest() throws Exception {
		String body = WebApp.post(MC, "method", "common_search_result", "S_TEMPLATE_ID", templateId, "S_SEARCH_XML",
				"<search><conditions></conditions></search>").body;
		assertTrue(body, body.indexOf("<td>" + groupA + "</td>") >= 0);
		assertTrue(body, body.indexOf("<td>" + groupA + "</td>") < body.indexOf("<td>" + groupB + "</td>"));
		assertTrue(body, body.contains("共2条"));
	}

	@Test
	public void commonSearchIsListedUnderItsGroupAndDefined() throws Exception {
		String groupName = ManageConsoleAdminTest.unique("grp");
		String group = ManageConsoleAdminTest.newGroup(groupName);
		String column = ManageConsoleAdminTest.newColumn(group, ManageConsoleAdminTest.unique("col"));
		String template = ManageConsoleAdminTest.newTemplate(group, ManageConsoleAdminTest.unique("tpl"), column, column);
		String searchName = ManageConsoleAdminTest.unique("s");
		String id = saveSearch(searchName, groupA);
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			Record s = new Record(conn, "T_UDS_SEARCH", "SEARCH_ID");
			s.addData("SEARCH_ID", id);
			s.addData("TEMPLATE_ID", template);
			s.addData("SEARCH_NAME", searchName);
			s.create();
		} finally {
			conn.close();
		}

		String list = WebApp.get(MC + "?method=common_search_list").body;
		assertTrue(list, list.contains(groupName + "-" + searchName));
		assertTrue(list, list.contains("search_by_id&amp;search_id=" + id));
		String define = WebApp.get(MC + "?method=common_search_define&template_id=" + template + "&search_id=" + id).body;
		assertTrue(define, define.contains("name=\"S_SEARCH_NAME\" value=\"" + searchName + "\""));
		assertTrue(define, define.contains("name=\"S_TEMPLATE_ID\" value=\"" + template + "\""));
	}
}
