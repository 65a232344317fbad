/*
 * Drives the console servlet over HTTP through WebApp. The tests create groups, columns and
 * templates under random names, read their 32-digit hex ids back from the pages, then check the
 * detail, list, edit, search and delete pages. The helpers build on each other: newGroup saves a
 * group and then finds its id in the filtered list, newColumn takes the id from the save response,
 * and newTemplate needs a group id plus one condition and one result column id. Each test makes
 * its own data, so the tests share nothing but the running application's store.
 */
package com.bralalio.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.bralalio.test.WebApp;

/**
 * The console's group, column and template jobs, on data entered through the console.
 */
public class ManageConsoleAdminTest {

	/**
	 * Every request goes to this path, and the method parameter picks the operation.
	 */
	static final String MC = "/servlet/ManageConsoleServlet";

	static String unique(String prefix) {
		// Ten hex characters from a random UUID keep names apart across tests and runs, e.g. "grp"
		// followed by 10 characters.
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	static String enc(String s) throws Exception {
		// Form-encodes a query value in UTF-8, so a space becomes '+'.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The first value of name=... in a link of the page, after the given text. */
	static String idAfter(String body, String text, String name) {
		// The search for the id starts at the first occurrence of text, so the id comes from the
		// first matching link after that text. The page body serves as the failure message.
		int at = body.indexOf(text);
		assertTrue(body, at >= 0);
		Matcher m = Pattern.compile(name + "=([0-9a-f]{32})").matcher(body.substring(at));
		assertTrue(body, m.find());
		return m.group(1);
	}

	static String newGroup(String name) throws Exception {
		// An empty G_GROUP_ID asks for a new group. The reply does not carry the id, so it is read
		// from the list filtered by the name.
		WebApp.Response r = WebApp.post(MC, "method", "save_group_basic_info", "G_GROUP_ID", "", "G_GROUP_NAME", name,
				"G_GROUP_DESC", "desc of " + name, "G_ASORT", "1");
		assertEquals(200, r.status);
		return idAfter(WebApp.get(MC + "?method=groupList&needback=true&name=" + enc(name)).body, name, "group_id");
	}

	static String newColumn(String groupId, String name) throws Exception {
		// Defaults to a text column bound to T_UDS_GROUP.GROUP_NAME.
		return newColumn(groupId, name, "T_UDS_GROUP", "GROUP_NAME");
	}

	static String newColumn(String groupId, String name, String table, String code) throws Exception {
		WebApp.Response r = WebApp.post(MC, "method", "save_column", "C_COLUMN_ID", "", "C_GROUP_ID", groupId,
				"C_TABLE_NAME", table, "C_COLUMN_NAME", name, "C_COLUMN_CODE", code, "C_COLUMN_UI_TYPE",
				"text", "C_COLUMN_TYPE", "text", "C_COLUMN_CONF", "3", "C_ASORT", "");
		assertEquals(200, r.status);
		// The id comes back URL-encoded inside quoted text: %22 is a double quote and %3A a colon,
		// so this matches column_id":"<id>.
		Matcher m = Pattern.compile("column_id%22%3A%22([0-9a-f]{32})").matcher(r.body);
		assertTrue(r.body, m.find());
		return m.group(1);
	}

	static String newTemplate(String groupId, String name, String conditionId, String resultId) throws Exception {
		// Each id list is wrapped in || delimiters, here with one condition column and one result
		// column.
		WebApp.Response r = WebApp.post(MC, "method", "save_template", "T_TEMPLATE_ID", "", "T_GROUP_ID", groupId,
				"T_TEMPLATE_NAME", name, "T_TEMPLATE_CODE", name, "T_TEMPLATE_DESC", "", "T_ASORT", "",
				"columnConditionIDs", "||" + conditionId + "||", "columnGroupIDs", "||" + resultId + "||");
		assertEquals(200, r.status);
		return idAfter(WebApp.get(MC + "?method=templateList&group_id=" + groupId).body, name, "template_id");
	}

	@Test
	public void savedGroupIsListedShownAndDeleted() throws Exception {
		String name = unique("grp");
		String id = newGroup(name);
		WebApp.Response detail = WebApp.get(MC + "?method=group_detail&group_id=" + id);
		assertTrue(detail.body, detail.body.contains("value=\"desc of " + name + "\""));

		String listUrl = MC + "?method=groupList&needback=true&name=" + enc(name);
		// backurl is encoded here as a whole and encoded again when it is put into the delete URL,
		// so after the request is decoded the parameter still holds an encoded URL.
		String backurl = enc(MC + "?method=groupList&needback=true&name=" + enc(name));
		WebApp.Response del = WebApp.get(MC + "?method=deleteGroup&group_id=" + id + "&backurl=" + enc(backurl));
		// After the delete, the reply holds a form built from backurl that leads back to
		// groupList.
		assertTrue(del.body, del.body.contains("name=\"method\" value=\"groupList\""));
		assertFalse(WebApp.get(listUrl).body.contains("group_id=" + id));
	}

	@Test
	public void savingAGroupAgainUpdatesIt() throws Exception {
		String name = unique("grp");
		String id = newGroup(name);
		// Posting again with the existing id updates that group instead of adding a second one.
		WebApp.post(MC, "method", "save_group_basic_info", "G_GROUP_ID", id, "G_GROUP_NAME", name + "x",
				"G_GROUP_DESC", "", "G_ASORT", "");
		String list = WebApp.get(MC + "?method=groupList&name=" + enc(name)).body;
		assertTrue(list, list.contains(name + "x"));
		// Splitting on the link text gives one more piece than there are links, so this asserts
		// exactly one group_detail link.
		assertEquals(list, 1, list.split("method=group_detail").length - 1);
	}

	@Test
	public void newGroupAndGroupBasicInfoPages() throws Exception {
		WebApp.Response r = WebApp.get(MC + "?method=new_group");
		assertTrue(r.body, r.body.contains("name=\"G_GROUP_NAME\" value=\"\""));
		assertEquals(200, WebApp.get(MC + "?method=group_basic_info").status);
	}

	@Test
	public void savedColumnIsListedDefinedReferencedAndDeleted() throws Exception {
		String group = newGroup(unique("grp"));
		String name = unique("col");
		WebApp.Response saved = WebApp.post(MC, "method", "save_column", "C_COLUMN_ID", "", "C_GROUP_ID", group,
				"C_TABLE_NAME", "T_UDS_GROUP", "C_COLUMN_NAME", name, "C_COLUMN_CODE", "GROUP_NAME", "C_COLUMN_UI_TYPE",
				"text", "C_COLUMN_TYPE", "text", "C_COLUMN_CONF", "3", "C_ASORT", "");
		// The save reply is a script that passes the column data to the parent frame's
		// updateColumnInfo.
		assertTrue(saved.body, saved.body.contains("parent.updateColumnInfo(unescape(s));"));
		Matcher m = Pattern.compile("column_id%22%3A%22([0-9a-f]{32})").matcher(saved.body);
		assertTrue(saved.body, m.find());
		String id = m.group(1);

		assertTrue(WebApp.get(MC + "?method=columnList").body.contains(name));
		WebApp.Response define = WebApp.get(MC + "?method=columnDefine&type=edit&column_id=" + id);
		assertTrue(define.body, define.body.contains("name=\"C_COLUMN_NAME\" value=\"" + name + "\""));
		assertTrue(define.body, define.body.contains("value=\"" + group + "\" selected"));
		assertTrue(define.body, define.body.contains("<option value=\"T_UDS_GROUP\">"));
		assertTrue(define.body, define.body.contains("<emOperator operator=\"E\",isSupported:0"));
		assertTrue(define.body, define.body.contains("function updateColumnInfo"));
		WebApp.Response ref = WebApp.get(MC + "?method=columnReference&type=view&column_id=" + id);
		assertTrue(ref.body, ref.body.contains("&quot;column_name&quot;:&quot;" + name + "&quot;"));

		// The update posts only some fields, together with the existing id.
		WebApp.post(MC, "method", "save_column", "C_COLUMN_ID", id, "C_GROUP_ID", group, "C_COLUMN_NAME", name + "x",
				"C_COLUMN_CONF", "2");
		assertTrue(WebApp.get(MC + "?method=columnList").body.contains(name + "x"));

		assertEquals(200, WebApp.get(MC + "?method=deleteColumn&column_id=" + id).status);
		assertFalse(WebApp.get(MC + "?method=columnList").body.contains(name));
	}

	@Test
	public void columnListFormShowsTheColumnNameAsText() throws Exception {
		// The name holds <, > and &, so the test can check that they are HTML-escaped in the
		// option text.
		String name = unique("col") + " <net> & gross";
		String id = newColumn(newGroup(unique("grp")), name);
		// Calls the handler directly with no parameters and reads what it wrote to the response.
		HandlerCall call = new HandlerCall();
		new UDSHandler().columnList(call.request, call.response);
		assertTrue(call.output(), call.output().contains("<option value = \"" + id + "\">"
				+ name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</option>"));
	}

	@Test
	public void newColumnPageOffersTheGroupsAndEveryOperator() throws Exception {
		String groupName = unique("grp");
		String group = newGroup(groupName);
		WebApp.Response r = WebApp.get(MC + "?method=columnDefine&group_id=" + group);
		assertTrue(r.body, r.body.contains("value=\"" + group + "\" selected>" + groupName));
		// The IN operator is listed as unsupported, with an empty condition_sql.
		assertTrue(r.body, r.body.contains("<emOperator operator=\"IN\",isSupported:0,condition_sql:\"\",isInArray: 1>"));
	}

	@Test
	public void columnEditAnswersNothing() throws Exception {
		WebApp.Response r = WebApp.get(MC + "?method=columnEdit");
		assertEquals(200, r.status);
		// A 200 status with an empty body is the expected answer.
		assertEquals("", r.body);
	}

	@Test
	public void savedTemplateIsListedDefinedAndDeleted() throws Exception {
		String group = newGroup(unique("grp"));
		String condName = unique("cond");
		String resName = unique("res");
		String cond = newColumn(group, condName);
		String res = newColumn(group, resName);
		String name = unique("tpl");
		String id = newTemplate(group, name, cond, res);

		WebApp.Response define = WebApp.get(MC + "?method=template_define&group_id=" + group + "&template_id=" + id);
		assertTrue(define.body, define.body.contains("name=\"T_TEMPLATE_NAME\" value=\"" + name + "\""));
		assertTrue(define.body, define.body.contains(condName));
		assertTrue(define.body, define.body.contains(resName));
		// cond is checked as a condition column. res is offered there unchecked, and it is checked
		// as a result column.
		assertTrue(define.body, define.body.contains("name=\"condition_column\" value=\"" + cond + "\" checked>"));
		assertTrue(define.body, define.body.contains("name=\"condition_column\" value=\"" + res + "\">"));
		assertTrue(define.body, define.body.contains("name=\"result_column\" value=\"" + res + "\" checked>"));

		WebApp.Response search = WebApp.get(MC + "?method=uds_search_define&template_id=" + id);
		String body = search.body;
		assertTrue(body, body.contains("name=\"cond_column\" value=\"" + cond + "\">" + condName));
		assertTrue(body, body.contains("id=\"result_" + res + "\">" + resName));
		// The search page offers only the template's condition columns, not its result column.
		assertFalse(body, body.contains("name=\"cond_column\" value=\"" + res + "\""));

		assertEquals(200, WebApp.get(MC + "?method=deleteTemplate&template_id=" + id).status);
		assertFalse(WebApp.get(MC + "?method=templateList&group_id=" + group).body.contains(name));
	}

	@Test
	public void savingATemplateAgainReplacesItsColumnsAndItsCachedData() throws Exception {
		String group = newGroup(unique("grp"));
		String a = newColumn(group, unique("a"));
		String b = newColumn(group, unique("b"));
		String name = unique("tpl");
		String id = newTemplate(group, name, a, b);
		assertTrue(WebApp.get(MC + "?method=template_define&group_id=" + group + "&template_id=" + id).body
				.contains("value=\"" + name + "\""));

		// Saving again with b as the only condition column and no result columns.
		WebApp.post(MC, "method", "save_template", "T_TEMPLATE_ID", id, "T_GROUP_ID", group, "T_TEMPLATE_NAME",
				name + "x", "columnConditionIDs", "||" + b + "||", "columnGroupIDs", "");
		assertTrue(WebApp.get(MC + "?method=template_define&group_id=" + group + "&template_id=" + id).body
				.contains("value=\"" + name + "x\""));
		String body = WebApp.get(MC + "?method=uds_search_define&template_id=" + id).body;
		// The search page shows the new column set at once, with nothing left over from the first
		// save.
		assertTrue(body, body.contains("name=\"cond_column\" value=\"" + b + "\""));
		assertFalse(body, body.contains("name=\"cond_column\" value=\"" + a + "\""));
		assertFalse(body, body.contains("id=\"result_"));
	}
}
