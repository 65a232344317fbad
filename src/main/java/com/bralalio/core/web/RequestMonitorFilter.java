/*
 * Logs the time, URI and parameters of requests whose URI passes a case-insensitive Jakarta Regexp
 * test, and passes every request down the chain either way. init reads two init parameters into
 * static fields and compiles them into static RE objects that doFilter reads. If an include
 * pattern exists, it alone decides; if not, an exclude pattern's match is inverted; with neither,
 * nothing is logged. Failures while logging are logged and never stop the chain.
 */
package com.bralalio.core.web;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;

/**
 * 请求监控过滤器，记录匹配URL的请求信息和参数
 */
public class RequestMonitorFilter implements Filter {
    
	protected FilterConfig filterConfig;

	protected static Log log = LogFactory.getLog(RequestMonitorFilter.class);

	/**
	 * Static, so shared by every instance; init only reads the parameter while this is still null,
	 * so the first initialised instance's value is kept.
	 */
	private static String _expect_url = null;

	private static String _except_url = null;

	private static RE _expect_url_re;

	private static RE _except_url_re;
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public RequestMonitorFilter() {
    }

    public void init(FilterConfig config) throws ServletException {
    	log.info("RequestMonitorFilter init...");
        filterConfig = config;

		try {
			if (_expect_url == null)
				_expect_url = filterConfig.getInitParameter("_expect_url");

			if (_except_url == null)
				_except_url = filterConfig.getInitParameter("_except_url");
			
			// A missing or empty parameter leaves the RE null, which doFilter treats as no
			// pattern.
			if (_expect_url != null && !_expect_url.equals("")) {
				RECompiler compiler = new RECompiler();
				REProgram rep = compiler.compile(_expect_url);
				// Case-independent matching, so a pattern "/admin" also accepts "/Admin/x".
				_expect_url_re = new RE(rep, RE.MATCH_CASEINDEPENDENT);
			}
			if (_except_url != null && !_except_url.equals("")) {
				RECompiler compiler = new RECompiler();
				REProgram rep = compiler.compile(_except_url);
				_except_url_re = new RE(rep, RE.MATCH_CASEINDEPENDENT);
			}
		} catch (Exception e) {
			// A pattern that fails to compile is only logged, and the filter runs with that RE
			// left unset.
			log.error(e.toString(),e.getCause());
			e.printStackTrace();
		}
    }


     public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
                            ServletException {
    	 
		try{
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			String uri = httpRequest.getRequestURI();

			boolean doFilter = false;
			log.debug("current uri : " + uri);

			// With both patterns set, the exclude pattern is never consulted.
			if (_expect_url_re != null) {
				doFilter = _expect_url_re.match(uri);
			} else if (_except_url_re != null) {
				doFilter = !_except_url_re.match(uri);
			}

			if (doFilter) {
				process(request, response);
			}
		}catch (Exception e) {
			// Errors while logging are reduced to their root cause and logged, and the request
			// still continues.
			Exception ex = ExceptionHandler.getRootCause(e);
			log.error(ex.toString());
		}
		
		// Runs whether or not the request was logged or logging failed.
		try {
			chain.doFilter(request, response);
		} catch (Exception e) {
			ExceptionHandler.handleExceptionAndError(e, request, response);
		}
	}

	private void process(ServletRequest request, ServletResponse response) throws IOException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String currenturi = httpRequest.getRequestURI();
		log.info("-------------------------Request Information-------------------------");
		// SimpleDateFormat keeps mutable state, so the one static instance is locked while
		// formatting.
		synchronized (sdf) {
		log.info("request time = " + sdf.format(new Date()));
		}
		log.info("request uri = " + currenturi);
		
		for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
			String param = e.nextElement();
			// getParameter yields only the first value of a multi-valued parameter.
			String value = request.getParameter(param);
			if (value != null) {
				log.info("parameter: " + param + " = " + value);
			}
		}
		log.info("---------------------------------------------------------------------");
	}

    public void destroy() {
    }

}
