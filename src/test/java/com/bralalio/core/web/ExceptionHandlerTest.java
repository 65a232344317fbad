/*
 * Checks that ExceptionHandler keeps error details out of the response. A log4j WriterAppender
 * copies the handler's log into one StringWriter while the FakeHttp response writes the body into
 * another, and the assertions compare the two. A second test gives the handler a response whose
 * getWriter throws, and passes only if nothing escapes.
 */
package com.bralalio.core.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.Test;

import com.bralalio.test.FakeHttp;

/**
 * Tests ExceptionHandler: the client gets a plain message, the log gets the exception and its stack.
 *
 * @see com.bralalio.core.web.ExceptionHandler
 */
public class ExceptionHandlerTest {

	@Test
	public void theClientGetsAPlainMessageAndTheLogTheDetails() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// The appender goes on the handler's own logger and is removed in finally, so it cannot
		// capture output from later tests.
		Logger.getLogger(ExceptionHandler.class).addAppender(appender);
		StringWriter body = new StringWriter();
		try {
			ExceptionHandler.handleExceptionAndError(new IllegalStateException("no data source named reports"),
					FakeHttp.request("/servlet/Report"), FakeHttp.response(body));
		} finally {
			Logger.getLogger(ExceptionHandler.class).removeAppender(appender);
		}
		assertTrue(body.toString(), body.toString().contains("this message is print by ExceptionHandler"));
		assertFalse(body.toString(), body.toString().contains("no data source named reports"));
		// The stack trace names this test class, so its absence from the body shows that no trace
		// reached the client.
		assertFalse(body.toString(), body.toString().contains(ExceptionHandlerTest.class.getName()));
		assertTrue(log.toString(), log.toString().contains("no data source named reports"));
		assertTrue(log.toString(), log.toString().contains(ExceptionHandlerTest.class.getName()));
	}

	@Test
	public void aResponseWhoseStreamIsTakenLeavesTheHandlerQuiet() {
		// Every method except getWriter returns null. getWriter throws as a container does once
		// the output stream is taken.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] a) {
						if (m.getName().equals("getWriter")) {
							throw new IllegalStateException("STREAM");
						}
						return null;
					}
				});
		// There is no assertion; the test fails only if an exception leaves the handler.
		ExceptionHandler.handleExceptionAndError(new IOException("disk full"), FakeHttp.request("/file/x"), response);
	}
}
