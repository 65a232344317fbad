<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="uds_common.jspf" %>
<%
	RecordSet recordSet = (RecordSet) request.getAttribute("recordSet");
	PagingInfo pagingInfo = (PagingInfo) request.getAttribute("pagingInfo");
	String servlet = request.getContextPath() + "/servlet/UDSSearchServlet";
%>
<html>
<head><title>查询模板</title></head>
<body>
<h3>查询模板</h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>模板名称</th><th>模板代码</th><th>说明</th><th>操作</th></tr>
<%
	for (int i = 0; recordSet != null && i < recordSet.size(); i++) {
		Record r = recordSet.get(i);
		String tid = r.getString("TEMPLATE_ID", "");
%>
	<tr>
		<td><%= h(r.getString("TEMPLATE_NAME", "")) %></td>
		<td><%= h(r.getString("TEMPLATE_CODE", "")) %></td>
		<td><%= h(r.getString("DESCRIPTION", "")) %></td>
		<td>
			<a href="<%= h(servlet + "?method=search_define_alone&template_id=" + u(tid)) %>">定义查询</a>
			<a href="<%= h(servlet + "?method=uds_search_list&template_id=" + u(tid)) %>">查询列表</a>
			<a href="<%= h(servlet + "?method=search_dialog&template_id=" + u(tid)) %>">查询对话框</a>
		</td>
	</tr>
<%
	}
%>
</table>
<%= pagingHtml(request, pagingInfo) %>
</body>
</html>
