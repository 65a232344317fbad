/*
 * Rewrites a field's string; Record.getString falls back on a null result.
 */
package com.bralalio.core.db;

public interface StringFormat {
	
	
	public  String getFormatString(String sso);
}
