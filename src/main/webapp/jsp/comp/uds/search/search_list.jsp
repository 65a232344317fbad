<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="uds_common.jspf" %>
<%
	String servlet = request.getContextPath() + "/servlet/UDSSearchServlet";
	String template_id = request.getParameter("template_id");
%>
<html>
<head><title>查询列表</title></head>
<body>
<h3>查询列表</h3>
<jsp:include page="search_list_dialog.jsp"/>
<p>
<% if (template_id != null && !"".equals(template_id)) { %>
	<a href="<%= h(servlet + "?method=search_define_alone&template_id=" + u(template_id)) %>">新建查询</a>
<% } %>
	<a href="<%= h(servlet + "?method=uds_template_list") %>">查询模板</a>
</p>
</body>
</html>
