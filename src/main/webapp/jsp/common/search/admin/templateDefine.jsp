<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet,java.util.Iterator,java.util.Map" %>
<%@ include file="../html.jspf" %>
<%!
	// 模板引用的字段中有此字段时勾选
	static String checked(RecordSet refs, Object columnId)
	{
		for (int i = 0; refs != null && i < refs.size(); i++)
			if (refs.get(i).getString("COLUMN_ID", "").equals(columnId))
				return " checked";
		return "";
	}
%>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	Record data = (Record) request.getAttribute("templateData");
	Map columns = (Map) request.getAttribute("GroupColumns");
	RecordSet conditionRefs = (RecordSet) request.getAttribute("ConditionColumns");
	RecordSet resultRefs = (RecordSet) request.getAttribute("ResultColumns");
	String groupId = data.getString("GROUP_ID", "");
	String backurl = (String) request.getAttribute("backurl");
	if (backurl == null)
		backurl = u(mc + "?method=templateList&group_id=" + u(groupId) + "&needback=true");
%>
<html>
<head>
<title>模板定义</title>
<script type="text/javascript">
// 选中的字段ID以"||"连接
function joinIds(boxes)
{
	var s = "";
	if (!boxes)
		return s;
	if (boxes.length === undefined)
		boxes = [boxes];
	for (var i = 0; i < boxes.length; i++)
		if (boxes[i].checked)
			s += "||" + boxes[i].value;
	return s == "" ? s : s + "||";
}
function collectColumns(form)
{
	form.columnConditionIDs.value = joinIds(form.elements["condition_column"]);
	form.columnGroupIDs.value = joinIds(form.elements["result_column"]);
}
</script>
</head>
<body>
<h3>模板定义</h3>
<form name="templateForm" method="post" action="<%= mc %>" onsubmit="collectColumns(this)">
	<input type="hidden" name="method" value="save_template">
	<input type="hidden" name="backurl" value="<%= h(backurl) %>">
	<input type="hidden" name="T_TEMPLATE_ID" value="<%= h(data.getString("TEMPLATE_ID", "")) %>">
	<input type="hidden" name="T_GROUP_ID" value="<%= h(groupId) %>">
	<input type="hidden" name="columnConditionIDs" value="">
	<input type="hidden" name="columnGroupIDs" value="">
	<p>模板名称: <input type="text" name="T_TEMPLATE_NAME" value="<%= h(data.getString("TEMPLATE_NAME", "")) %>"></p>
	<p>模板代码: <input type="text" name="T_TEMPLATE_CODE" value="<%= h(data.getString("TEMPLATE_CODE", "")) %>"></p>
	<p>说明: <input type="text" name="T_TEMPLATE_DESC" value="<%= h(data.getString("TEMPLATE_DESC", "")) %>"></p>
	<p>排序: <input type="text" name="T_ASORT" value="<%= h(data.getString("ASORT", "")) %>"></p>
	<table border="1" cellspacing="0" cellpadding="3">
		<tr><th>分组字段</th><th>条件字段</th><th>结果字段</th></tr>
<%
	for (Iterator it = columns.entrySet().iterator(); it.hasNext();)
	{
		Map.Entry e = (Map.Entry) it.next();
		String id = h(e.getKey());
%>
		<tr>
			<td><%= h(e.getValue()) %></td>
			<td><input type="checkbox" name="condition_column" value="<%= id %>"<%= checked(conditionRefs, e.getKey()) %>></td>
			<td><input type="checkbox" name="result_column" value="<%= id %>"<%= checked(resultRefs, e.getKey()) %>></td>
		</tr>
<%
	}
%>
	</table>
	<input type="submit" value="保存">
</form>
</body>
</html>
