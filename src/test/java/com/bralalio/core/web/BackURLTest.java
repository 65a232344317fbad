package com.bralalio.core.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.bralalio.test.FakeHttp;

/**
 * Tests BackURLEncoder and BackURLDecoder: a back URL keeps only the parameters its pattern allows,
 * and a value with an equals sign or an ampersand survives the hidden form HTMLGenerator builds
 * from the decoded URL.
 *
 * @see com.bralalio.core.web.BackURLEncoder
 */
public class BackURLTest {

	private static final String REGION = "^(?!.*(result)|(LTPAToken)).*$";

	@Test
	public void decodeGivesTheURLWithTheKeptParametersOnly() throws Exception {
		String backurl = BackURLEncoder.encode(FakeHttp.request("/servlet/ManageConsoleServlet",
				"method", "show_group_list", "searchresult", "r1", "LTPAToken", "t1", "name", "a b",
				"name", "c"), REGION);
		assertEquals("/servlet/ManageConsoleServlet?method=show_group_list&name=a b&name=c",
				BackURLDecoder.decode(backurl));
	}

	@Test
	public void anEqualsSignOrAnAmpersandInAValueSurvivesTheWayBackThroughTheHiddenForm() throws Exception {
		String backurl = BackURLEncoder.encode(FakeHttp.request("/servlet/X", "sql", "a=1", "dept", "R&D"), REGION);
		String form = HTMLGenerator.getHiddenFormHtml("f", "f", BackURLDecoder.decode(backurl));
		assertEquals("<form method=\"post\" name=\"f\" id=\"f\" action=\"/servlet/X\" >"
				+ "<input type=\"hidden\" name=\"sql\" value=\"a=1\">\n"
				+ "<input type=\"hidden\" name=\"dept\" value=\"R&amp;D\">\n</form>", form);
	}
}
