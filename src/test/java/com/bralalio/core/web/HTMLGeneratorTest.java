/*
 * Checks the markup HTMLGenerator emits by comparing whole strings, so spacing, attribute order
 * and escaping all matter. The choices come from an insertion-ordered map, a list or a one-row
 * RecordSet. Selected keys are given as a single value, a list or a comma-separated string, and
 * only the matching options get selected or checked.
 */
package com.bralalio.core.web;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

/**
 * Tests the HTML snippets of HTMLGenerator: a hidden form built from a URL, and select lists,
 * checkbox groups and radio groups built from a Map, a List or a RecordSet.
 *
 * @see com.bralalio.core.web.HTMLGenerator
 */
public class HTMLGeneratorTest {

	@Test
	public void buildsHiddenFormSelectCheckboxAndRadioGroups() {
		// The backslash keeps the ampersand inside the value of a instead of starting a new
		// parameter. A null id leaves the id attribute out, and the values come out HTML-escaped.
		assertEquals("<form method=\"post\" name=\"f\" action=\"/do\" >"
				+ "<input type=\"hidden\" name=\"a\" value=\"1&amp;2\">\n"
				+ "<input type=\"hidden\" name=\"b\" value=\"&quot;x&quot;\">\n</form>",
				HTMLGenerator.getHiddenFormHtml("f", null, "/do?a=1\\&2&b=\"x\""));

		// A LinkedHashMap keeps insertion order, so the expected option order is fixed.
		Map<String, String> items = new LinkedHashMap<String, String>();
		items.put("1", "one");
		items.put("2", "two");
		assertEquals("<select name=\"s\" ><option value=\"1\">one</option>"
				+ "<option value=\"2\" selected=\"selected\">two</option></select>",
				HTMLGenerator.getSelectElementHtml("name=\"s\"", items, "2"));
		// A list item serves as both the option value and its text.
		assertEquals("<select id=\"l\" ><option value=\"x\" selected=\"selected\">x</option></select>",
				HTMLGenerator.getSelectElementHtml("id=\"l\"", Arrays.asList("x"), "x"));

		RecordSet rows = new RecordSet();
		Record row = new Record();
		row.addData("ID", "7");
		row.addData("NAME", "seven");
		rows.add(row);
		// The ID column supplies the values and the NAME column supplies the text.
		assertEquals("<select name=\"r\" ><option value=\"7\" selected=\"selected\">seven</option></select>",
				HTMLGenerator.getSelectElementHtml("name=\"r\"", rows, "ID", "NAME", "7"));

		assertEquals("<input type=\"checkbox\" name=\"c\"  value=\"1\"  />one&nbsp;"
				+ "<input type=\"checkbox\" name=\"c\"  value=\"2\"  checked=\"checked\"  />two&nbsp;",
				HTMLGenerator.getCheckBoxGroupHtml("name=\"c\"", items, Arrays.asList("2"), 0, 0));
		assertEquals("<input type=\"radio\" name=\"o\"  value=\"1\"  checked=\"checked\"  />one&nbsp;"
				+ "<input type=\"radio\" name=\"o\"  value=\"2\"  />two&nbsp;",
				HTMLGenerator.getRadioGroupHtml("name=\"o\"", items, "1"));
		// A null selection leaves every radio button unchecked.
		assertEquals("<input type=\"radio\" name=\"p\"  value=\"7\"  />seven&nbsp;",
				HTMLGenerator.getRadioGroupHtml("name=\"p\"", rows, "ID", "NAME", null));
	}

	@Test
	public void writesTextAsTextAndChecksOnlyTheSelectedKeys() {
		Map<String, String> items = new LinkedHashMap<String, String>();
		items.put("1", "R&D");
		items.put("12", "Sales <EU>");
		assertEquals("<select name=\"d\" ><option value=\"1\">R&amp;D</option>"
				+ "<option value=\"12\" selected=\"selected\">Sales &lt;EU&gt;</option></select>",
				HTMLGenerator.getSelectElementHtml("name=\"d\"", items, "12"));
		assertEquals("<input type=\"checkbox\" name=\"c\"  value=\"1\"  />R&amp;D&nbsp;"
				+ "<input type=\"checkbox\" name=\"c\"  value=\"12\"  checked=\"checked\"  />Sales &lt;EU&gt;&nbsp;",
				HTMLGenerator.getCheckBoxGroupHtml("name=\"c\"", items, "12,3"));
	}
}
