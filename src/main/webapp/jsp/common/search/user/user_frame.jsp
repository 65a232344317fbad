<%@ page contentType="text/html; charset=UTF-8" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
%>
<html>
<head><title>通用检索</title></head>
<body>
<div>
	<a href="<%= mc %>?method=user_search_list" target="main">我的检索</a> |
	<a href="<%= mc %>?method=common_search_list" target="main">公用检索</a> |
	<a href="<%= mc %>?method=groupList&amp;needback=true" target="main">检索管理</a>
</div>
<iframe name="main" src="<%= request.getContextPath() %>/jsp/common/search/empty.jsp" width="100%" height="600" frameborder="0"></iframe>
</body>
</html>
