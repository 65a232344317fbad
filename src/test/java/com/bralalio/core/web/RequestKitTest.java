/*
 * Checks how RequestKit reads a FakeHttp request into single values, Records, maps and a
 * PagingInfo, and how HttpRequestWrapper rewrites parameters. FakeHttp keeps the order of
 * parameter names, which fixes the order of the expected back URL. The wrapper tests turn on the
 * asm_req_type and asm_sql_filter_except_param_name parameters.
 */
package com.bralalio.core.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.test.FakeHttp;

/**
 * Tests RequestKit, which reads parameters, records, maps and paging information from a request,
 * and HttpRequestWrapper, which doubles single quotes in the parameters of search requests only,
 * except in the one parameter such a request names.
 *
 * @see com.bralalio.core.web.RequestKit
 */
public class RequestKitTest {

	@Test
	public void readsParametersRecordsMapsAndPagingInfo() throws Exception {
		HttpServletRequest request = FakeHttp.request("/servlet/List", "q_name", "ann", "q_city", "",
				"tag", "x", "tag", "y", "pageno", "2", "pagesize", "5");
		RequestKit kit = new RequestKit(request);

		assertEquals("def", kit.getParameter("missing", "def"));
		// An empty value is treated like a missing one and gives the default.
		assertEquals("def", kit.getParameter("q_city", "def"));
		assertArrayEquals(new String[] {"x", "y"}, kit.getParameterValues("tag"));

		// The prefix is removed and the rest is upper-cased. The true flag drops the empty q_city,
		// leaving one field.
		Record record = kit.getRecordWithPrefix("q_", true);
		assertEquals("ann", record.getString("NAME"));
		assertEquals(1, record.getFields().length);
		// The prefix "ta" leaves "G" from "tag", and the third argument keeps both values of the
		// repeated name.
		assertArrayEquals(new String[] {"x", "y"},
				kit.getRecordWithPrefix("ta", false, true).getStringArray("G"));
		// A region keeps the full parameter name, upper-cased.
		assertEquals("ann", kit.getRecordWithRegion("q_n").getString("Q_NAME"));

		// Unlike the Record, the map keeps the stripped name in lower case.
		Map<String, String> byPrefix = kit.getParamValuesWithPrefix("q_", true);
		assertEquals(1, byPrefix.size());
		assertEquals("ann", byPrefix.get("name"));
		Map<String, String> byRegion = kit.getParamValuesWithRegion("q_");
		// The region map keeps the empty q_city value, so it has two entries against one for the
		// prefix map.
		assertEquals(2, byRegion.size());
		assertEquals("", byRegion.get("q_city"));

		// The pattern leaves pageno out of the back URL. The PagingInfo is also stored as the
		// pagingInfo request attribute.
		PagingInfo paging = kit.getPagingInfo(10, "^(?!.*(pageno)).*$");
		assertSame(paging, request.getAttribute("pagingInfo"));
		assertEquals(2, paging.getCurrentPageNo());
		assertEquals(5, paging.getPageSize());
		paging.setTotalRecordCount(11);
		// 11 records at 5 per page need 3 pages, the last holding one record.
		assertEquals(3, paging.getTotalPageCount());
		assertEquals("/servlet/List?q_name=ann&q_city=&tag=x&tag=y&pagesize=5",
				BackURLDecoder.decode(paging.getEncodingURL()));
	}

	@Test
	public void theWrapperDoublesQuotesOnlyInSearchRequests() {
		HttpRequestWrapper search = new HttpRequestWrapper(FakeHttp.request("/s", "asm_req_type", "search",
				"name", " O'Neil ", "tag", "a'b"));
		// In a search request the value is trimmed and each single quote is doubled.
		assertEquals("O''Neil", search.getParameter("name"));
		assertArrayEquals(new String[] {"a''b"}, search.getParameterValues("tag"));
		HttpRequestWrapper plain = new HttpRequestWrapper(FakeHttp.request("/s", "name", "O'Neil"));
		assertEquals("O'Neil", plain.getParameter("name"));
	}

	@Test
	public void theWrapperLeavesTheExceptedParameterOfASearchRequestAsItIs() {
		HttpRequestWrapper search = new HttpRequestWrapper(FakeHttp.request("/s", "asm_req_type", "search",
				"asm_sql_filter_except_param_name", "remark", "remark", " O'Neil ", "name", " O'Neil "));
		// The excepted parameter keeps both its quote and its surrounding spaces.
		assertEquals(" O'Neil ", search.getParameter("remark"));
		assertArrayEquals(new String[] {" O'Neil "}, search.getParameterValues("remark"));
		assertEquals("O''Neil", search.getParameter("name"));
	}
}
