/*
 * Loads the comparison operator table through the JNDI data source named in Config and caches two
 * views of it: id to name and id to code. Each view is built by its own query on first request and
 * kept in a static field for the life of the class, so later table changes are not seen.
 */
package com.bralalio.common.search.util;

import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DBException;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComparisonOperator
{
	private static Map m_operatorIdNameMap = null;

	private static Map m_operatorIdCodeMap = null;

	public static final String A = "A";

	public static final String B = "B";

	public static final String E = "E";

	public static final String AE = "AE";

	public static final String BE = "BE";

	public static final String NE = "NE";

	public static final String BA = "BA";

	public static final String L = "L";

	public static final String LL = "LL";

	public static final String RL = "RL";

	public static final String IN = "IN";

	protected static Connection getConnection() throws SQLException
	{
		return DBConnectionProvider.getConnection(Config.getInstance().getDataSourceJndi());
	}

	public static Map getOperatorMap()
	{
		if (m_operatorIdNameMap == null)
		{
			RecordSet dataMsg = getOperatorList();
			Map map = new LinkedHashMap();
			for (int i = 0; i < dataMsg.size(); i++)
			{
				Record data = dataMsg.get(i);
				// A row with no OPERATOR_ID is stored under the key "". A repeated id keeps the
				// last row's value but the first row's position.
				map.put(data.getString("OPERATOR_ID", ""), data.getString("OPERATOR_NAME", ""));
			}
			m_operatorIdNameMap = map;
		}
		return m_operatorIdNameMap;
	}

	/**
	 * Returns null for an id not in the table. The first call runs the query that fills the
	 * id-to-code map.
	 */
	public static String getOperatorCodeById(String id)
	{
		return (String) getOperatorIdCodeMap().get(id);
	}

	public static Map getOperatorIdCodeMap()
	{
		if (m_operatorIdCodeMap == null)
		{
			RecordSet dataMsg = getOperatorList();
			Map map = new LinkedHashMap();
			for (int i = 0; i < dataMsg.size(); i++)
			{
				Record data = dataMsg.get(i);
				map.put(data.getString("OPERATOR_ID", ""), data.getString(
						"OPERATOR_CODE", ""));
			}
			m_operatorIdCodeMap = map;
		}
		return m_operatorIdCodeMap;
	}

	/**
	 * Passes any failure on as a RuntimeException and closes the connection it opened.
	 */
	protected static RecordSet getOperatorList()
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			return getOperatorList(conn);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				// The finally block closes the connection whether the query returned or threw.
				// Errors during close are swallowed so they cannot replace the result or the
				// original exception.
				if (conn != null && ! conn.isClosed())
				{
					conn.close();
				}
			}
			catch (Exception e)
			{}
		}
	}

	protected static RecordSet getOperatorList(Connection conn)
			throws SQLException, DBException
	{
		// The builder ignores the connection and returns its shared instance. The executor runs on
		// the caller's connection, which this overload leaves open.
		OperatorSQLBuilder builder = OperatorSQLBuilder.getSQLBuilder(conn);
		String sql = builder.getOperatorListSQL();
		DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
		return exec.find(sql);
	}
}
