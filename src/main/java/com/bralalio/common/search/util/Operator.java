/*
 * Package-private set of operator code strings, the same values as in ComparisonOperator apart
 * from IN, with a static HashMap created and given one entry when the class loads.
 */
package com.bralalio.common.search.util;

import java.util.HashMap;
import java.util.Map;

class Operator
{
	private static Map m_operator_id_codeMap = null;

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
	static
	{
		m_operator_id_codeMap = new HashMap();
		m_operator_id_codeMap.put("A",">");
	}

	public static String getOperatorCode(String id)
	{
		return null;
	}
}
