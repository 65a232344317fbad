<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="uds_common.jspf" %>
<%
	RecordSet recordSet = (RecordSet) request.getAttribute("recordSet");
	PagingInfo pagingInfo = (PagingInfo) request.getAttribute("pagingInfo");
	String entryurl = (String) request.getAttribute("entryurl");
	String servlet = request.getContextPath() + "/servlet/UDSSearchServlet";
	// 删除后经goback.jsp回到本列表
	String deleteBack = entryurl == null ? "" : u(u(entryurl));
%>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>查询名称</th><th>操作</th></tr>
<%
	for (int i = 0; recordSet != null && i < recordSet.size(); i++) {
		Record r = recordSet.get(i);
		String sid = r.getString("SEARCH_ID", "");
%>
	<tr>
		<td><%= h(r.getString("SEARCH_NAME", "")) %></td>
		<td>
			<a href="<%= h(servlet + "?method=uds_search_by_id&search_id=" + u(sid)) %>">查询</a>
			<a href="<%= h(servlet + "?method=search_define_alone&template_id=" + u(r.getString("TEMPLATE_ID", "")) + "&search_id=" + u(sid)) %>">修改</a>
			<a href="<%= h(servlet + "?method=uds_delete_search&search_id=" + u(sid) + "&backurl=" + deleteBack) %>">删除</a>
		</td>
	</tr>
<%
	}
%>
</table>
<%= pagingHtml(request, pagingInfo) %>
