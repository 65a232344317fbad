package com.bralalio.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application from the real web.xml in an embedded Jetty on 127.0.0.1, started once for
 * all tests, and a small HTTP client for it. Pages under src/test/webapp are served beside the
 * application's own.
 */
public final class WebApp {

	private static Server server;
	private static int port;

	/** An HTTP answer. */
	public static final class Response {
		public final int status;
		public final String body;
		public final String location;
		public final Map<String, List<String>> headers;

		/**
		 * Keeps the parts of one HTTP answer.
		 *
		 * @param status the HTTP status code
		 * @param body the response body as text
		 * @param location the Location header, or null
		 * @param headers all response headers by name
		 */
		Response(int status, String body, String location, Map<String, List<String>> headers) {
			this.status = status;
			this.body = body;
			this.location = location;
			this.headers = headers;
		}
	}

	private WebApp() {
	}

	private static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		Server s = new Server();
		ServerConnector connector = new ServerConnector(s);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		s.addConnector(connector);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/webapp"}));
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		s.setHandler(context);
		s.start();
		port = connector.getLocalPort();
		server = s;
	}

	/** GET of a path with its query, e.g. "/servlet/X?method=a". */
	public static Response get(String pathAndQuery) throws Exception {
		return request(pathAndQuery, null);
	}

	/** POST of name/value pairs as a form. */
	public static Response post(String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return request(path, form.toString());
	}

	private static Response request(String pathAndQuery, String form) throws Exception {
		start();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery)
				.openConnection();
		conn.setInstanceFollowRedirects(false);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();
		}
		int status = conn.getResponseCode();
		InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			is.close();
		}
		String charset = conn.getContentType() != null && conn.getContentType().toUpperCase().contains("GBK") ? "GBK"
				: "UTF-8";
		return new Response(status, bytes.toString(charset), conn.getHeaderField("Location"), conn.getHeaderFields());
	}
}
