<%@ page contentType="text/html; charset=UTF-8" import="com.bralalio.core.db.PagingInfo,com.bralalio.core.db.Record,com.bralalio.core.db.RecordSet" %>
<%@ taglib uri="/WEB-INF/bralalio.tld" prefix="b" %>
<%
	RecordSet orders = new RecordSet();
	Record r = new Record();
	r.addData("ORDER_NO", "A-1");
	r.addData("AMOUNT", "12.5");
	orders.add(r);
	request.setAttribute("orders", orders);
	PagingInfo paging = new PagingInfo();
	paging.setPageSize(10);
	paging.setCurrentPageNo(1);
	paging.setTotalRecordCount(1);
	request.setAttribute("paging", paging);
%>
<html>
<body>
<div id="orderGrid"></div>
<b:dgrid id="orderGrid" name="grid" attribute="{width:600}" data="orders" paging="paging"/>
</body>
</html>
