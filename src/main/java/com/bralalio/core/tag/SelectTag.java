/*
 * Renders an HTML select element from options stored as a request attribute, picking the
 * HTMLGenerator overload by the attribute's runtime type.
 */
package com.bralalio.core.tag;

import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.HTMLGenerator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * 继承的是jsp2.0标签api
 * 
 */
public class SelectTag extends SimpleTagSupport {
	
	/**
	 * All tag attributes default to empty strings, so unset ones reach HTMLGenerator as empty
	 * rather than null.
	 */
	private String m_head = "";
	private String m_options = "";
	private String m_key = "";
	private String m_text = "";
	private String m_selected = "";

	public void setHead(String _head) {
		m_head = _head;
	}
	
	public void setOptions(String _options) {
		m_options = _options;
	}
	
	public void setKey(String _key) {
		m_key = _key;
	}
	
	public void setText(String _text) {
		m_text = _text;
	}
	
	public void setSelected(String _selected) {
		m_selected = _selected;
	}
	
	@Override
	public void doTag() throws JspException, IOException {
		JspWriter out = getJspContext().getOut();
		ServletRequest request =((PageContext)getJspContext()).getRequest();
		// m_options names a request attribute, not the options themselves; the cast to PageContext
		// requires the tag to run in a JSP page.
		Object options = request.getAttribute(m_options);
		String selectObjHtml = "tag error";
		// Only the RecordSet branch passes m_key and m_text; an absent attribute or any other type
		// leaves the output as tag error.
		if (options instanceof RecordSet) {
			selectObjHtml = HTMLGenerator.getSelectElementHtml(m_head, (RecordSet)options, m_key, m_text, m_selected);
		} else if (options instanceof Map) {
			selectObjHtml = HTMLGenerator.getSelectElementHtml(m_head, (Map)options, m_selected);
		} else if (options instanceof List) {
			selectObjHtml = HTMLGenerator.getSelectElementHtml(m_head, (List)options, m_selected);
		}
		out.print(selectObjHtml);
	}
}
