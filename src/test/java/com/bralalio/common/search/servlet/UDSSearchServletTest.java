/*
 * Drives the search servlet over HTTP and checks fragments of the HTML, JSON or plain text it
 * answers. One UDSFixture is built before any test, and each test works on its template. Tests
 * that need a stored search first post it through saveAndFindId, which reads the new SEARCH_ID
 * back from TBL_UDS_SEARCH by name. ok() guards every answer that should be a page: it requires
 * status 200 and a body with no "ExceptionHandler" text. The outer-join test builds fixtures of
 * its own, so its templates join the tables differently from the shared one.
 */
package com.bralalio.common.search.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralalio.common.search.UDSFixture;
import com.bralalio.common.search.util.JoinType;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.RecordSet;
import com.bralalio.test.WebApp;

import java.net.URLEncoder;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every method value of UDSSearchServlet through HTTP on the real web.xml. */
public class UDSSearchServletTest {

	/**
	 * Context path of the servlet mapping; every request in this class goes to it, and the method
	 * parameter picks the handler.
	 */
	private static final String URL = "/servlet/UDSSearchServlet";

	/**
	 * Shared by all tests and created once in template(), so saved searches from different tests
	 * pile up on the same template and need distinct names.
	 */
	private static UDSFixture f;

	@BeforeClass
	public static void template() throws Exception {
		f = new UDSFixture();
	}

	/**
	 * Passing the body as the assertion message makes a failure print the page that came back.
	 */
	private static String ok(WebApp.Response r) {
		assertEquals(200, r.status);
		assertFalse(r.body, r.body.contains("ExceptionHandler"));
		return r.body;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** salary above 3500 in Sales: Alice only. */
	private static String andXml() {
		// Each condition takes a join word, a column name, an operator code and a value; the first
		// condition has an empty join word because nothing comes before it.
		return UDSFixture.xml(f.condition("", "SALARY", "A", "3500"), f.condition("AND", "DEPT_NAME", "E", "Sales"));
	}

	/** Bob, or anybody above 6000: Bob and O'Neil. */
	private static String orXml() {
		return UDSFixture.xml(f.condition("", "EMP_NAME", "E", "Bob"), f.condition("OR", "SALARY", "A", "6000"));
	}

	/**
	 * Saves through the servlet's redirecting save and then queries the database, because the 302
	 * answer carries no id. The name must be unique: the query keeps only the first row that
	 * matches it.
	 */
	private static String saveAndFindId(String name, String xml) throws Exception {
		WebApp.Response r = WebApp.post(URL, "method", "uds_save_search_goto_list", "S_TEMPLATE_ID", f.templateId,
				"S_SEARCH_NAME", name, "S_SEARCH_XML", xml);
		// A successful save redirects; any other status means the save failed.
		assertEquals(302, r.status);
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			RecordSet rs = DataBaseExecutor.getExecutor(conn).find(
					"SELECT SEARCH_ID FROM TBL_UDS_SEARCH WHERE SEARCH_NAME = '" + name + "'");
			// Throws if no row came back, so a save that silently stored nothing fails here.
			return rs.get(0).getString("SEARCH_ID");
		} finally {
			conn.close();
		}
	}

	@Test
	public void templateListLinksToTheSearchesOfATemplate() throws Exception {
		// A large page size keeps this fixture's template on the single page, however many
		// templates other runs have left in the table.
		String body = ok(WebApp.get(URL + "?pagesize=1000"));
		assertTrue(body.contains(f.templateCode));
		// Links in the page are HTML-escaped, so the query string shows &amp; between its
		// parameters.
		assertTrue(body.contains("method=uds_search_list&amp;template_id=" + f.templateId));
	}

