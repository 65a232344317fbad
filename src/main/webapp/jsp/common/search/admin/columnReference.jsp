<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	Record data = (Record) request.getAttribute("data");
	String operators = (String) request.getAttribute("operators_str");
	String[] fields = {"COLUMN_NAME", "COLUMN_CODE", "TABLE_NAME", "COLUMN_DEF", "COLUMN_KEY", "COLUMN_UI_TYPE",
			"COLUMN_TYPE", "COLUMN_MAX_VALUE", "COLUMN_MIN_VALUE", "COLUMN_OPERATOR", "COLUMN_CONF", "COLUMN_SQL",
			"COLUMN_DESC", "COLUMN_JSON"};
%>
<html>
<head><title>字段信息</title></head>
<body>
<h3>字段信息</h3>
<table border="1" cellspacing="0" cellpadding="3">
<% for (int i = 0; i < fields.length; i++) { %>
	<tr><th><%= fields[i] %></th><td><%= h(data.getString(fields[i], "")) %></td></tr>
<% } %>
</table>
<h4>运算符</h4>
<pre><%= h(operators) %></pre>
<p>
	<a href="<%= mc %>?method=columnDefine&amp;type=edit&amp;column_id=<%= u(data.getString("COLUMN_ID", "")) %>">修改</a>
	<a href="<%= mc %>?method=columnList&amp;needback=true">字段列表</a>
</p>
</body>
</html>
