/*
 * TreeView variant whose processNode hook marks each node it receives with checked "0", which
 * TreeNode then writes into its JSON output.
 */
package com.bralalio.core.tree;

public class MultiSelectTree extends TreeView {
	
	//完全通过默认的构造函数
	public MultiSelectTree(String treeName) {
		super(treeName);
	}

	public MultiSelectTree(String treeName, String rootId) {
		super(treeName, rootId);
	}

	public MultiSelectTree(String treeName, String rootId, String rootText) {
		super(treeName, rootId, rootText);
	}

	protected void processNode(TreeNode node) {
		node.setChecked("0");
	}
}