	@Test
	public void defineShowsTheConditionColumnsOperatorsAndTheForm() throws Exception {
		// All three define variants must render the same columns, operators and hidden fields.
		for (String method : new String[] {"search_define_alone", "search_define_core", "search_define_dialog"}) {
			String body = ok(WebApp.get(URL + "?method=" + method + "&template_id=" + f.templateId));
			// The option value is the reference column id the fixture recorded for SALARY, and the
			// visible label is the lower-case column name.
			assertTrue(method, body.contains("<option value=\"" + f.refColumns.get("SALARY") + "\">salary</option>"));
			assertTrue(method, body.contains("<option value=\"BA\">介于</option>"));
			assertTrue(method, body.contains("name=\"S_TEMPLATE_ID\" value=\"" + f.templateId + "\""));
			assertTrue(method, body.contains("value=\"uds_search_by_xml\""));
		}
	}

	@Test
	public void defineOfASavedSearchShowsItsConditions() throws Exception {
		String id = saveAndFindId("define " + f.templateCode, orXml());
		// Passing search_id fills the form from the stored XML instead of an empty condition list.
		String body = ok(WebApp.get(URL + "?method=search_define_alone&template_id=" + f.templateId + "&search_id=" + id));
		assertTrue(body.contains("name=\"S_SEARCH_ID\" value=\"" + id + "\""));
		assertTrue(body.contains("name=\"c_value\" value=\"Bob\""));
		// The second condition of orXml joins with OR, so that join option comes back
		// pre-selected.
		assertTrue(body.contains("<option value=\"OR\" selected=\"selected\">"));
	}

	@Test
	public void dialogOffersTheDefineAndListTabs() throws Exception {
		String body = ok(WebApp.get(URL + "?method=search_dialog&template_id=" + f.templateId));
		assertTrue(body.contains("method=search_define_dialog&amp;template_id=" + f.templateId));
		assertTrue(body.contains("method=search_list_dialog&amp;template_id=" + f.templateId));
	}

	@Test
	public void searchByXmlJoinsConditionsWithAndOr() throws Exception {
		String and = ok(WebApp.post(URL, "method", "uds_search_by_xml", "S_TEMPLATE_ID", f.templateId, "S_SEARCH_XML", andXml()));
		assertTrue(and.contains("<th>dept_name</th>"));
		assertTrue(and.contains("<td>Alice</td>"));
		// Each excluded employee is checked by name; O'Neil is checked as "Neil" because the page
		// escapes the apostrophe.
		assertFalse(and.contains("Bob") || and.contains("Neil") || and.contains("Carol"));

		String or = ok(WebApp.post(URL, "method", "uds_search_by_xml", "S_TEMPLATE_ID", f.templateId, "S_SEARCH_XML", orXml()));
		// The apostrophe of O'Neil is written as the HTML entity &#39; inside the cell.
		assertTrue(or.contains("<td>Bob</td>") && or.contains("<td>O&#39;Neil</td>"));
		assertFalse(or.contains("Alice") || or.contains("Carol"));
	}

	@Test
	public void searchByXmlAnswersJson() throws Exception {
		String body = ok(WebApp.post(URL, "method", "uds_search_by_xml_retjson", "S_TEMPLATE_ID", f.templateId,
				"S_SEARCH_XML", orXml()));
		// The JSON answer uses single-quoted keys, so the test matches that exact prefix.
		assertTrue(body, body.startsWith("{'data':"));
		assertTrue(body.contains("Bob") && body.contains("Neil") && !body.contains("Alice"));
		// Two rows match orXml: Bob by name and O'Neil by salary.
		assertTrue(body, body.contains("'recordcount':2"));
	}

	@Test
	public void searchOnOuterJoinsKeepsTheRowsOfThePreservedSide() throws Exception {
		// A separate template joined the LEFT way, so rows without a matching department row are
		// kept.
		UDSFixture left = new UDSFixture(JoinType.JOIN_TYPE_LEFT);
		String body = ok(WebApp.post(URL, "method", "uds_search_by_xml", "S_TEMPLATE_ID", left.templateId,
				"S_SEARCH_XML", UDSFixture.xml(left.condition("", "DEPT_NAME", "NE", "Sales"))));
		// Ops shows up as a department name, so the Ops row is one of the rows the NE condition
		// keeps.
		assertTrue(body, body.contains("<td>O&#39;Neil</td>") && body.contains("<td>Carol</td>") && body.contains("<td>Ops</td>"));
		assertFalse(body.contains("Alice") || body.contains("Dave"));

		// A RIGHT-joined template; here the condition is on SALARY, and the Ops department must
		// not appear in the rows.
		UDSFixture right = new UDSFixture(JoinType.JOIN_TYPE_RIGHT);
		body = ok(WebApp.post(URL, "method", "uds_search_by_xml", "S_TEMPLATE_ID", right.templateId,
				"S_SEARCH_XML", UDSFixture.xml(right.condition("", "SALARY", "BE", "3000"))));
		assertTrue(body, body.contains("<td>Bob</td>") && body.contains("<td>Dave</td>"));
		assertFalse(body.contains("Alice") || body.contains("Ops"));
	}

