/*
 * Maps an attribute key to an output name and value type; an empty name becomes null so the
 * lowercased key is used.
 */
package com.bralalio.core.tree;

public class NodeMetaData {
	protected String m_attrName;
	protected AttributeType m_type;
	
	public NodeMetaData(String attrName, AttributeType type) {
		m_attrName = (attrName == null || "".equals(attrName))?null:attrName;
		m_type = type;
	}
}
