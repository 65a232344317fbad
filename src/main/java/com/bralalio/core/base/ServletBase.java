/*
 * Base servlet that sends GET and POST through doPost. doPost wraps the request, stores it and the
 * response in per-thread slots, attaches a RequestKit attribute and calls performTask. performTask
 * picks the public subclass method named by the "method" parameter and invokes it with the request
 * and response. The forward, redirect and append helpers take no request or response, so they work
 * only on the thread that is inside doPost. The append helpers write one JSON-like string with
 * single-quoted keys or values and then close the writer. Errors are passed to ExceptionHandler
 * rather than thrown.
 */
package com.bralalio.core.base;

import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordJsonEncoder;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.ExceptionHandler;
import com.bralalio.core.web.HTMLGenerator;
import com.bralalio.core.web.HttpRequestWrapper;
import com.bralalio.core.web.RequestKit;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet基类，程序开发人员继承此类，实现service方法
 * servletMust have no parameter constructor
 * 
 */
public abstract class ServletBase extends HttpServlet
{
	private static final long serialVersionUID = 8355925996675325169L;
	/**
	 * Set at the start of every doPost, so helpers see the current request only when called on the
	 * thread handling it.
	 */
	private static ThreadLocal<HttpServletRequest> m_request = new ThreadLocal<HttpServletRequest>();
	private static ThreadLocal<HttpServletResponse> m_response = new ThreadLocal<HttpServletResponse>();

	/**
	 * 构造方法
	 */
	public ServletBase()
	{	
	
	}
	
	/**
	 * 转发
	 * 
	 * @param url
	 * @throws ServletException
	 * @throws IOException
	 */
	protected final void forward(String url) throws ServletException, IOException
	{
		// Forwards the wrapped request that doPost stored, not the container's original object.
		m_request.get().getRequestDispatcher(url).forward(m_request.get(), m_response.get());
	}

	protected final void forwardIgnoreException(String url)
	{
		try
		{
			m_request.get().getRequestDispatcher(url).forward(m_request.get(), m_response.get());
		}
		catch (Throwable e)
		{
			// A failed forward is handed to ExceptionHandler instead of being thrown to the
			// caller.
			ExceptionHandler.handleExceptionAndError(e, m_request.get(), m_response.get());
		}
	}

	/**
	 * 重定向
	 * @param url
	 * @throws IOException
	 */
	public final void redirect(String url) throws IOException
	{
		m_response.get().sendRedirect(url);
	}
	
	public final void redirectIgnoreException(String url)
	{
		try
		{
			m_response.get().sendRedirect(url);
		}
		catch (Throwable e)
		{
			ExceptionHandler.handleExceptionAndError(e, m_request.get(), m_response.get());
		}
	}

