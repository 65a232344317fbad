/*
 * Each test inserts a grid row of its own with a random id, then calls the servlet with POST or
 * GET. newGrid gives every row the same DEFAULT_COL_MODEL. The empty-array test shows that
 * get_customize_column does not answer that default model.
 */
package com.bralalio.common.ui.grid.servlet;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.Test;

import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.test.WebApp;

/**
 * Tests the grid column customisation of GridAjaxServlet over HTTP: save_customize_column stores
 * the column model of a grid (a TBL_UI_GRID row) and get_customize_column answers it, or an empty
 * array when none was saved.
 *
 * @see com.bralalio.common.ui.grid.servlet.GridAjaxServlet
 */
public class GridAjaxServletTest {

	private static final String URL = "/servlet/GridAjaxServlet";

	/**
	 * The random UUID keeps grid ids unique across tests and runs; the row is committed before any
	 * HTTP call reads it.
	 */
	private static String newGrid() throws Exception {
		String gridId = "grid-" + UUID.randomUUID();
		Connection conn = DBConnectionProvider.getConnection("jdbc/COMP");
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO TBL_UI_GRID (GRID_ID, DEFAULT_COL_MODEL) VALUES (?, ?)");
			ps.setString(1, gridId);
			ps.setString(2, "[{name:'default'}]");
			ps.executeUpdate();
			ps.close();
		} finally {
			conn.close();
		}
		return gridId;
	}

	@Test
	public void savedColumnModelComesBackForItsGrid() throws Exception {
		String gridId = newGrid();
		String json = "[{name:'NAME',width:120},{name:'AMOUNT',hidden:true}]";
		assertEquals("success", WebApp.post(URL, "method", "save_customize_column", "grid_id", gridId, "col_json", json).body);
		// The body must be the saved JSON text exactly, with no reformatting.
		assertEquals(json, WebApp.post(URL, "method", "get_customize_column", "grid_id", gridId).body);

		String changed = "[{name:'NAME',width:80}]";
		// Saving again for the same grid replaces the earlier model instead of adding a second
		// one.
		assertEquals("success", WebApp.post(URL, "method", "save_customize_column", "grid_id", gridId, "col_json", changed).body);
		// The reading method answers GET as well as POST.
		assertEquals(changed, WebApp.get(URL + "?method=get_customize_column&grid_id=" + gridId).body);
	}

	@Test
	public void gridWithNoSavedModelAnswersAnEmptyArray() throws Exception {
		// A fresh grid holds only its default model, yet the answer is [], so that default is not
		// what this method returns.
		assertEquals("[]", WebApp.get(URL + "?method=get_customize_column&grid_id=" + newGrid()).body);
	}
}
