package com.bralalio.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.bralalio.test.WebApp;

/**
 * Tests that the web application starts from its web.xml and answers: an unknown path gives 404,
 * and goback.jsp sends the browser to a back URL through a submitted form.
 */
public class WebAppStartTest {

	@Test
	public void unknownPathIsNotFound() throws Exception {
		assertEquals(404, WebApp.get("/no/such/page").status);
	}

	@Test
	public void gobackSendsTheBrowserBack() throws Exception {
		String backurl = URLEncoder.encode("/servlet/ManageConsoleServlet?method=show_group_list&name=a", "UTF-8");
		WebApp.Response r = WebApp.get("/jsp/common/goback.jsp?backurl=" + URLEncoder.encode(backurl, "UTF-8"));
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("action=\"/servlet/ManageConsoleServlet\""));
		assertTrue(r.body, r.body.contains("name=\"method\" value=\"show_group_list\""));
		assertTrue(r.body, r.body.contains(".submit()"));
	}
}
