/*
 * Routes AJAX calls by their "method" parameter to GridHandler and writes the handler's string
 * result as the response body. The value "get_customize_column" reads a grid layout and
 * "save_customize_column" stores one.
 */
package com.bralalio.common.ui.grid.servlet;

import com.bralalio.common.ui.grid.handler.GridHandler;
import com.bralalio.core.base.ServletBase;
import com.bralalio.core.web.RequestKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @file GridAjaxServlet.java
 * @brief grid ajax请求
 */

public class GridAjaxServlet extends ServletBase
{
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void performTask(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String sRet = "";
		// A RequestKit must already be stored under this request attribute, or the next line
		// throws NullPointerException.
		RequestKit requestKit = (RequestKit)request.getAttribute("RequestKit");
		String method = requestKit.getParameter("method", "");
		
		GridHandler gh = new GridHandler();
		
		if ("get_customize_column".equals(method))
		{
			String gridId = request.getParameter("grid_id");
			// Passing null as the user id makes the SQL builder add no USER_ID condition.
			sRet = gh.getCustomizeColumnJson(null,gridId);
		}
		else if ("save_customize_column".equals(method))
		{			
			String gridId = request.getParameter("grid_id");
			String json = request.getParameter("col_json");
			sRet = gh.saveCustomizeColumn(gridId,json);
		}
		
		// For an unknown or missing method, sRet stays "" and an empty body is written.
		appendString(sRet);
	}
}
