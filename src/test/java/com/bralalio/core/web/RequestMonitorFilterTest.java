package com.bralalio.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.bralalio.test.WebApp;

/**
 * Tests RequestMonitorFilter in the running web application: it logs the URI and parameters of the
 * requests its URL pattern selects, and hands an exception from a request to ExceptionHandler.
 *
 * @see com.bralalio.core.web.RequestMonitorFilter
 */
public class RequestMonitorFilterTest {

	/** Keeps the messages the filter logs. */
	private static class Recorder extends AppenderSkeleton {
		final List<String> messages = new ArrayList<String>();

		protected synchronized void append(LoggingEvent event) {
			messages.add(event.getRenderedMessage());
		}

		synchronized String all() {
			return messages.toString();
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	}

	@Test
	public void requestsTheUrlPatternSelectsAreLogged() throws Exception {
		Logger logger = Logger.getLogger(RequestMonitorFilter.class);
		Recorder recorder = new Recorder();
		logger.addAppender(recorder);
		try {
			String selected = UUID.randomUUID().toString();
			String other = UUID.randomUUID().toString();
			assertEquals(200, WebApp.get("/servlet/GridAjaxServlet?method=none&probe=" + selected).status);
			WebApp.get("/jsp/common/goback.jsp?probe=" + other);
			String logged = recorder.all();
			assertTrue(logged, logged.contains("request uri = /servlet/GridAjaxServlet"));
			assertTrue(logged, logged.contains("parameter: probe = " + selected));
			assertFalse(logged, logged.contains(other));
		} finally {
			logger.removeAppender(recorder);
		}
	}

	@Test
	public void anExceptionFromTheRequestGoesToTheExceptionHandler() throws Exception {
		// goback.jsp fails on a back URL that cannot be decoded
		WebApp.Response r = WebApp.get("/jsp/common/goback.jsp?backurl=%25");
		assertTrue(r.body, r.body.contains("this message is print by ExceptionHandler"));
	}
}
