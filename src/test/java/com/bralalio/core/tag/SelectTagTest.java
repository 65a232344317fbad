package com.bralalio.core.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.bralalio.test.WebApp;

/**
 * Tests the select JSP tag (SelectTag) through the page src/test/webapp/tag/select.jsp: options
 * from a RecordSet, a Map or a List, with the selected one marked.
 *
 * @see com.bralalio.core.tag.SelectTag
 */
public class SelectTagTest {

	@Test
	public void listsTheOptionsOfARecordSetMapOrListWithTheSelectedOneMarked() throws Exception {
		WebApp.Response r = WebApp.get("/tag/select.jsp");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<select name=\"city\" ><option value=\"BJ\">Beijing</option>"
				+ "<option value=\"SH\" selected=\"selected\">Shanghai</option></select>"));
		assertTrue(r.body, r.body.contains("<select name=\"level\" ><option value=\"1\" selected=\"selected\">low</option>"
				+ "<option value=\"2\">high</option></select>"));
		assertTrue(r.body, r.body.contains("<select name=\"year\" ><option value=\"2024\">2024</option>"
				+ "<option value=\"2025\" selected=\"selected\">2025</option></select>"));
	}
}
