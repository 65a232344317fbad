/*
 * TreeView variant whose constructors pass straight through, adding no behaviour of its own.
 */
package com.bralalio.core.tree;

public class SingleSelectTree extends TreeView {
	
	//完全通过默认的构造函数
	public SingleSelectTree(String treeName) {
		super(treeName);
	}

	public SingleSelectTree(String treeName, String rootId) {
		super(treeName, rootId);
	}

	public SingleSelectTree(String treeName, String rootId, String rootText) {
		super(treeName, rootId, rootText);
	}
}
