<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	RecordSet data = (RecordSet) request.getAttribute("data");
	String currenturl = (String) request.getAttribute("currenturl");
	String back = currenturl == null ? "" : "&amp;backurl=" + u(currenturl);
%>
<html>
<head><title>检索字段</title></head>
<body>
<h3>检索字段</h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>字段名称</th><th>字段代码</th><th>表</th><th>操作</th></tr>
<%
	for (int i = 0; data != null && i < data.size(); i++)
	{
		Record r = data.get(i);
		String cid = u(r.getString("COLUMN_ID", ""));
%>
	<tr>
		<td><%= h(r.getString("COLUMN_NAME", "")) %></td>
		<td><%= h(r.getString("COLUMN_CODE", "")) %></td>
		<td><%= h(r.getString("TABLE_NAME", "")) %></td>
		<td>
			<a href="<%= mc %>?method=columnDefine&amp;type=edit&amp;column_id=<%= cid %>">修改</a>
			<a href="<%= mc %>?method=columnReference&amp;type=view&amp;column_id=<%= cid %>">查看</a>
			<a href="<%= mc %>?method=deleteColumn&amp;column_id=<%= cid %><%= back %>" onclick="return confirm('删除字段?')">删除</a>
		</td>
	</tr>
<%
	}
%>
</table>
<p><a href="<%= mc %>?method=groupList&amp;needback=true">检索分组</a></p>
</body>
</html>
