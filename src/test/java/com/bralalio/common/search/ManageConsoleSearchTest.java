/*
 * Exercises the console's search pages over HTTP through WebApp, against a template that
 * enterTemplate builds once before any test runs. The static fields set there (group name, the two
 * column ids, the template id) are read by every test, so nothing here works unless that setup has
 * run first. The tests save a search and then find it again in the user and common lists, in its
 * define page and by its id. Others run a search straight from the request's XML, with conditions
 * or with none, and check the resulting HTML table and its row count.
 */
package com.bralalio.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bralalio.test.WebApp;

/**
 * The console's search jobs on its own tables: a template made in the console over the employees
 * of UDSFixture.tables(), with a name column whose LIKE has its own condition SQL.
 */
public class ManageConsoleSearchTest {

	static final String MC = ManageConsoleAdminTest.MC;

	static String groupName;
	static String name;
	static String salary;
	static String template;

	@BeforeClass
	public static void enterTemplate() throws Exception {
		UDSFixture.tables();
		groupName = ManageConsoleAdminTest.unique("grp");
		String group = ManageConsoleAdminTest.newGroup(groupName);
		name = ManageConsoleAdminTest.newColumn(group, "姓名", "TST_UDS_EMP", "EMP_NAME");
		salary = ManageConsoleAdminTest.newColumn(group, "工资", "TST_UDS_EMP", "SALARY");
		// Gives the name column its own "L" condition SQL, with {c} for the column and {V} for the
		// value; because both sides are upper-cased, the value "o" matches O'Neil, Bob and Carol
		// but not Alice or Dave.
		assertEquals("success", new UDSHandler().addOperator4Column(name, "L", "UPPER({c}) LIKE '%' || UPPER({V}) || '%'"));
		String columns = name + "||" + salary;
		template = ManageConsoleAdminTest.newTemplate(group, ManageConsoleAdminTest.unique("tpl"), columns, columns);
	}

	/**
	 * Unlike UDSFixture.condition, this writes the column id with no column_code and puts the
	 * value in unescaped, so values here must not hold & or <.
	 */
	static String condition(String relation, String columnId, String operator, String value) {
		return "<condition relation=\"" + relation + "\"><column_id>" + columnId + "</column_id><column_operator>"
				+ operator + "</column_operator><column_value>" + value + "</column_value></condition>";
	}

	@Test
	public void userFrameLinksTheConsoleLists() throws Exception {
		String body = WebApp.get(MC).body;
		assertTrue(body, body.contains("method=user_search_list"));
		assertTrue(body, body.contains("method=common_search_list"));
		assertTrue(body, body.contains("method=groupList"));
	}

	@Test
	public void savedSearchIsListedReopenedAndSearchedById() throws Exception {
		String searchName = ManageConsoleAdminTest.unique("s");
		WebApp.Response r = WebApp.post(MC, "method", "save_search", "S_SEARCH_ID", "", "S_TEMPLATE_ID", template,
				"S_SEARCH_NAME", searchName, "S_SEARCH_XML", UDSFixture.xml(condition("", name, "L", "o")));
		assertEquals(r.body, 200, r.status);
		// The new search's id is read from the user list page, next to the search's name.
		String id = ManageConsoleAdminTest.idAfter(WebApp.get(MC + "?method=user_search_list").body, searchName,
				"search_id");
		String list = WebApp.get(MC + "?method=common_search_list").body;
		assertTrue(list, list.contains(groupName + "-" + searchName));
		// The link shows as "&amp;" because the page HTML-escapes its hrefs.
		assertTrue(list, list.contains("search_by_id&amp;search_id=" + id));

		String define = WebApp.get(MC + "?method=common_search_define&template_id=" + template + "&search_id=" + id).body;
		assertTrue(define, define.contains("name=\"S_SEARCH_NAME\" value=\"" + searchName + "\""));
		// The saved XML comes back HTML-escaped inside the define page.
		assertTrue(define, define.contains("&lt;column_id&gt;" + name + "&lt;/column_id&gt;"));

		String body = WebApp.get(MC + "?method=search_by_id&search_id=" + id).body;
		assertTrue(body, body.contains("<th>姓名</th>"));
		assertTrue(body, body.contains("<th>工资</th>"));
		// The apostrophe of O'Neil is escaped as &#39; in the cell.
		assertTrue(body, body.contains("<td>O&#39;Neil</td>"));
		assertTrue(body, body.contains("<td>Bob</td>"));
		assertFalse(body, body.contains("<td>Alice</td>"));
	}

	@Test
	public void searchByXmlRunsTheConditionsOfTheRequest() throws Exception {
		// Salaries above 4500 are Alice's 5000 and O'Neil's 7000; NE Alice then leaves only
		// O'Neil, so the count reads 1.
		String body = WebApp.post(MC, "method", "search_by_xml", "S_TEMPLATE_ID", template, "S_SEARCH_XML",
				UDSFixture.xml(condition("", salary, "A", "4500"), condition("AND", name, "NE", "Alice"))).body;
		assertTrue(body, body.contains("<td>O&#39;Neil</td>"));
		assertTrue(body, body.contains("<td>7000</td>"));
		assertTrue(body, body.contains("共1条"));
	}

	@Test
	public void commonSearchResultRunsTheSearchOfTheRequest() throws Exception {
		// With no conditions every employee is returned, Dave included although he has no
		// department, which makes five rows.
		String body = WebApp.post(MC, "method", "common_search_result", "S_TEMPLATE_ID", template,
				"S_SEARCH_XML", UDSFixture.xml()).body;
		assertTrue(body, body.contains("<td>Dave</td>"));
		assertTrue(body, body.contains("共5条"));
	}
}
