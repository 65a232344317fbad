/*
 * Builds TreeNode lists with ID and PID attributes through the helpers and passes them to
 * appendNodes of a TreeView, SingleSelectTree or MultiSelectTree. The tests then check the
 * resulting root, parent and child links and the JSON and HTML text. Children are matched to
 * parents by PID rather than by list order. A root id given to the constructor gets a node of its
 * own when no listed node has that id.
 */
package com.bralalio.core.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Tests the trees TreeView, SingleSelectTree and MultiSelectTree: linking nodes to their parents by
 * id, the node made for a missing root, renamed and typed attributes, and the JSON and HTML output.
 *
 * @see com.bralalio.core.tree.TreeView
 */
public class TreeViewTest {

	/**
	 * A null pid leaves PID unset, which makes the node a root.
	 */
	private static TreeNode node(String id, String pid) {
		TreeNode n = new TreeNode();
		n.setAttribute("ID", id);
		if (pid != null) {
			n.setAttribute("PID", pid);
		}
		return n;
	}

	private static List<TreeNode> nodes(TreeNode... n) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		for (TreeNode t : n) {
			list.add(t);
		}
		return list;
	}

	@Test
	public void appendNodesLinksChildrenByParentIdAndRendersJsonAndHtml() {
		TreeNode root = node("1", null);
		TreeNode child = node("2", "1");
		TreeNode grandchild = node("3", "2");
		SingleSelectTree tree = new SingleSelectTree("t");
		// a child listed before its parent is linked all the same
		tree.appendNodes(nodes(grandchild, root, child));

		assertSame(root, tree.getRootNode());
		assertSame(child, grandchild.getParentNode());
		assertEquals(1, tree.getRootNodeList().size());
		// The JSON uses single quotes, lower-case keys and a nodes array for children, and pid
		// comes out before id in each child.
		assertEquals("[{'id':'1','nodes':[{'pid':'1','id':'2','nodes':[{'pid':'2','id':'3'}]}]}]",
				tree.toJsonString());

		tree.setContainer("box");
		// The tree name t names the script variables, and the container box becomes the renderTo
		// target.
		assertEquals("<script language=\"javascript\">\n"
				+ "var t_root = " + tree.toJsonString() + ";\n"
				+ "var t = new TreePanel({'root' : t_root,'renderTo' : 'box'});\n"
				+ "t.render();\n</script>", tree.toHtmlString());
	}

	@Test
	public void aMissingRootIdGetsANodeWithTheRootText() {
		TreeNode a = node("a", "top");
		TreeNode b = node("b", "top");
		// The second and third arguments are the root id and the text of the node made for it,
		// since no listed node has the id top.
		MultiSelectTree tree = new MultiSelectTree("m", "top", "All");
		tree.appendNodes(nodes(a, b));

		TreeNode top = tree.getRootNode();
		assertEquals("top", top.getNodeId());
		assertEquals("All", top.getNodeText());
		assertEquals(2, top.getChildNodes().size());
		// The multi-select tree gives a node checked 0 when none was set.
		assertEquals("0", a.getChecked());
	}

	@Test
	public void metaDataRenamesAndTypesAttributes() {
		TreeNode n = node("1", null);
		n.setAttribute("OPEN", "true");
		Map<String, NodeMetaData> meta = new HashMap<String, NodeMetaData>();
		// OPEN is written out as expanded, and BOOLEAN makes its value a bare true rather than a
		// string.
		meta.put("OPEN", new NodeMetaData("expanded", AttributeType.BOOLEAN));
		TreeView tree = new TreeView(null);
		tree.setTreeNodeMetaData(meta);
		tree.appendNodes(nodes(n));
		assertEquals("[{'id':'1','expanded':true}]", tree.toJsonString());
	}

	@Test
	public void quotesInANodeTextStayInsideItsString() {
		TreeNode n = node("1", null);
		n.setNodeText("Tom's \"A\" team");
		TreeView tree = new TreeView("t");
		tree.appendNodes(nodes(n));
		// Both kinds of quote are backslash-escaped inside the single-quoted text value.
		assertTrue(tree.toJsonString(), tree.toJsonString().contains("'text':'Tom\\'s \\\"A\\\" team'"));
	}

	@Test
	public void aRootTextWithNoNodesGivesAnEmptyTree() {
		TreeView tree = new TreeView("t", null, "All");
		tree.appendNodes(nodes());
		// A root text alone makes no root node when there are no nodes to hang under it, and the
		// JSON is an empty array.
		assertNull(tree.getRootNode());
		assertEquals("[]", tree.toJsonString());
	}
}
