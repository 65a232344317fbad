<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ include file="../html.jspf" %>
<%
	String mc = request.getContextPath() + "/servlet/ManageConsoleServlet";
	Record data = (Record) request.getAttribute("data");
	RecordSet groups = (RecordSet) request.getAttribute("AggregateMenu");
	RecordSet tables = (RecordSet) request.getAttribute("TableMenu");
	String operators = (String) request.getAttribute("operators_str");
	String groupId = data.getString("GROUP_ID", request.getParameter("group_id") == null ? "" : request.getParameter("group_id"));
	String uiType = data.getString("COLUMN_UI_TYPE", "text");
	String colType = data.getString("COLUMN_TYPE", "text");
	String conf = data.getString("COLUMN_CONF", "3");
	String[][] uiTypes = {{"text", "文本框"}, {"checkbox", "复选框"}, {"radio", "单选按钮"}, {"select", "下拉列表"}};
	String[][] colTypes = {{"text", "文本"}, {"number", "数字"}, {"datetime", "日期"}};
	String[][] confs = {{"1", "结果字段"}, {"2", "条件字段"}, {"3", "结果及条件字段"}};
%>
<html>
<head>
<title>字段定义</title>
<script type="text/javascript">
// 保存字段后由保存结果页面调用
function updateColumnInfo(s)
{
	var m = /"column_id":"([^"]*)"/.exec(s);
	if (m)
		document.columnForm.C_COLUMN_ID.value = m[1];
	document.getElementById("saveMessage").innerHTML = "已保存";
}
</script>
</head>
<body>
<h3>字段定义</h3>
<form name="columnForm" method="post" action="<%= mc %>" target="saveFrame">
	<input type="hidden" name="method" value="save_column">
	<input type="hidden" name="C_COLUMN_ID" value="<%= h(data.getString("COLUMN_ID", "")) %>">
	<table>
		<tr><td>分组</td><td><select name="C_GROUP_ID">
<%
	for (int i = 0; groups != null && i < groups.size(); i++)
	{
		Record g = groups.get(i);
		String id = g.getString("GROUP_ID", "");
%>
			<option value="<%= h(id) %>"<%= id.equals(groupId) ? " selected" : "" %>><%= h(g.getString("GROUP_NAME", "")) %></option>
<%
	}
%>
		</select></td></tr>
		<tr><td>表</td><td><input type="text" name="C_TABLE_NAME" value="<%= h(data.getString("TABLE_NAME", "")) %>">
			<select onchange="if (this.value != '') this.form.C_TABLE_NAME.value = this.value">
				<option value=""></option>
<%
	for (int i = 0; tables != null && i < tables.size(); i++)
	{
		String t = tables.get(i).getString("TABLE_NAME", "");
%>
				<option value="<%= h(t) %>"><%= h(t) %></option>
<%
	}
%>
			</select></td></tr>
		<tr><td>字段名称</td><td><input type="text" name="C_COLUMN_NAME" value="<%= h(data.getString("COLUMN_NAME", "")) %>"></td></tr>
		<tr><td>字段代码</td><td><input type="text" name="C_COLUMN_CODE" value="<%= h(data.getString("COLUMN_CODE", "")) %>"></td></tr>
		<tr><td>字段定义</td><td><input type="text" name="C_COLUMN_DEF" value="<%= h(data.getString("COLUMN_DEF", "")) %>"></td></tr>
		<tr><td>结果键</td><td><input type="text" name="C_COLUMN_KEY" value="<%= h(data.getString("COLUMN_KEY", "")) %>"></td></tr>
		<tr><td>编辑方式</td><td><select name="C_COLUMN_UI_TYPE">
<% for (int i = 0; i < uiTypes.length; i++) { %>
			<option value="<%= uiTypes[i][0] %>"<%= uiTypes[i][0].equals(uiType) ? " selected" : "" %>><%= uiTypes[i][1] %></option>
<% } %>
		</select></td></tr>
		<tr><td>数据类型</td><td><select name="C_COLUMN_TYPE">
<% for (int i = 0; i < colTypes.length; i++) { %>
			<option value="<%= colTypes[i][0] %>"<%= colTypes[i][0].equals(colType) ? " selected" : "" %>><%= colTypes[i][1] %></option>
<% } %>
		</select></td></tr>
		<tr><td>最大值</td><td><input type="text" name="C_COLUMN_MAX_VALUE" value="<%= h(data.getString("COLUMN_MAX_VALUE", "")) %>"></td></tr>
		<tr><td>最小值</td><td><input type="text" name="C_COLUMN_MIN_VALUE" value="<%= h(data.getString("COLUMN_MIN_VALUE", "")) %>"></td></tr>
		<tr><td>输入HTML</td><td><input type="text" name="C_COLUMN_INPUT_HTML" value="<%= h(data.getString("COLUMN_INPUT_HTML", "")) %>"></td></tr>
		<tr><td>运算符</td><td><input type="text" name="C_COLUMN_OPERATOR" value="<%= h(data.getString("COLUMN_OPERATOR", "")) %>"></td></tr>
		<tr><td>字段配置</td><td><select name="C_COLUMN_CONF">
<% for (int i = 0; i < confs.length; i++) { %>
			<option value="<%= confs[i][0] %>"<%= confs[i][0].equals(conf) ? " selected" : "" %>><%= confs[i][1] %></option>
<% } %>
		</select></td></tr>
		<tr><td>数据源SQL</td><td><input type="text" name="C_COLUMN_SQL" value="<%= h(data.getString("COLUMN_SQL", "")) %>"></td></tr>
		<tr><td>说明</td><td><input type="text" name="C_COLUMN_DESC" value="<%= h(data.getString("COLUMN_DESC", "")) %>"></td></tr>
		<tr><td>排序</td><td><input type="text" name="C_ASORT" value="<%= h(data.getString("ASORT", "")) %>"></td></tr>
	</table>
	<input type="submit" value="保存"> <span id="saveMessage"></span>
</form>
<div id="operators" style="display:none"><%= operators == null ? "" : operators %></div>
<iframe name="saveFrame" style="display:none"></iframe>
<p><a href="<%= mc %>?method=columnList&amp;needback=true">字段列表</a></p>
</body>
</html>
