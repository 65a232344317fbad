<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	RecordSet data = (RecordSet) request.getAttribute("data");
	String currenturl = (String) request.getAttribute("currenturl");
	String back = currenturl == null ? "" : "&amp;backurl=" + u(currenturl);
	String gid = u(request.getParameter("group_id"));
%>
<html>
<head><title>检索模板</title></head>
<body>
<h3>检索模板</h3>
<p>
	<a href="<%= mc %>?method=template_define&amp;group_id=<%= gid %><%= back %>">新建模板</a>
	<a href="<%= mc %>?method=group_detail&amp;group_id=<%= gid %><%= back %>">分组信息</a>
</p>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>模板名称</th><th>模板代码</th><th>说明</th><th>操作</th></tr>
<%
	for (int i = 0; data != null && i < data.size(); i++)
	{
		Record r = data.get(i);
		String tid = u(r.getString("TEMPLATE_ID", ""));
%>
	<tr>
		<td><%= h(r.getString("TEMPLATE_NAME", "")) %></td>
		<td><%= h(r.getString("TEMPLATE_CODE", "")) %></td>
		<td><%= h(r.getString("TEMPLATE_DESC", "")) %></td>
		<td>
			<a href="<%= mc %>?method=template_define&amp;group_id=<%= gid %>&amp;template_id=<%= tid %><%= back %>">修改</a>
			<a href="<%= mc %>?method=common_search_define&amp;template_id=<%= tid %>">定义检索</a>
			<a href="<%= mc %>?method=deleteTemplate&amp;template_id=<%= tid %><%= back %>" onclick="return confirm('删除模板?')">删除</a>
		</td>
	</tr>
<%
	}
%>
</table>
</body>
</html>
