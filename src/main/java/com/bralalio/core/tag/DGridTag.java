/*
 * Writes an inline script that creates a DGrid in a page variable named by the name attribute,
 * optionally sets its id, and calls init. It then attaches paging info and row data read from
 * request attributes as JSON, and finally schedules load on page ready.
 */
package com.bralalio.core.tag;

import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.RecordSet;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class DGridTag extends SimpleTagSupport {

	private String m_id = "";
	private String m_name = "";
	private String m_prop = "{}";
	private String m_data = "";
	private String m_paging = "";

	public void setId(String _id) {
		m_id = _id;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	public void setAttribute(String _prop) {
		m_prop = _prop;
	}

	public void setData(String _data) {
		m_data = _data;
	}

	public void setPaging(String _paging) {
		m_paging = _paging;
	}

	public void doTag() throws JspException, IOException {
		JspWriter out = getJspContext().getOut();

		out.println("<script type=\"text/javascript\">");
		// The attribute string is inserted verbatim as the constructor argument, so it must be a
		// script object literal; it defaults to {}.
		out.append("var ").append(m_name).append(" = new DGrid(").append(m_prop).append(");");
		out.println("");

		if(!"".equals(m_id)){
			out.append(m_name).append(".extend({id:'").append(m_id).append("'});");
			out.println("");
		}

		out.append(m_name).append(".init();");

		if(!"".equals(m_paging)){
			// The paging and data attributes name request attributes; the values are cast and
			// serialized as JSON into per-grid variables.
			PagingInfo pagingInfo = (PagingInfo)((PageContext)getJspContext()).getRequest().getAttribute(m_paging);
			out.append("var dgrid_paging_").append(m_name).append(" = ").append(pagingInfo.getJsonString()).append(";");
			out.append(m_name).append(".extend({'paging':dgrid_paging_").append(m_name).append("});");
			out.println("");
		}

		// Without a data attribute, load runs with no argument inside the $(function(){...}) ready
		// callback.
		if(!"".equals(m_data)){
			RecordSet recordSet = (RecordSet)((PageContext)getJspContext()).getRequest().getAttribute(m_data);
			out.append("var dgrid_data_").append(m_name).append(" = ").append(recordSet.getJsonString()).append(";");
			out.println("");
			out.append("$(function(){").append(m_name).append(".load({'data':dgrid_data_").append(m_name).append("});});");
		}else{
			out.append("$(function(){").append(m_name).append(".load();});\n");
		}


		out.println("</script>");
	}
}
