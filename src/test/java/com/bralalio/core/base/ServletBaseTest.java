/*
 * Calls doGet of a small ServletBase subclass directly, with a fake request and a response that
 * writes into a StringWriter. The method parameter must name a public handler of that servlet. For
 * the inherited doGet and doPost, and for a name that is not a method, the answer is a text
 * message instead.
 */
package com.bralalio.core.base;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.bralalio.test.FakeHttp;

/**
 * Tests the dispatch of ServletBase: the request parameter method names the public handler of the
 * servlet that answers the request.
 *
 * @see com.bralalio.core.base.ServletBase
 */
public class ServletBaseTest {

	/** A servlet with one handler. */
	public static class Greeter extends ServletBase {
		private static final long serialVersionUID = 1L;

		/**
		 * Handlers take the request and response and are picked by name from the method parameter.
		 */
		public void hello(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// appendString adds text to what the response body receives.
			appendString("hello " + request.getParameter("name"));
		}
	}

	/**
	 * Parameters come as alternating names and values; the text the servlet writes is returned.
	 */
	private static String get(String... params) throws Exception {
		StringWriter body = new StringWriter();
		new Greeter().doGet(FakeHttp.request("/servlet/Greeter", params), FakeHttp.response(body));
		return body.toString();
	}

	@Test
	public void theMethodParameterNamesTheHandler() throws Exception {
		assertEquals("hello ann", get("method", "hello", "name", "ann"));
	}

	@Test
	public void theServletsOwnRequestMethodsAreNoHandlers() throws Exception {
		// Even though doPost and doGet are public, the dispatch treats them as not found.
		assertEquals("Greeter has no public method named 'doPost', or the parameter 'method' is wrong.",
				get("method", "doPost"));
		assertEquals("Greeter has no public method named 'doGet', or the parameter 'method' is wrong.",
				get("method", "doGet"));
	}

	@Test
	public void anUnknownMethodNameIsShownAsText() throws Exception {
		// The unknown name is HTML-escaped in the message, so & turns into &amp;.
		assertEquals("Greeter has no public method named 'save&amp;close', or the parameter 'method' is wrong.",
				get("method", "save&close"));
	}
}
