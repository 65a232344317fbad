<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>定义查询</title></head>
<body>
<jsp:include page="search_define_core.jsp"/>
</body>
</html>
