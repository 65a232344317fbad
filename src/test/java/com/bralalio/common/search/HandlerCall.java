package com.bralalio.common.search;

import com.bralalio.core.web.RequestKit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request with parameters (and the RequestKit attribute the servlets set) and a response whose
 * writer is kept, for calling the search handlers directly.
 */
public final class HandlerCall {

	public final HttpServletRequest request;
	public final HttpServletResponse response;
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	private final StringWriter out = new StringWriter();

	/**
	 * Builds the request from name/value pairs, one value per name, with the RequestKit attribute set,
	 * and a response whose written text is kept.
	 *
	 * @param nameValues parameter names and values, alternating
	 */
	public HandlerCall(String... nameValues) {
		final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], new String[] {nameValues[i + 1]});
		}
		request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getParameter":
						String[] v = params.get(args[0]);
						return v == null ? null : v[0];
					case "getParameterValues":
						return params.get(args[0]);
					case "getParameterNames":
						return Collections.enumeration(params.keySet());
					case "getParameterMap":
						return params;
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						attributes.put((String) args[0], args[1]);
						return null;
					case "getRequestURI":
						return "/servlet/Handler";
					case "getContextPath":
						return "";
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
		attributes.put("RequestKit", new RequestKit(request));
		final PrintWriter writer = new PrintWriter(out);
		response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
					if ("getWriter".equals(m.getName())) {
						return writer;
					}
					throw new UnsupportedOperationException(m.getName());
				});
	}

	/**
	 * Returns a request attribute, e.g. one a handler set for its page.
	 *
	 * @param name the attribute name
	 * @return the attribute value, or null
	 */
	public Object attr(String name) {
		return attributes.get(name);
	}

	/**
	 * Returns the text written to the response so far.
	 *
	 * @return the written text
	 */
	public String output() {
		return out.toString();
	}
}
