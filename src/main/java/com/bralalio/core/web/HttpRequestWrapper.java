/*
 * Wraps a request so that, when asm_req_type is "search", single and multiple parameter values are
 * trimmed and have single quotes doubled. The one parameter named by
 * asm_sql_filter_except_param_name is exempt. The mode and the exempt name are read once, in the
 * constructor.
 */
package com.bralalio.core.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HttpRequestWrapper extends HttpServletRequestWrapper {
	//是否是查询
	private boolean isSearchRequest = false;
	private String except_param_name = "";

	public HttpRequestWrapper(HttpServletRequest request) {
		super(request);
		isSearchRequest = "search".equals(request.getParameter("asm_req_type"));
		except_param_name = request
				.getParameter("asm_sql_filter_except_param_name");
		if (except_param_name == null)
			except_param_name = "";
	}

	public String[] getParameterValues(String name) {
		String[] values = super.getParameterValues(name);

		if (isSearchRequest && values != null && !except_param_name.equals(name)) {
			for (int i = 0; i < values.length; i++)
				values[i] = filterSQLKeyword(values[i]);
			return values;
		}
		return values;
	}

	public String getParameter(String name) {
		return isSearchRequest && !except_param_name.equals(name) ? filterSQLKeyword(super.getParameter(name))
				: super.getParameter(name);
	}

	private String filterSQLKeyword(String value) {
		if (value == null || value.length() == 0)
			return value;
		// Example: " O'Brien " becomes "O''Brien"; null and empty values pass through unchanged.
		return value.trim().replace("'", "''");
	}
}
