/*
 * Turns one column value into raw JSON text for RecordJsonEncoder.
 */
package com.bralalio.core.db;

public interface RecordColumnJsonEncoder {
	public String getJsonString(String columnName, Object columnValue);
}
