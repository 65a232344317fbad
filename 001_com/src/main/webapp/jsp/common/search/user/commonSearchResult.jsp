<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.PagingInfo,com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet,com.bralalio.common.search.util.Column,com.bralalio.common.search.util.ColumnSet,java.util.ArrayList,java.util.Iterator,java.util.List" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	RecordSet recordSet = (RecordSet) request.getAttribute("recordSet");
	PagingInfo pagingInfo = (PagingInfo) request.getAttribute("pagingInfo");
	ColumnSet columnSet = (ColumnSet) request.getAttribute("resultColumnSet");
	// 结果字段: 模板的结果字段, 没有时取记录的全部字段
	List codes = new ArrayList();
	List names = new ArrayList();
	if (columnSet != null && !columnSet.isEmpty())
	{
		for (Iterator it = columnSet.iterator(); it.hasNext();)
		{
			Column c = (Column) it.next();
			String code = c.getColumnCode();
			codes.add(code.substring(code.lastIndexOf('.') + 1).toUpperCase());
			names.add(c.getColumnName());
		}
	}
	else if (recordSet != null && recordSet.size() > 0)
	{
		String[] fields = recordSet.get(0).getFields();
		for (int i = 0; i < fields.length; i++)
		{
			codes.add(fields[i]);
			names.add(fields[i]);
		}
	}
%>
<html>
<head><title>检索结果</title></head>
<body>
<h3>检索结果</h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr>
<%
	for (int j = 0; j < names.size(); j++)
	{
%>
		<th><%= h(names.get(j)) %></th>
<%
	}
%>
	</tr>
<%
	for (int i = 0; recordSet != null && i < recordSet.size(); i++)
	{
		Record r = recordSet.get(i);
%>
	<tr>
<%
		for (int j = 0; j < codes.size(); j++)
		{
%>
		<td><%= h(r.getString((String) codes.get(j), "")) %></td>
<%
		}
%>
	</tr>
<%
	}
%>
</table>
<% if (pagingInfo != null) { %>
<p>第<%= pagingInfo.getCurrentPageNo() %>/<%= pagingInfo.getTotalPageCount() %>页, 共<%= pagingInfo.getTotalRecordCount() %>条</p>
<% } %>
<p><a href="<%= mc %>?method=user_search_list">我的检索</a></p>
</body>
</html>
