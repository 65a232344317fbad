/*
 * Builds UserDefinedSearch objects from a fake request through UDSFactory, checks the SQL they
 * produce, saves them and reads them back by id. One UDSFixture is made before the tests and
 * supplies the template and its columns. The last test calls
 * DefaultUDSAdapter.processConditionColumn directly, without any request.
 */
package com.bralalio.common.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralalio.common.search.HandlerCall;
import com.bralalio.common.search.UDSFixture;
import com.bralalio.common.search.imp.DefaultUDSAdapter;

import org.junit.BeforeClass;
import org.junit.Test;

/** UDSFactory and UserDefinedSearch called with a request, and the conditions of DefaultUDSAdapter. */
public class UserDefinedSearchTest {

	private static UDSFixture f;

	@BeforeClass
	public static void template() throws Exception {
		f = new UDSFixture();
	}

	/**
	 * HandlerCall turns name and value pairs into a request whose parameters UDSFactory reads.
	 */
	private static UserDefinedSearch fromRequest(String xml, String name) throws Exception {
		return UDSFactory.getUserDefinedSearch(new HandlerCall("S_TEMPLATE_ID", f.templateId, "S_SEARCH_XML", xml,
				"S_SEARCH_NAME", name).request);
	}

	@Test
	public void searchSqlIsBuiltSavedAndReadBackById() throws Exception {
		UserDefinedSearch uds = fromRequest(UDSFixture.xml(f.condition("", "EMP_NAME", "E", "O'Neil"),
				f.condition("OR", "SALARY", "BA", "3000, 4000")), "uds " + f.templateCode);
		String sql = uds.getSearchSQL(true);
		// The expected text shows each rule: the apostrophe is doubled to O''Neil, the BA value
		// "3000, 4000" is split into BETWEEN '3000' AND '4000', and the template's join condition
		// comes before the user conditions, which sit in their own parentheses.
		assertEquals("SELECT TST_UDS_EMP.EMP_NAME, TST_UDS_EMP.SALARY, TST_UDS_DEPT.DEPT_NAME FROM TST_UDS_EMP, TST_UDS_DEPT "
				+ " WHERE 1=1 AND (TST_UDS_EMP.DEPT_ID = TST_UDS_DEPT.DEPT_ID) AND ( "
				+ " TST_UDS_EMP.EMP_NAME = 'O''Neil'  OR TST_UDS_EMP.SALARY BETWEEN '3000' AND '4000' )  ", sql);
		assertEquals(3, uds.getResultColumnSet().size());
		assertTrue(uds.save());

		UserDefinedSearch byId = UDSFactory.getUserDefinedSearch(uds.getSearchId());
		assertEquals(f.templateId, byId.getTemplateId());
		// The search reloaded from its id must give the same SQL whichever boolean is passed.
		assertEquals(sql, byId.getSearchSQL(false));
		assertEquals(sql, byId.getSearchSQL(true));
	}

	@Test
	public void saveRefusesASearchWithoutTag() throws Exception {
		// An adapter whose tag is null, so save() has nothing to file the search under.
		UserDefinedSearch uds = UDSFactory.getUserDefinedSearch(new HandlerCall("S_TEMPLATE_ID", f.templateId,
				"S_SEARCH_XML", UDSFixture.xml()).request, new DefaultUDSAdapter() {
					public String getSearchTag() {
						return null;
					}
				});
		assertFalse(uds.save());
		// A refused save leaves the search id as the empty string.
		assertEquals("", uds.getSearchId());
	}

	@Test
	public void adapterQuotesValuesAndDropsEmptyOrUnknownConditions() {
		DefaultUDSAdapter a = new DefaultUDSAdapter();
		// Rewrites the {V} placeholder of the condition template with the quoted value: IN splits
		// the value on commas, trims each part and quotes it, an empty value gives an empty
		// condition, and an unknown operator with a null template also gives an empty condition.
		assertEquals("T.NAME = 'it''s'", a.processConditionColumn(0, "NAME", "it's", "E", "T.NAME = {V}"));
		assertEquals("T.NAME IN ('a','b''c')", a.processConditionColumn(0, "NAME", "a, b'c", "IN", "T.NAME IN ({V})"));
		assertEquals("T.NAME LIKE '%' || 'x' || '%'", a.processConditionColumn(0, "NAME", "x", "L", "T.NAME LIKE '%' || {V} || '%'"));
		assertEquals("", a.processConditionColumn(0, "NAME", "", "E", "T.NAME = {V}"));
		assertEquals("", a.processConditionColumn(0, "NAME", "x", "ZZ", null));
	}
}
