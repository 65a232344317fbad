<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="uds_common.jspf" %>
<%
	String servlet = request.getContextPath() + "/servlet/UDSSearchServlet";
	String params = "&template_id=" + u(request.getParameter("template_id")) + "&template_code=" + u(request.getParameter("template_code"));
	String defineUrl = servlet + "?method=search_define_dialog" + params;
%>
<html>
<head><title>查询</title></head>
<body>
<p>
	<a href="<%= h(defineUrl) %>" target="uds_tab">定义查询</a> |
	<a href="<%= h(servlet + "?method=search_list_dialog" + params) %>" target="uds_tab">已保存的查询</a>
</p>
<iframe name="uds_tab" src="<%= h(defineUrl) %>" width="100%" height="480" frameborder="0"></iframe>
</body>
</html>
