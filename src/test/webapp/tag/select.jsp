<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ taglib uri="/WEB-INF/bralalio.tld" prefix="b" %>
<%
	RecordSet cities = new RecordSet();
	String[][] rows = {{"BJ", "Beijing"}, {"SH", "Shanghai"}};
	for (String[] row : rows) {
		Record r = new Record();
		r.addData("CODE", row[0]);
		r.addData("NAME", row[1]);
		cities.add(r);
	}
	request.setAttribute("cities", cities);
	Map<String, String> levels = new LinkedHashMap<String, String>();
	levels.put("1", "low");
	levels.put("2", "high");
	request.setAttribute("levels", levels);
	request.setAttribute("years", Arrays.asList("2024", "2025"));
%>
<html>
<body>
<b:select head="name=\"city\"" options="cities" key="CODE" text="NAME" selected="SH"/>
<b:select head="name=\"level\"" options="levels" selected="1"/>
<b:select head="name=\"year\"" options="years" selected="2025"/>
</body>
</html>
