<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record" %>
<%@ include file="uds_common.jspf" %>
<%
	Record dataSearch = (Record) request.getAttribute("dataSearch");
	String servlet = request.getContextPath() + "/servlet/UDSSearchServlet";
%>
<html>
<head><title>定义查询</title></head>
<body>
<h3>定义查询</h3>
<jsp:include page="search_define_core.jsp"/>
<p>
	<a href="<%= h(servlet + "?method=uds_search_list&template_id=" + u(dataSearch.getString("TEMPLATE_ID", ""))) %>">查询列表</a>
	<a href="<%= h(servlet + "?method=uds_template_list") %>">查询模板</a>
</p>
</body>
</html>
