<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.bralalio.core.db.Record,com.bralalio.core.web.HTMLGenerator,com.valrotor.common.util.XmlDocumentHelper,org.dom4j.Document,org.dom4j.Element" %>
<%@ include file="uds_common.jspf" %>
<%
	Record dataSearch = (Record) request.getAttribute("dataSearch");
	Record dataTemplate = (Record) request.getAttribute("dataTemplate");
	Map searchConditionColumns = (Map) request.getAttribute("searchConditionColumns");
	Map searchResultColumns = (Map) request.getAttribute("searchResultColumns");
	Map operators = (Map) request.getAttribute("Operators");
	String searchXml = dataSearch.getString("SEARCH_XML", "");

	// 已保存查询的条件(第一层)
	List conditions = new ArrayList();
	if (!"".equals(searchXml)) {
		Document doc = XmlDocumentHelper.parseXmlString(searchXml);
		Element c = XmlDocumentHelper.getSingleElement(doc, "/search/conditions");
		if (c != null) {
			List nodes = XmlDocumentHelper.getChildElements(c, "condition");
			for (int i = 0; i < nodes.size(); i++) {
				Element e = (Element) nodes.get(i);
				if ("true".equals(XmlDocumentHelper.getElementAttrabute(e, "group", "false"))) continue;
				conditions.add(new String[] {
					XmlDocumentHelper.getElementAttrabute(e, "relation", ""),
					XmlDocumentHelper.getElementText(e, "column_id", ""),
					XmlDocumentHelper.getElementText(e, "column_operator", ""),
					XmlDocumentHelper.getElementText(e, "column_value", "") });
			}
		}
	}
	Map relations = new LinkedHashMap();
	relations.put("AND", "并且");
	relations.put("OR", "或者");
	relations.put("AND NOT", "并且不");
	relations.put("OR NOT", "或者不");
	Map columns = new LinkedHashMap();
	columns.put("", "");
	if (searchConditionColumns != null) columns.putAll(searchConditionColumns);
	String backurl = (String) request.getAttribute("backurl");
%>
<script type="text/javascript">
function udsXmlEscape(s) {
	return s.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}
// 把条件行组织成查询XML放入S_SEARCH_XML
function udsBuildXml(f) {
	var rel = f.elements["c_relation"], col = f.elements["c_column"], op = f.elements["c_operator"], val = f.elements["c_value"];
	var xml = "<search><conditions>";
	var n = 0;
	for (var i = 0; i < val.length; i++) {
		if (col[i].value == "" || val[i].value == "") continue;
		xml += "<condition relation=\"" + (n == 0 ? "" : udsXmlEscape(rel[i].value)) + "\">"
			+ "<column_id>" + udsXmlEscape(col[i].value) + "</column_id>"
			+ "<column_operator>" + udsXmlEscape(op[i].value) + "</column_operator>"
			+ "<column_value>" + udsXmlEscape(val[i].value) + "</column_value></condition>";
		n++;
	}
	f.elements["S_SEARCH_XML"].value = xml + "</conditions></search>";
	return true;
}
</script>
<form name="udsSearchForm" method="post" action="<%= h(request.getContextPath() + "/servlet/UDSSearchServlet") %>" onsubmit="return udsBuildXml(this);">
	<input type="hidden" name="S_SEARCH_ID" value="<%= h(dataSearch.getString("SEARCH_ID", "")) %>"/>
	<input type="hidden" name="S_TEMPLATE_ID" value="<%= h(dataSearch.getString("TEMPLATE_ID", "")) %>"/>
	<input type="hidden" name="S_SEARCH_XML" value="<%= h(searchXml) %>"/>
<% if (backurl != null) { %>
	<input type="hidden" name="backurl" value="<%= h(backurl) %>"/>
<% } %>
	<p>模板: <%= h(dataTemplate == null ? "" : dataTemplate.getString("TEMPLATE_NAME", "")) %></p>
	<p>查询名称: <input type="text" name="S_SEARCH_NAME" value="<%= h(dataSearch.getString("SEARCH_NAME", "")) %>"/></p>
	<table border="1" cellspacing="0" cellpadding="3">
		<tr><th>关系</th><th>条件字段</th><th>运算符</th><th>值</th></tr>
<%
	int rows = conditions.size() + 3;
	for (int i = 0; i < rows; i++) {
		String[] c = i < conditions.size() ? (String[]) conditions.get(i) : new String[] {"AND", "", "", ""};
%>
		<tr>
			<td><%= HTMLGenerator.getSelectElementHtml("name=\"c_relation\"", relations, c[0]) %></td>
			<td><%= HTMLGenerator.getSelectElementHtml("name=\"c_column\"", columns, c[1]) %></td>
			<td><%= HTMLGenerator.getSelectElementHtml("name=\"c_operator\"", operators, c[2]) %></td>
			<td><input type="text" name="c_value" value="<%= h(c[3]) %>"/></td>
		</tr>
<%
	}
%>
	</table>
	<p>结果字段:
<%
	if (searchResultColumns != null) {
		for (Iterator it = searchResultColumns.values().iterator(); it.hasNext();) {
%>
		<%= h(it.next()) %>
<%
		}
	}
%>
	</p>
	<p>第一个条件的关系不起作用; IN 的值以逗号分隔, 介于 的值为"下限,上限".</p>
	<button type="submit" name="method" value="uds_search_by_xml">查询</button>
	<button type="submit" name="method" value="uds_save_search_goto_list">保存</button>
</form>
