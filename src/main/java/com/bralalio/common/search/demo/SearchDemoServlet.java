/*
 * Servlet built on ServletBase whose performTask hook has an empty body.
 */
package com.bralalio.common.search.demo;

import com.bralalio.core.base.ServletBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchDemoServlet extends ServletBase {
	
	@Override
	protected void performTask(HttpServletRequest request, HttpServletResponse response) throws Exception {}
}
