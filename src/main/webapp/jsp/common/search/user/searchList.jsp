<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	RecordSet data = (RecordSet) request.getAttribute("data");
	boolean common = "common_search_list".equals(request.getParameter("method"));
	String define = common ? "common_search_define" : "uds_search_define";
%>
<html>
<head><title><%= common ? "公用检索" : "我的检索" %></title></head>
<body>
<h3><%= common ? "公用检索" : "我的检索" %></h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>检索名称</th><th>操作</th></tr>
<%
	for (int i = 0; data != null && i < data.size(); i++)
	{
		Record r = data.get(i);
		String sid = r.getString("SEARCH_ID", "");
		String tid = r.getString("TEMPLATE_ID", "");
%>
	<tr>
		<td><%= h(r.getString("SEARCH_NAME", "")) %></td>
		<td>
			<a href="<%= mc %>?method=search_by_id&amp;search_id=<%= u(sid) %>">检索</a>
			<a href="<%= mc %>?method=<%= define %>&amp;template_id=<%= u(tid) %>&amp;search_id=<%= u(sid) %>">修改</a>
		</td>
	</tr>
<%
	}
%>
</table>
</body>
</html>
