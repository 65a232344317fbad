/*
 * Dispatches each request on its "method" parameter, which defaults to uds_template_list when
 * absent. Each branch lets a handler load or change search data on the request, then forwards to a
 * JSP, redirects, or writes a text or JSON body. Every parameter and attribute is read through the
 * RequestKit request attribute, so it must be set before this runs. One UDSSearchHandler serves
 * whichever branch is taken. A method value that matches no branch produces no forward, redirect
 * or output.
 */
package com.bralalio.common.search.servlet;

import com.bralalio.common.search.handler.TemplateDesignHandler;
import com.bralalio.common.search.handler.UDSSearchHandler;
import com.bralalio.core.base.ServletBase;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.BackURLEncoder;
import com.bralalio.core.web.RequestKit;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet选择分发类
 */
public class UDSSearchServlet extends ServletBase
{

	private static final long serialVersionUID = 715244374672281512L;

	
	@Override
	protected void performTask(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		
		RequestKit requestKit = (RequestKit)request.getAttribute("RequestKit");
		String method = requestKit.getParameter("method", "uds_template_list");		
		String backurl = requestKit.getParameter("backurl", "");
		// Only a non-empty backurl is exposed to the JSPs. The delete branch still uses the raw
		// value, which may be empty.
		if (!"".equals(backurl))
		{
			request.setAttribute("backurl", backurl);
		}
		UDSSearchHandler sh = new UDSSearchHandler();
		if ("uds_template_list".equals(method))
		{	
			// The entryurl attribute is built from the current request with this lookahead
			// pattern. The same call recurs in the list and result branches below.
			request.setAttribute("entryurl", BackURLEncoder.encode(request,"^(?!.*(result)|(LTPAToken)).*$"));
			TemplateDesignHandler tdh = new TemplateDesignHandler();
			tdh.templateList(request, response);
			forward("/jsp/comp/uds/search/template_list.jsp");
		}
		else if ("search_define_core".equals(method))
		{
			sh.defineSearch(request, response);
			forward("/jsp/comp/uds/search/search_define_core.jsp");
		}	
		else if ("search_define_alone".equals(method))
		{
			request.setAttribute("entryurl", BackURLEncoder.encode(request,"^(?!.*(result)|(LTPAToken)).*$"));
			sh.defineSearch(request, response);
			forward("/jsp/comp/uds/search/search_define_alone.jsp");
		}	
		else if ("search_dialog".equals(method))
		{
			forward("/jsp/comp/uds/search/search_dialog_tab.jsp");
		}	
		else if ("search_define_dialog".equals(method))
		{
			sh.defineSearch(request, response);
			forward("/jsp/comp/uds/search/search_define_dialog.jsp");
		}			
		else if ("search_list_dialog".equals(method))
		{	
			request.setAttribute("entryurl", BackURLEncoder.encode(request,"^(?!.*(result)|(LTPAToken)).*$"));
			sh.showSearchList(request, response);
			forward("/jsp/comp/uds/search/search_list_dialog.jsp");
		}				
		else if ("uds_search_list".equals(method))
		{	
			request.setAttribute("entryurl", BackURLEncoder.encode(request,"^(?!.*(result)|(LTPAToken)).*$"));
			sh.showSearchList(request, response);
			forward("/jsp/comp/uds/search/search_list.jsp");
		}
		else if ("uds_search_by_xml".equals(method))
		{
			// Here entryurl is set after the search runs, while in the branches above it is set
			// before the handler call.
			sh.doSearchByXml(request, response);
			request.setAttribute("entryurl", BackURLEncoder.encode(request,"^(?!.*(result)|(LTPAToken)).*$"));
			forward("/jsp/comp/uds/search/search_result.jsp");
		}
		else if ("uds_search_by_xml_retjson".equals(method))
		{
			// Answers with a body instead of a page. The helper below reads recordSet and
			// pagingInfo from the RequestKit, so this branch depends on the search leaving them
			// there.
			sh.doSearchByXml(request, response);
			appendRecordAndPagingInfoJson(request, response); 
		}	
		else if ("uds_save_search_retjson".equals(method))
		{
			// Only this branch turns a handler exception into a reply body. In the others,
			// exceptions propagate out of performTask.
			try
			{
				sh.doSaveSearch(request, response); 
				appendString("success");
			}
			catch(Exception e)
			{
				appendString("error:" + e.getMessage());
			}

		}	
	
		else if ("uds_save_search_goto_list".equals(method))
		{
			sh.doSaveSearch(request, response); 
			// Redirects to this servlet's uds_search_list branch, passing the S_TEMPLATE_ID
			// parameter as template_id (empty when absent).
			redirect(request.getContextPath() + "/servlet/UDSSearchServlet?method=uds_search_list&template_id=" + requestKit.getParameter("S_TEMPLATE_ID", ""));
		}
		else if ("uds_search_by_id".equals(method))
		{
			sh.doSearchById(request, response);
			forward("/jsp/comp/uds/search/search_result.jsp");
		}	
		else if ("uds_search_by_id_retjson".equals(method))
		{
			sh.doSearchById(request, response);
			appendRecordAndPagingInfoJson(request, response); 
		}			
		else if ("uds_delete_search".equals(method))
		{
			sh.deleteSearch(request, response);
			redirect(request.getContextPath() + "/jsp/common/goback.jsp?backurl=" + backurl);
		}

	}
	
	/**
	 * Writes {'data':<recordSet JSON>,'paging':<pagingInfo JSON>} with single-quoted keys. If
	 * either attribute is missing, calling getJsonString on null throws a NullPointerException,
	 * and the catch turns it into an "error:" reply, so the client gets text instead of an
	 * exception.
	 */
	private void appendRecordAndPagingInfoJson(
			HttpServletRequest request, HttpServletResponse response) throws IOException
	{

		try
		{
			RequestKit requestKit = (RequestKit)request.getAttribute("RequestKit");
			RecordSet recordSet = (RecordSet) requestKit.getAttribute("recordSet", null);
			PagingInfo pagingInfo = (PagingInfo) requestKit.getAttribute("pagingInfo", null);
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("'data':").append(recordSet.getJsonString()).append(",");
			sb.append("'paging':").append(pagingInfo.getJsonString());
			sb.append("}");
			appendString(sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			appendString("error:" + e.getMessage());
		}

	}
	
	
	

}
