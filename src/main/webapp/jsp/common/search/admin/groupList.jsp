<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	RecordSet data = (RecordSet) request.getAttribute("data");
	String currenturl = (String) request.getAttribute("currenturl");
	String back = currenturl == null ? "" : "&amp;backurl=" + u(currenturl);
	String name = request.getParameter("name");
%>
<html>
<head><title>检索分组</title></head>
<body>
<h3>检索分组</h3>
<form method="get" action="<%= mc %>">
	<input type="hidden" name="method" value="groupList">
	<input type="hidden" name="needback" value="true">
	分组名称: <input type="text" name="name" value="<%= h(name) %>">
	<input type="submit" value="查询">
	<a href="<%= mc %>?method=new_group<%= back %>">新建分组</a>
	<a href="<%= mc %>?method=columnList&amp;needback=true">全部字段</a>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>分组名称</th><th>说明</th><th>操作</th></tr>
<%
	for (int i = 0; data != null && i < data.size(); i++)
	{
		Record r = data.get(i);
		String gid = u(r.getString("GROUP_ID", ""));
%>
	<tr>
		<td><%= h(r.getString("GROUP_NAME", "")) %></td>
		<td><%= h(r.getString("GROUP_DESC", "")) %></td>
		<td>
			<a href="<%= mc %>?method=group_detail&amp;group_id=<%= gid %><%= back %>">修改</a>
			<a href="<%= mc %>?method=templateList&amp;group_id=<%= gid %>&amp;needback=true">模板</a>
			<a href="<%= mc %>?method=columnDefine&amp;group_id=<%= gid %>">新建字段</a>
			<a href="<%= mc %>?method=deleteGroup&amp;group_id=<%= gid %><%= back %>" onclick="return confirm('删除分组?')">删除</a>
		</td>
	</tr>
<%
	}
%>
</table>
</body>
</html>
