/*
 * Fixed set of value kinds for tree node attributes; TreeNode.toJsonString reads the code to
 * decide quoting.
 */
package com.bralalio.core.tree;

public class AttributeType {
	public static AttributeType STRING = new AttributeType(1);
	public static AttributeType NUMBER = new AttributeType(2);
	public static AttributeType BOOLEAN = new AttributeType(3);
	/**
	 * DEFAULT carries the same code as STRING, so both are written as quoted strings.
	 */
	public static AttributeType DEFAULT = new AttributeType(1);
	
	protected int m_t = 1;
	
	private AttributeType(int t) {
		m_t = t;
	}
}
