package com.bralalio.core.base;

import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.ExceptionHandler;
import com.bralalio.core.web.RequestKit;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletBase extends HttpServlet
{
	private static final long serialVersionUID = 8355925996675325169L;

	private static ThreadLocal<HttpServletRequest> m_request = new ThreadLocal<HttpServletRequest>();

	private static ThreadLocal<HttpServletResponse> m_response = new ThreadLocal<HttpServletResponse>();

	protected final void forward(String url) throws ServletException, IOException
	{
		m_request.get().getRequestDispatcher(url).forward(m_request.get(), m_response.get());
	}

	protected final void forwardIgnoreException(String url)
	{
		try
		{
			m_request.get().getRequestDispatcher(url).forward(m_request.get(), m_response.get());
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, m_request.get(), m_response.get());
		}
	}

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
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, m_request.get(), m_response.get());
		}
	}

	@Override
	public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	@Override
	public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{

		try
		{
			m_request.set(request);
			m_response.set(response);
			RequestKit requestKit = new RequestKit(request);
			request.setAttribute("RequestKit", requestKit);

			performTask(request, response);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, m_request.get(), m_response.get());
		}
	}

	protected final void appendString(String s) throws IOException
	{
		m_response.get().setContentType("text/html;charset=UTF-8");
		PrintWriter pw = m_response.get().getWriter();
		pw.write(s);
		pw.close();
	}

	/**
	 * 成功，data可以是字符串，也可以是json跟exee前台约定格式：{result:'success',data:''}
	 * 
	 */
	protected void appendSuccessResult(String s)
	{
		try
		{
			if (s == null || s.startsWith("{"))
			{
				this.appendString("{result:'success',data:" + s + "}");
			}
			else
			{
				this.appendString("{result:'success',data:'" + s + "'}");
			}
		}
		catch (Exception e)
		{
			this.appendStringIgnoreException("{result:'error',data:'" + e.toString() + "'}");
		}

	}

	/**
	 * 返回失败，data可以是字符串，也可以是json跟exee前台约定格式：{result:'error',data:''}
	 * 
	 */
	protected void appendErrorResult(String s)
	{
		if (s == null || s.startsWith("{"))
		{
			this.appendStringIgnoreException("{result:'error',data:" + s + "}");
		}
		else
		{
			this.appendStringIgnoreException("{result:'error',data:'" + s + "'}");
		}

	}

	protected final void appendStringIgnoreException(String s)
	{
		try
		{
			m_response.get().setContentType("text/html;charset=UTF-8");
			PrintWriter pw = m_response.get().getWriter();
			pw.write(s);
			pw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected void appendReocrdJson(Record record)
	{

		StringBuffer sb = new StringBuffer();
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

	protected void appendData4Grid(RecordSet recordSet, PagingInfo pagingInfo)
	{

		try
		{

			StringBuffer sb = new StringBuffer();

			sb.append("{");
			sb.append("'data':").append(recordSet == null ? "[]" : recordSet.getJsonString());
			if (pagingInfo != null)
			{
				sb.append(",'paging':").append(pagingInfo.getJsonString());
			}

			sb.append(",'grid_attr':{");

			if (recordSet != null)
			{
				String strTmp = recordSet.getRawSQL();
				strTmp = strTmp.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"");
				sb.append("'grid_raw_sql':'").append(strTmp).append("'");

			}
			sb.append("}");
			sb.append("}");

			appendString(sb.toString());

		}
		catch (Exception e)
		{
			appendStringIgnoreException(e.toString());
		}

	}

	/**
	 * 转到goback页面
	 */
	public void goback(HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			// RequestDispatcher的路径相对于应用上下文，不能带contextPath
			request.getRequestDispatcher("/jsp/common/goback.jsp").forward(request, response);
			return;
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, request, response);
			return;
		}
	}

	/**
	 * 当参数method丢失时，通过此方法查看反应，子类可以重写
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	protected void defaultAction(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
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
		String action = request.getParameter("method");

		try
		{

			if (action == null || "".equals(action))
			{
				defaultAction(request, response);
			}
			else
			{
				Class[] paramTypes = { Class.forName("javax.servlet.http.HttpServletRequest"), Class.forName("javax.servlet.http.HttpServletResponse") };
				Method method = this.getClass().getMethod(action, paramTypes);

				Object[] paramValues = { request, response };

				method.invoke(this, paramValues);
			}
		}
		catch (NoSuchMethodException e)
		{
			this.appendString(new StringBuilder().append(this.getClass().getSimpleName()).append(" has no public method named '").append(action)
					.append("', or the parameter 'method' is wrong.").toString());
		}
		catch (InvocationTargetException e)
		{
			ExceptionHandler.handleException((Exception) (e.getTargetException()), request, response);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, request, response);
		}
	}

}
