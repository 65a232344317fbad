<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.web.BackURLDecoder,com.bralalio.core.web.HTMLGenerator" %>
<%
	String backurl = request.getParameter("backurl");
	String url = (backurl == null || "".equals(backurl)) ? null : BackURLDecoder.decode(backurl);
%>
<html>
<body>
<% if (url == null) { %>
<script type="text/javascript">history.back();</script>
<% } else { %>
<%= HTMLGenerator.getHiddenFormHtml("gobackForm", "gobackForm", url) %>
<script type="text/javascript">document.getElementById("gobackForm").submit();</script>
<% } %>
</body>
</html>
