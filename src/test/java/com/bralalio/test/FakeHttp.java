package com.bralalio.test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request and a response as a servlet container hands them to a filter or to the request utilities, for the
 * calls that take the request itself rather than an HTTP round trip.
 */
public final class FakeHttp {

	private FakeHttp() {
	}

	/** A request for the URI with name/value pairs as parameters (a name may repeat). */
	public static HttpServletRequest request(final String uri, String... nameValues) {
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (!params.containsKey(nameValues[i])) {
				params.put(nameValues[i], new ArrayList<String>());
			}
			params.get(nameValues[i]).add(nameValues[i + 1]);
		}
		final Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpServletRequest) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getRequestURI")) {
							return uri;
						}
						if (n.equals("getParameterNames")) {
							return Collections.enumeration(params.keySet());
						}
						if (n.equals("getParameter")) {
							List<String> v = params.get(a[0]);
							return v == null ? null : v.get(0);
						}
						if (n.equals("getParameterValues")) {
							List<String> v = params.get(a[0]);
							return v == null ? null : v.toArray(new String[v.size()]);
						}
						if (n.equals("getAttribute")) {
							return attributes.get(a[0]);
						}
						if (n.equals("setAttribute")) {
							attributes.put((String) a[0], a[1]);
							return null;
						}
						throw new UnsupportedOperationException(n);
					}
				});
	}

	/** A response whose written text goes to body. */
	public static HttpServletResponse response(StringWriter body) {
		final PrintWriter writer = new PrintWriter(body);
		return (HttpServletResponse) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getWriter")) {
							return writer;
						}
						if (n.equals("setContentType")) {
							return null;
						}
						throw new UnsupportedOperationException(n);
					}
				});
	}
}
