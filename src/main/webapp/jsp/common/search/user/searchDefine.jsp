<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,java.util.Iterator,java.util.Map" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	Record dataSearch = (Record) request.getAttribute("dataSearch");
	Record dataTemplate = (Record) request.getAttribute("dataTemplate");
	Map resultColumns = (Map) request.getAttribute("searchResultColumns");
	Map conditionColumns = (Map) request.getAttribute("searchConditionColumns");
	Map operators = (Map) request.getAttribute("Operators");
	String backurl = (String) request.getAttribute("backurl");
	if (backurl == null)
		backurl = u(mc + "?method=user_search_list");
	String xml = dataSearch.getString("SEARCH_XML", "");
	if ("".equals(xml))
		xml = "<search><conditions></conditions></search>";
%>
<html>
<head>
<title>检索定义</title>
<script type="text/javascript">
function xmlText(s)
{
	return s.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
}
// 由条件行生成检索XML
function buildXml(form)
{
	var ids = form.elements["cond_column"], ops = form.elements["cond_operator"], vals = form.elements["cond_value"];
	if (!ids)
		return;
	if (ids.length === undefined)
	{
		ids = [ids];
		ops = [ops];
		vals = [vals];
	}
	var s = "", n = 0;
	for (var i = 0; i < ids.length; i++)
	{
		if (vals[i].value == "")
			continue;
		s += "<condition relation=\"" + (n++ == 0 ? "" : "AND") + "\"><column_id>" + xmlText(ids[i].value)
			+ "</column_id><column_operator>" + xmlText(ops[i].value) + "</column_operator><column_value>"
			+ xmlText(vals[i].value) + "</column_value></condition>";
	}
	if (n > 0)
		form.S_SEARCH_XML.value = "<search><conditions>" + s + "</conditions></search>";
}
</script>
</head>
<body>
<h3>检索定义: <%= h(dataTemplate == null ? "" : dataTemplate.getString("TEMPLATE_NAME", "")) %></h3>
<form name="searchForm" method="post" action="<%= mc %>" onsubmit="buildXml(this)">
	<input type="hidden" name="method" value="save_search">
	<input type="hidden" name="backurl" value="<%= h(backurl) %>">
	<input type="hidden" name="S_SEARCH_ID" value="<%= h(dataSearch.getString("SEARCH_ID", "")) %>">
	<input type="hidden" name="S_TEMPLATE_ID" value="<%= h(dataSearch.getString("TEMPLATE_ID", "")) %>">
	<p>检索名称: <input type="text" name="S_SEARCH_NAME" value="<%= h(dataSearch.getString("SEARCH_NAME", "")) %>"></p>
	<h4>检索条件</h4>
	<table border="1" cellspacing="0" cellpadding="3">
		<tr><th>条件字段</th><th>运算符</th><th>值</th></tr>
<%
	for (Iterator it = conditionColumns.entrySet().iterator(); it.hasNext();)
	{
		Map.Entry e = (Map.Entry) it.next();
%>
		<tr>
			<td><input type="hidden" name="cond_column" value="<%= h(e.getKey()) %>"><%= h(e.getValue()) %></td>
			<td><select name="cond_operator">
<%
		for (Iterator ot = operators.entrySet().iterator(); ot.hasNext();)
		{
			Map.Entry o = (Map.Entry) ot.next();
%>
				<option value="<%= h(o.getKey()) %>"><%= h(o.getValue()) %></option>
<%
		}
%>
			</select></td>
			<td><input type="text" name="cond_value" value=""></td>
		</tr>
<%
	}
%>
	</table>
	<h4>结果字段</h4>
	<ul>
<%
	for (Iterator it = resultColumns.entrySet().iterator(); it.hasNext();)
	{
		Map.Entry e = (Map.Entry) it.next();
%>
		<li id="result_<%= h(e.getKey()) %>"><%= h(e.getValue()) %></li>
<%
	}
%>
	</ul>
	<p>检索XML:<br><textarea name="S_SEARCH_XML" rows="5" cols="80"><%= h(xml) %></textarea></p>
	<input type="submit" value="保存">
	<input type="submit" value="检索" onclick="this.form.method.value='search_by_xml'">
</form>
</body>
</html>
