/*
 * Serializes a column value by casting it to RecordSet and returning that set's JSON string; null
 * stays null.
 */
package com.bralalio.core.db.impl.json;

import com.bralalio.core.db.RecordColumnJsonEncoder;
import com.bralalio.core.db.RecordSet;

public class RecordSetColumnJsonEncoder implements RecordColumnJsonEncoder {

	@Override
	public String getJsonString(String columnName, Object value) {
		return value == null ? null : ((RecordSet)value).getJsonString();
	}

}