	/**
	 * GET请求交由doPost处理
	 */
	public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Both are final, so every request, GET or POST, goes through the same wrapping and
		// dispatch.
		doPost(request, response);
	}

	/**
	 * 包装请求并分派到performTask
	 */
	public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			// 包装requqest
			request = new HttpRequestWrapper(request);
			// 保存request和response供线程使用
			m_request.set(request);
			m_response.set(response);
			RequestKit requestKit = new RequestKit(request);
			request.setAttribute("RequestKit", requestKit);
			performTask(request, response);
		}
		catch (Throwable e)
		{
			// Catches Throwable so even Errors from a handler reach ExceptionHandler with the
			// stored request and response.
			ExceptionHandler.handleExceptionAndError(e, m_request.get(), m_response.get());
		}
	}

	/**
	 * 直接输出字符串
	 * 
	 * @param s
	 * @throws IOException
	 */
	protected final void appendString(String s) throws IOException
	{		
		// 设定响应头信息
		m_response.get().setContentType("text/html;charset=UTF-8");		
		// 获取字符输出流
		PrintWriter pw = m_response.get().getWriter();
		pw.write(s);
		pw.close();
	}

	/**
	 * 获取一个带有输出值的串
	 * 成功，data可以是字符串，也可以是json跟exee前台约定格式：{result:'success',data:''}
	 * 
	 * @param s
	 */
	protected void appendSuccessResult(String s)
	{
		try{
			// Null or text starting with "{" is inserted raw as the data value; other text is
			// quoted, so "ok" gives {result:'success',data:'ok'}.
			if(s==null||s.startsWith("{"))
				appendString("{result:'success',data:"+s+"}");
			else
				appendString("{result:'success',data:'"+s+"'}");
		}catch(Exception e){
			appendStringIgnoreException("{result:'error',data:'"+e.toString()+"'}");
		}
	}

	/**
	 * 获取一个带有错误值的串
	 * 返回失败，data可以是字符串，也可以是json跟exee前台约定格式：{result:'error',data:''}
	 * 
	 * @param s
	 */
	protected void appendErrorResult(String s)
	{
		if(s==null||s.startsWith("{"))
			appendStringIgnoreException("{result:'error',data:"+s+"}");
		else
			appendStringIgnoreException("{result:'error',data:'"+s+"'}");
	}

	protected void appendErrorResult(Throwable e)
	{
		String s = e.toString();
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; an exception text of It's becomes It\'s.
		s = s.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
		appendStringIgnoreException("{result:'error',data:'"+s+"'}");
		
	}
	/**
	 * 直接输出字符串,忽略异常
	 * 
	 * @param outputString
	 */
	protected final void appendStringIgnoreException(String outputString)
	{
		try
		{
			// 设定响应头信息
			m_response.get().setContentType("text/html;charset=UTF-8");
			// 获取字符输出流
			PrintWriter pw = m_response.get().getWriter();
			pw.write(outputString);
			pw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 封装Record为Json格式字符串 ，添加到响应流中
	 * 
	 * @param record
	 */
	protected void appendReocrdJson(Record record)
	{
		StringBuffer sb = new StringBuffer();
		// A null record writes data:null rather than failing.
		sb.append("{'result':'success','data':").append(record == null ? "null" : record.getJsonString()).append("}");

		try
		{
			appendString(sb.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			appendStringIgnoreException("{'result':error,'data':'" + e.toString() + "'}");
		}
	}

	/**
	 * 封装RecordSet为Json格式字符串 ，添加到响应流中
	 * 
	 * @param recordSet
	 */
	protected void appendReocrdSetJson(RecordSet recordSet)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{'result':'success','data':").append(recordSet == null ? "null" : recordSet.getJsonString()).append("}");

		try
		{
			appendString(sb.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			appendStringIgnoreException("{'result':error,'data':'" + e.toString() + "'}");
		}
	}

	/**
	 * 封装RecordSet为Json格式字符串 ，添加到响应流中
	 * 
	 * @param recordSet
	 * @param jsonEncoder
	 */
	protected void appendReocrdSetJson(RecordSet recordSet, RecordJsonEncoder jsonEncoder)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{'result':'success','data':").append(recordSet == null ? "null" : recordSet.getJsonString(jsonEncoder)).append("}");

		try
		{
			appendString(sb.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			appendStringIgnoreException("{'result':error,'data':'" + e.toString() + "'}");
		}
	}

	protected void appendData4Grid(RecordSet recordSet, PagingInfo pagingInfo)
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("{");

			// A null record set still yields a grid reply with an empty data array and an empty
			// grid_attr; paging is added only when given.
			sb.append("'data':").append(recordSet == null ? "[]" : recordSet.getJsonString());
			
			if(pagingInfo!=null)
			{
				sb.append(",'paging':").append(pagingInfo.getJsonString());
			}
			
			sb.append(",'grid_attr':{");
			if (recordSet != null)
			{
				String s = recordSet.getRawSQL();
				// 防止双引号或单引号导致JSON解释出错
				sb.append("'grid_raw_sql':'").append(s.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"")).append("'");
			}
			sb.append("}}");

			appendString(sb.toString());
		}
		catch (Exception e)
		{
			// On failure the plain exception text is written, not a result object.
			appendStringIgnoreException(e.toString());
		}
	}

	/**
	 * 转向到goback.jsp,输出错误信息后返回
	 * 转到goback页面
	 * 
	 * @param request
	 * @param response
	 */

	public void goback(HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			// RequestDispatcher的路径相对于应用上下文
			request.getRequestDispatcher("/jsp/common/goback.jsp").forward(request, response);
		}
		catch (Throwable e)
		{
			ExceptionHandler.handleExceptionAndError(e, request, response);
		}
	}

	/**
	 * 请求中未指定method参数时的默认处理
	 * 当参数method丢失时，通过此方法查看反应，子类可以重写
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	protected void defaultAction(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Plain text, not the result-object format the other helpers use.
		appendString("the parameter method is missed.");
	}

	/**
	 * 用来执行真正的工作
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	protected void performTask(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Servlet处理过程中抛出异常，在Servlet被调用的过程中，这些异常都被封装成了InvocationTargetException，
		// 在调用端通过e.getTargetException()来得到真正被抛出的异常对象，从而得到原始的异常。

		String action = request.getParameter("method");

		try
		{
			// A missing or empty method parameter goes to defaultAction, which subclasses may
			// override.
			if (action == null || "".equals(action))
			{
				defaultAction(request, response);
				return;
			}

			Class[] paramTypes =
			{ Class.forName("javax.servlet.http.HttpServletRequest"), Class.forName("javax.servlet.http.HttpServletResponse") };
			// getMethod finds only public methods, including inherited ones, with exactly the
			// request and response parameter types.
			Method method = this.getClass().getMethod(action, paramTypes);
			// Methods declared by ServletBase or any of its superclasses are refused, so
			// method=doPost or method=goback ends in the "no public method" message.
			if (method.getDeclaringClass().isAssignableFrom(ServletBase.class))
				throw new NoSuchMethodException(action);
			Object[] paramValues =
			{ request, response };
			method.invoke(this, paramValues);

		}
		catch (NoSuchMethodException e)
		{
			// The action name is escaped before it is echoed in the response.
			appendString(this.getClass().getSimpleName() + " has no public method named '"+HTMLGenerator.escapeAttribute(action)+"', or the parameter 'method' is wrong.");
		}
		catch (InvocationTargetException e)
		{
			ExceptionHandler.handleExceptionAndError(e.getTargetException(), request, response);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleExceptionAndError(e, request, response);
		}
		catch (Error e)
		{
			ExceptionHandler.handleExceptionAndError(e, request, response);
		}
	}

}
