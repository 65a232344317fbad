/*
 * Routes servlet exceptions and errors to one replaceable handler instance, which logs a detailed
 * report and writes a short notice to the response. handleExceptionAndError sorts a Throwable into
 * Error or Exception and dispatches to the current instance's overridable hooks, both of which
 * default to handleThrowable. That method builds the report in a StringWriter, logs it through
 * log4j, then opens the response writer for the user-facing message. Because the instance is a
 * shared static, a subclass installed with setExceptionHandler affects every later dispatch.
 */
package com.bralalio.core.web;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * Title: 异常处理器
 * 
 * Description: 对所有的异常进行统一处理
 */
public class ExceptionHandler {

	private static ExceptionHandler m_ins = new ExceptionHandler();
	private static Logger logger = Logger.getLogger(ExceptionHandler.class);

	/**
	 * Replaces the shared handler for all later calls; null is rejected so dispatch never reaches
	 * a null instance.
	 */
	public final static void setExceptionHandler(ExceptionHandler eh) {
		if (eh == null)
			throw new IllegalArgumentException("the param can not be null.");
		m_ins = eh;
	}

	/**
	 * 调用处理器
	 */
	public final static void handleExceptionAndError(Throwable e,
			ServletRequest request, ServletResponse response) {
		if (e instanceof Error) {
			m_ins.handleError((Error) e, request, response);
		} else {
			m_ins.handleException((Exception) e, request, response);
		}
	}

	/**
	 * 获取最内层的根异常
	 */
	public static Exception getRootCause(Exception e) {
		Exception root = e;
		// Walks the cause chain while each cause is an Exception and stops at the first null or
		// Error cause, so A caused by B caused by an Error returns B.
		while (root.getCause() instanceof Exception) {
			root = (Exception) root.getCause();
		}
		return root;
	}

	/**
	 * 处理异常
	 */
	public void handleException(Exception e, ServletRequest request,
			ServletResponse response) {
		handleThrowable(e, request, response);
	}

	/**
	 * 处理Error
	 */
	public void handleError(Error e, ServletRequest request,
			ServletResponse response) {
		handleThrowable(e, request, response);
	}

	/**
	 * 具体处理
	 */
	private void handleThrowable(Throwable e, ServletRequest request,
			ServletResponse response) {
		response.setContentType("text/html;charset=GBK");
		StringWriter detail = new StringWriter();
		PrintWriter pw = new PrintWriter(detail);
		try {
			pw.println("this message is print by ExceptionHandler,something maybe wrong!");
			pw.println("the exception message is " + e.toString());
			try {
				// Looks up a public no-arg getRootCause by reflection, as ServletException has; a
				// missing method or any failure is swallowed so the plain stack trace still
				// prints.
				Method getRootCauseMethod = e.getClass().getMethod(
						"getRootCause");
				Throwable rootCause = (Throwable) getRootCauseMethod.invoke(e);
				if (rootCause != null && rootCause != e) {
					pw.println("the root cause is " + rootCause.toString());

					pw.println("the following is the root cause stack trace:");
					StackTraceElement[] stack = rootCause.getStackTrace();
					for (int i = 0; i < stack.length; i++) {
						StackTraceElement element = stack[i];
						pw.println(element.getClassName() + "."
								+ element.getMethodName() + "("
								+ element.getFileName() + ":"
								+ element.getLineNumber() + ")");
						// The trace stops after the first HttpServlet frame and prints an
						// ellipsis, so frames below the servlet entry point are left out.
						if ("javax.servlet.http.HttpServlet"
								.equals(element.getClassName())) {
							pw.println("......");
							break;
						}
					}
					pw.println("");
				}
			} catch (Throwable e1) {
			}

			pw.println("the following is the exception stack trace:");

			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				StackTraceElement element = stack[i];
				pw.println(element.getClassName() + "."
						+ element.getMethodName() + "(" + element.getFileName()
						+ ":" + element.getLineNumber() + ")");
				if ("javax.servlet.http.HttpServlet".equals(element
						.getClassName())) {
					pw.println("......");
					break;
				}
			}
			// The full detail goes only to the log; the browser gets just the fixed notice below,
			// written through pw, which is reassigned to the response writer.
			logger.error(detail.toString());
			pw = response.getWriter();
			pw.println("");
			pw.println("<xmp>");
			pw
					.println("this message is print by ExceptionHandler,something maybe wrong!");
			pw.println("</xmp>");

		} catch (Exception newe) {
			logger.error(newe.toString());
		} finally {
			// If getWriter succeeded, pw is the response writer here, otherwise the StringWriter's
			// PrintWriter; whichever it is gets closed.
			if (pw != null)
				pw.close();
		}
	}

}
