<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	Record data = (Record) request.getAttribute("data");
	if (data == null)
		data = new Record();
	String backurl = (String) request.getAttribute("backurl");
	if (backurl == null)
		backurl = u(mc + "?method=groupList&needback=true");
	String gid = data.getString("GROUP_ID", "");
%>
<html>
<head><title>分组信息</title></head>
<body>
<h3>分组信息</h3>
<form name="groupForm" method="post" action="<%= mc %>">
	<input type="hidden" name="method" value="save_group_basic_info">
	<input type="hidden" name="backurl" value="<%= h(backurl) %>">
	<input type="hidden" name="G_GROUP_ID" value="<%= h(gid) %>">
	<p>分组名称: <input type="text" name="G_GROUP_NAME" value="<%= h(data.getString("GROUP_NAME", "")) %>"></p>
	<p>说明: <input type="text" name="G_GROUP_DESC" value="<%= h(data.getString("GROUP_DESC", "")) %>"></p>
	<p>排序: <input type="text" name="G_ASORT" value="<%= h(data.getString("ASORT", "")) %>"></p>
	<input type="submit" value="保存">
</form>
<% if (!"".equals(gid)) { %>
<p>
	<a href="<%= mc %>?method=templateList&amp;group_id=<%= u(gid) %>&amp;needback=true">模板列表</a>
	<a href="<%= mc %>?method=columnList&amp;needback=true">字段列表</a>
	<a href="<%= mc %>?method=columnDefine&amp;group_id=<%= u(gid) %>">新建字段</a>
</p>
<% } %>
</body>
</html>
