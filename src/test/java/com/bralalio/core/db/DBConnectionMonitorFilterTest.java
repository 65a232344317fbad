/*
 * Runs DBConnectionMonitorFilter over fake requests whose filter chain opens a jdbc/COMP
 * connection and leaves it open. The filter is set up from WEB_XML_CONFIG, which gives only the
 * _except_url pattern. After each request the test checks whether that connection was closed. The
 * second test also checks that an exception thrown by the chain reaches the caller as the same
 * object.
 */
package com.bralalio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

import com.bralalio.test.FakeHttp;

/**
 * Tests DBConnectionMonitorFilter with the _except_url setting of web.xml: a connection a request
 * leaves open is closed when the request ends, except for the URLs that setting excludes, such as
 * stylesheets.
 *
 * @see com.bralalio.core.db.DBConnectionMonitorFilter
 */
public class DBConnectionMonitorFilterTest {

	/**
	 * Stands in for web.xml: it gives _except_url and nothing else, and has no servlet context.
	 */
	private static final FilterConfig WEB_XML_CONFIG = new FilterConfig() {
		public String getFilterName() {
			return "DBConnectionMonitorFilter";
		}

		public ServletContext getServletContext() {
			return null;
		}

		public String getInitParameter(String name) {
			// An ending such as .css excludes a URL; the request for /css/site.CSS expects the
			// upper-case ending to be excluded too.
			return "_except_url".equals(name) ? "\\.(css|js|gif|jpg|png)$" : null;
		}

		public Enumeration<String> getInitParameterNames() {
			return Collections.enumeration(Collections.singletonList("_except_url"));
		}
	};

	/** Runs the request on a thread of its own, as a container does, and gives the connection it left open. */
	private static Connection request(final DBConnectionMonitorFilter filter, final String uri) throws Exception {
		// One-element arrays let the anonymous thread hand back the connection and any failure.
		final Connection[] taken = new Connection[1];
		final Exception[] failed = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				try {
					filter.doFilter(FakeHttp.request(uri), FakeHttp.response(new StringWriter()), new FilterChain() {
						public void doFilter(ServletRequest request, ServletResponse response) {
							try {
								taken[0] = DBConnectionProvider.getConnection("jdbc/COMP");
							} catch (Exception e) {
								failed[0] = e;
							}
						}
					});
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		};
		t.start();
		// Waiting for the thread makes its writes to the arrays visible here before they are read.
		t.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		return taken[0];
	}

	@Test
	public void aConnectionLeftOpenIsClosedWhenTheRequestEnds() throws Exception {
		DBConnectionMonitorFilter filter = new DBConnectionMonitorFilter();
		filter.init(WEB_XML_CONFIG);
		// A servlet URL is not excluded, so its open connection is closed when the request ends.
		assertTrue(request(filter, "/servlet/GridAjaxServlet").isClosed());

		// A stylesheet URL is excluded, so the connection stays open and the test closes it.
		Connection kept = request(filter, "/css/site.CSS");
		assertFalse(kept.isClosed());
		kept.close();
	}

	@Test
	public void aFailedRequestReachesTheContainerAndItsConnectionIsStillClosed() throws Exception {
		final DBConnectionMonitorFilter filter = new DBConnectionMonitorFilter();
		filter.init(WEB_XML_CONFIG);
		// One checked and one unchecked failure, so both kinds of throw are covered.
		for (final Exception failure : new Exception[] { new ServletException("servlet failed"),
				new IllegalStateException("state failed") }) {
			final Connection[] taken = new Connection[1];
			final Exception[] thrown = new Exception[1];
			Thread t = new Thread() {
				public void run() {
					try {
						filter.doFilter(FakeHttp.request("/servlet/GridAjaxServlet"), FakeHttp.response(new StringWriter()),
								new FilterChain() {
									public void doFilter(ServletRequest request, ServletResponse response)
											throws ServletException {
										try {
											taken[0] = DBConnectionProvider.getConnection("jdbc/COMP");
										} catch (Exception e) {
											// Wrapped so a failure to get a connection cannot be
											// taken for the failure under test.
											throw new ServletException(e);
										}
										if (failure instanceof ServletException) {
											throw (ServletException) failure;
										}
										throw (RuntimeException) failure;
									}
								});
					} catch (Exception e) {
						thrown[0] = e;
					}
				}
			};
			t.start();
			t.join();
			// The caller gets the very exception the chain threw, with no wrapping.
			assertEquals(failure, thrown[0]);
			// The connection is closed even though the chain ended with an exception.
			assertTrue(taken[0].isClosed());
		}
	}
}
