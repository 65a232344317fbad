<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet,com.bralalio.common.search.util.Column,com.bralalio.common.search.util.ColumnSet,com.bralalio.common.search.util.UserDefinedSearch" %>
<%@ include file="uds_common.jspf" %>
<%
	RecordSet recordSet = (RecordSet) request.getAttribute("recordSet");
	PagingInfo pagingInfo = (PagingInfo) request.getAttribute("pagingInfo");
	ColumnSet resultColumnSet = (ColumnSet) request.getAttribute("resultColumnSet");
	UserDefinedSearch uds = (UserDefinedSearch) request.getAttribute("uds");
	String servlet = request.getContextPath() + "/servlet/UDSSearchServlet";
	String template_id = uds == null ? "" : String.valueOf(uds.getTemplateId());
	String searchXml = request.getParameter("S_SEARCH_XML");
%>
<html>
<head><title>查询结果</title></head>
<body>
<h3>查询结果</h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr>
<%
	for (Iterator it = resultColumnSet.iterator(); it.hasNext();) {
		Column column = (Column) it.next();
%>
		<th><%= h(column.getColumnName()) %></th>
<%
	}
%>
	</tr>
<%
	for (int i = 0; recordSet != null && i < recordSet.size(); i++) {
		Record r = recordSet.get(i);
%>
	<tr>
<%
		for (Iterator it = resultColumnSet.iterator(); it.hasNext();) {
			Column column = (Column) it.next();
%>
		<td><%= h(r.getString(column.getColumnCode().toUpperCase(), "")) %></td>
<%
		}
%>
	</tr>
<%
	}
%>
</table>
<%= pagingHtml(request, pagingInfo) %>
<% if (searchXml != null) { %>
<form method="post" action="<%= h(servlet) %>">
	<input type="hidden" name="method" value="uds_save_search_goto_list"/>
	<input type="hidden" name="S_SEARCH_ID" value="<%= h(request.getParameter("S_SEARCH_ID")) %>"/>
	<input type="hidden" name="S_TEMPLATE_ID" value="<%= h(template_id) %>"/>
	<input type="hidden" name="S_SEARCH_XML" value="<%= h(searchXml) %>"/>
	查询名称: <input type="text" name="S_SEARCH_NAME" value="<%= h(request.getParameter("S_SEARCH_NAME")) %>"/>
	<button type="submit">保存查询</button>
</form>
<% } else if (uds != null) { %>
<p><a href="<%= h(servlet + "?method=search_define_alone&template_id=" + u(template_id) + "&search_id=" + u(uds.getSearchId())) %>">修改查询</a></p>
<% } %>
<p>
	<a href="<%= h(servlet + "?method=search_define_alone&template_id=" + u(template_id)) %>">新建查询</a>
	<a href="<%= h(servlet + "?method=uds_search_list&template_id=" + u(template_id)) %>">查询列表</a>
</p>
</body>
</html>
