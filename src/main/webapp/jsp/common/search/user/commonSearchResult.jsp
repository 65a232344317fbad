<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.PagingInfo,com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet,com.bralalio.common.search.util.Column,com.bralalio.common.search.util.ColumnSet,java.util.ArrayList,java.util.Iterator,java.util.List" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	RecordSet recordSet = (RecordSet) request.getAttribute("recordSet");
	PagingInfo pagingInfo = (PagingInfo) request.getAttribute("pagingInfo");
	ColumnSet columnSet = (ColumnSet) request.getAttribute("resultColumnSet");
	// 结果字段: 记录的字段, 有对应的模板结果字段时以其名称为标题
	List codes = new ArrayList();
	List names = new ArrayList();
	if (recordSet != null && recordSet.size() > 0)
	{
		String[] fields = recordSet.get(0).getFields();
		for (int i = 0; i < fields.length; i++)
		{
			String name = fields[i];
			for (Iterator it = columnSet == null ? null : columnSet.iterator(); it != null && it.hasNext();)
			{
				Column c = (Column) it.next();
				if (fields[i].equalsIgnoreCase(c.getColumnCode()))
					name = c.getColumnName();
			}
			codes.add(fields[i]);
			names.add(name);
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