	@Test
	public void savedSearchIsListed() throws Exception {
		String name = "list " + f.templateCode;
		saveAndFindId(name, andXml());
		String body = ok(WebApp.get(URL + "?method=uds_search_list&template_id=" + f.templateId));
		assertTrue(body.contains(name));
		// The list dialog can find the template by its code as well as by its id.
		assertTrue(ok(WebApp.get(URL + "?method=search_list_dialog&template_code=" + f.templateCode)).contains(name));
	}

	@Test
	public void jsonSaveAnswersSuccessOrError() throws Exception {
		assertEquals("success", ok(WebApp.post(URL, "method", "uds_save_search_retjson", "S_TEMPLATE_ID", f.templateId,
				"S_SEARCH_NAME", "json " + f.templateCode, "S_SEARCH_XML", andXml())));
		// XOR is not a join word the save accepts, so this XML is refused.
		String bad = UDSFixture.xml(f.condition("", "SALARY", "A", "1"), f.condition("XOR", "SALARY", "B", "2"));
		assertTrue(ok(WebApp.post(URL, "method", "uds_save_search_retjson", "S_TEMPLATE_ID", f.templateId,
				"S_SEARCH_NAME", "bad " + f.templateCode, "S_SEARCH_XML", bad)).startsWith("error:"));
	}

	@Test
	public void searchByIdShowsTheRowsAndResultColumnsOfItsTemplate() throws Exception {
		// Builds a second template, so the search by id must pick the template it was saved with
		// and not whichever one exists.
		new UDSFixture();
		String id = saveAndFindId("by id " + f.templateCode, orXml());
		String body = ok(WebApp.get(URL + "?method=uds_search_by_id&search_id=" + id));
		assertTrue(body.contains("<td>Bob</td>") && body.contains("<td>O&#39;Neil</td>") && !body.contains("Alice"));
		// Counts the header cells, one per result column of the template: three.
		Matcher th = Pattern.compile("<th>").matcher(body);
		int columns = 0;
		while (th.find()) {
			columns++;
		}
		assertEquals(3, columns);

		String json = ok(WebApp.get(URL + "?method=uds_search_by_id_retjson&search_id=" + id));
		assertTrue(json, json.startsWith("{'data':") && json.contains("'recordcount':2"));
	}

	@Test
	public void deleteRemovesTheSearchAndGoesBack() throws Exception {
		String name = "delete " + f.templateCode;
		String id = saveAndFindId(name, andXml());
		String list = ok(WebApp.get(URL + "?method=uds_search_list&template_id=" + f.templateId));
		// Takes the backurl straight from the delete link in the list, so the delete gets the same
		// value the page offers.
		Matcher m = Pattern.compile("method=uds_delete_search&amp;search_id=" + id + "&amp;backurl=([^\"]*)").matcher(list);
		assertTrue(m.find());
		WebApp.Response r = WebApp.get(URL + "?method=uds_delete_search&search_id=" + id + "&backurl=" + m.group(1));
		assertEquals(302, r.status);
		assertNotNull(r.location);
		// Location is an absolute URL; only the part from /jsp/ on is requested again through
		// WebApp.
		String back = ok(WebApp.get(r.location.substring(r.location.indexOf("/jsp/"))));
		assertTrue(back, back.contains("uds_search_list"));
		// A fresh list no longer shows the deleted name.
		assertFalse(ok(WebApp.get(URL + "?method=uds_search_list&template_id=" + f.templateId)).contains(name));
	}
}
