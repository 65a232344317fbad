package com.bralalio.common.ui.grid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.bralalio.test.WebApp;

/**
 * Tests the dgrid JSP tag (DGridTag) through the page src/test/webapp/tag/dgrid.jsp: the tag writes
 * the script that creates the grid and loads a RecordSet and its PagingInfo into it as JSON.
 *
 * @see com.bralalio.common.ui.grid.util.DGridTag
 */
public class DGridTagTest {

	@Test
	public void writesTheScriptThatCreatesAndLoadsTheGridWithRecordsAndPagingAsJson() throws Exception {
		WebApp.Response r = WebApp.get("/tag/dgrid.jsp");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("var grid = new DGrid({width:600});"));
		assertTrue(r.body, r.body.contains("grid.extend({id:'orderGrid'});"));
		assertTrue(r.body, r.body.contains("var dgrid_paging_grid = {'pagesize':10,'pageno':1,'pagecount':1,'recordcount':1};"
				+ "grid.extend({'paging':dgrid_paging_grid});"));
		assertTrue(r.body, r.body.contains("var dgrid_data_grid = [ { 'amount':'12.5','order_no':'A-1'}];"));
		assertTrue(r.body, r.body.contains("$(function(){grid.load({'data':dgrid_data_grid});});</script>"));
	}
}
