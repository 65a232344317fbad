/*
 * Shared builder for the query listing operator id, name and code ordered by ASORT. getSQLBuilder
 * ignores its connection argument.
 */
package com.bralalio.common.search.util;

import java.sql.Connection;

public class OperatorSQLBuilder
{
	private static OperatorSQLBuilder m_builder = new OperatorSQLBuilder();

	public static OperatorSQLBuilder getSQLBuilder(Connection conn)
	{
		return m_builder;
	}

	public String getOperatorListSQL()
	{
		return " SELECT OPERATOR_ID, OPERATOR_NAME, OPERATOR_CODE, OPERATOR_CODE FROM TBL_UDS_OPERATOR ORDER BY ASORT ";
	}
}
