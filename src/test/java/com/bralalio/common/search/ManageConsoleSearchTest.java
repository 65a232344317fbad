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
 * (entered through the design handlers, see UDSFixture); no console job writes those.
 */
public class ManageConsoleSearchTest {

	static final String MC = ManageConsoleAdminTest.MC;

	static UDSFixture fixture;

	@BeforeClass
	public static void enterData() throws Exception {
		fixture = new UDSFixture();
	}

	static String saveSearch(String name, String xml) throws Exception {
		WebApp.Response r = WebApp.post(MC, "method", "save_search", "S_SEARCH_ID", "", "S_TEMPLATE_ID",
				fixture.templateId, "S_SEARCH_NAME", name, "S_SEARCH_XML", xml);
		assertEquals(r.body, 200, r.status);
		String list = WebApp.get(MC + "?method=user_search_list&template_id=" + fixture.templateId).body;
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
		String id = saveSearch(ManageConsoleAdminTest.unique("s"),
				UDSFixture.xml(fixture.condition("", "EMP_NAME", "E", "Alice")));
		String body = WebApp.get(MC + "?method=search_by_id&search_id=" + id).body;
		assertTrue(body, body.contains("<th>emp_name</th>"));
		assertTrue(body, body.contains("<td>Alice</td>"));
		assertFalse(body, body.contains("<td>Bob</td>"));
	}

	@Test
	public void searchByXmlRunsTheConditionsOfTheRequest() throws Exception {
		String body = WebApp.post(MC, "method", "search_by_xml", "S_TEMPLATE_ID", fixture.templateId, "S_SEARCH_XML",
				UDSFixture.xml(fixture.condition("", "SALARY", "A", "4500"))).body;
		assertTrue(body, body.contains("<td>Alice</td>"));
		assertTrue(body, body.contains("<td>O&#39;Neil</td>"));
		assertFalse(body, body.contains("<td>Bob</td>"));
		assertFalse(body, body.contains("<td>Carol</td>"));
	}

	@Test
	public void commonSearchResultRunsTheSearchOfTheRequest() throws Exception {
		String body = WebApp.post(MC, "method", "common_search_result", "S_TEMPLATE_ID", fixture.templateId,
				"S_SEARCH_XML", UDSFixture.xml()).body;
		assertTrue(body, body.contains("<td>Bob</td>"));
		assertTrue(body, body.contains("共4条"));
	}

	@Test
	public void commonSearchIsListedUnderItsGroupAndDefined() throws Exception {
		String groupName = ManageConsoleAdminTest.unique("grp");
		String group = ManageConsoleAdminTest.newGroup(groupName);
		String column = ManageConsoleAdminTest.newColumn(group, ManageConsoleAdminTest.unique("col"));
		String template = ManageConsoleAdminTest.newTemplate(group, ManageConsoleAdminTest.unique("tpl"), column, column);
		String searchName = ManageConsoleAdminTest.unique("s");
		String id = saveSearch(searchName, UDSFixture.xml());
		// no console job writes T_UDS_SEARCH: the saved search is published to the group here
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
