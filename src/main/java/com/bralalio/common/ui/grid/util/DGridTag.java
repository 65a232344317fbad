/*
 * A JSP tag that writes a script block creating a DGrid JavaScript object. The block sets the
 * object's id if one is given, calls init, and then calls load. The container calls the setters
 * from the tag attributes before doTag. The paging and data attributes name request attributes,
 * and the tag embeds the JSON of the PagingInfo and RecordSet stored there.
 */
package com.bralalio.common.ui.grid.util;

import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.RecordSet;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * 标签名称：DGrid 描述：DGrid JavaScript标签，用于在jsp文件中使用关键字定义dgrid对象
 *
 */
public class DGridTag extends SimpleTagSupport
{

	/**
	 * 页面表格模板，对应JavaScript部分。配置表格ID。
	 */
	private String m_id = "";

	/**
	 * 页面表格模板，对应JavaScript部分。配置表格Name。
	 */
	private String m_name = "";

	/**
	 * 页面表格模板，对应JavaScript部分。配置表格属性。
	 */
	private String m_prop = "{}";

	/**
	 * 页面表格模板，对应JavaScript部分。页面表格传入的数据。
	 */
	private String m_data = "";

	/**
	 * 页面表格模板，对应JavaScript部分。分页信息。
	 */
	private String m_paging = "";

	/**
	 * 设置ID属性值
	 * 
	 * @param _id ID属性值
	 */
	public void setId(String _id)
	{
		this.m_id = _id;
	}

	/**
	 * 设置Name属性值
	 * 
	 * @param _name Name属性值
	 */
	public void setName(String _name)
	{
		this.m_name = _name;
	}

	/**
	 * 设置Attribute属性值
	 * 
	 * @param _prop Attribute属性值
	 */
	public void setAttribute(String _prop)
	{
		this.m_prop = _prop;
	}

	/**
	 * 设置Data属性值
	 * 
	 * @param _data Data对应的JavaScript对象
	 */
	public void setData(String _data)
	{
		this.m_data = _data;
	}

	/**
	 * 设置Paging属性值
	 * 
	 * @param _paging Paging对应的JavaScript对象
	 */
	public void setPaging(String _paging)
	{
		this.m_paging = _paging;
	}

	/**
	 * 处理DGrid标签信息
	 * 
	 * @see javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
	 */
	@Override
	public void doTag() throws JspException, IOException
	{

		// 获得JspContext对象，即JspWriter对象，可以理解为web页面上的一个容器
		JspWriter out = this.getJspContext().getOut();

		// 生成dgrid对象
		out.println("<script type=\"text/javascript\">");
		// Name and options are inserted verbatim, so the name must be a valid JavaScript
		// identifier. For example, name "g1" with the default "{}" writes "var g1 = new
		// DGrid({});".
		out.append("var ").append(this.m_name).append(" = new DGrid(").append(this.m_prop).append(");");
		out.println("");

		// 设置ID
		if (!"".equals(this.m_id))
		{
			// The id is wrapped in single quotes and applied before init, so init sees it.
			out.append(this.m_name).append(".extend({id:'").append(this.m_id).append("'});");
			out.println("");
		}

		// 根据jsp页面中设置的参数，获得数据，并封装至JSON对象，返回给页面
		out.append(this.m_name).append(".init();");

		// An empty paging attribute emits no paging object.
		if (!"".equals(this.m_paging))
		{

			// The named attribute must hold a PagingInfo; if it is null, getJsonString throws
			// NullPointerException.
			PagingInfo pagingInfo = (PagingInfo) ((PageContext) this.getJspContext()).getRequest().getAttribute(this.m_paging);

			out.append("var dgrid_paging_").append(this.m_name).append(" = ").append(pagingInfo.getJsonString()).append(";");
			out.append(this.m_name).append(".extend({'paging':dgrid_paging_").append(this.m_name).append("});");
			out.println("");

		}
		if (!"".equals(this.m_data))
		{

			RecordSet recordSet = (RecordSet) ((PageContext) this.getJspContext()).getRequest().getAttribute(this.m_data);
			// 传入表格内容
			out.append("var dgrid_data_").append(this.m_name).append(" = ").append(recordSet.getJsonString()).append(";");
			out.println("");
			// With jQuery's ready handler, load runs after the page is parsed, receiving the
			// embedded rows as its data option.
			out.append("$(function(){").append(this.m_name).append(".load({'data':dgrid_data_").append(this.m_name).append("});});");

		}
		else
		{
			// Without a data attribute, load is called with no arguments.
			out.append("$(function(){").append(this.m_name).append(".load();});\n");
		}
		out.println("</script>");
	}
}
