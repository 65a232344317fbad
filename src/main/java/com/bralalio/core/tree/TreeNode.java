/*
 * Holds one tree node: string attributes, an ordered child list, a parent link and an optional
 * checked flag. It serializes itself and its whole subtree into a JavaScript object literal with
 * single-quoted keys and strings. Optional per-key metadata renames keys and lets numbers and
 * booleans go out unquoted. Parent links are set by appendChild and setParentNode; setChildNodes
 * replaces the list without touching the children's parent links.
 */
package com.bralalio.core.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeNode {
	
	private List<TreeNode> childNodes = new ArrayList<TreeNode>();
	public List<TreeNode> getChildNodes() {
		return childNodes;
	}
	public void setChildNodes(List<TreeNode> childNodes) {
		this.childNodes = childNodes;
	}
	public TreeNode(){ }
	private Map<String,String> m_attribute = new HashMap<String,String>();
	private Map<String,NodeMetaData> m_meta_Map;
	private String checked;
	private TreeNode pnode;
	
	public void setTreeNodeMetaData(Map<String,NodeMetaData> metaData) {
		m_meta_Map = metaData;
	}
	public void setAttribute(String attrName,String attrValue) {
		m_attribute.put(attrName, attrValue);
	}
	/**
	 * Missing attributes read as an empty string here, while getNodeId, getParentId and
	 * getNodeText return null for a missing ID, PID or TEXT.
	 */
	public String getAttribute(String attrName) {
		String s = m_attribute.get(attrName);
		return s==null?"":s;
	}
	public void appendChild( TreeNode node ) {
		childNodes.add(node);
		node.pnode = this;
	}
	public void appendChild(int index, TreeNode node) {
		childNodes.add(index, node);
		node.pnode = this;
	}
	public String toString() {
		return m_attribute.toString();
	}
	public String toJsonString() {
		// Every entry ends with a comma and the last one is deleted at the end, and key order
		// follows the HashMap. With ID=7 typed NUMBER and renamed id, plus TEXT=a'b without
		// metadata, the output is {'id':7,'text':'a\'b'} in some order.
		StringBuffer json = new StringBuffer();
		json.append( "{" );
		Iterator<String> attrite = m_attribute.keySet().iterator();

		while( attrite.hasNext() ) {
			String name = attrite.next();
			NodeMetaData meta = null;
			if(m_meta_Map != null) {
				meta = m_meta_Map.get(name);
			}
			if(meta != null) {	//if has meta data
				json.append( "'" ).append(meta.m_attrName!=null?meta.m_attrName:name.toLowerCase()).append("':");
				
				switch(meta.m_type.m_t) {
					case 2: case 3:
						//number or boolean: written without quotes
						json.append(getAttribute(name)).append(",");
						break;
					default:
						json.append( "'").append(escape4js(getAttribute(name))).append("',");
				}
			} else {
				json.append( "'" ).append(name.toLowerCase()).append("':'").append(escape4js(getAttribute(name))).append("',");
			}
		}
		if(checked != null) {
			json.append("'checked':'").append(checked).append("',");
		}
		if(childNodes!=null&&childNodes.size()>0) {
			json.append("'nodes':[");
			// Each child serializes with its own metadata map, not this node's.
			for(TreeNode node:childNodes) {
				json.append(node.toJsonString()).append(",");
			}
			json.deleteCharAt(json.length()-1);
			json.append("],");
		}
		json.deleteCharAt(json.length()-1);
		json.append( "}" );
		return json.toString();
	}
	
	public String getChildrenJsonString() {
		StringBuffer json = new StringBuffer();
		json.append("[");
		if(childNodes!=null&&childNodes.size()>0) {
			for(TreeNode node:childNodes) {
				json.append(node.toJsonString()).append(",");
			}
			json.deleteCharAt(json.length()-1);
		}
		json.append("]");
		return json.toString();
	}
	
	public String getNodeId() {
		return m_attribute.get("ID");
	}
	public String getParentId() {
		return m_attribute.get("PID");
	}
	public String getNodeText() {
		return m_attribute.get("TEXT");
	}
	public TreeNode getParentNode() {
		return pnode;
	}
	public String getChecked() {
		return checked;
	}
	public void setParentNode(TreeNode node) {
		pnode = node;
		//此处需要判断是否先前是否有相同的childNode
		node.childNodes.add( this );
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
	public void setNodeText(String text) {
		m_attribute.put("TEXT", text);
	}
	private static String escape4js(String s) {
		// Backslash is escaped first so the backslashes added later are not doubled; </ becomes
		// <\/ so text cannot close an enclosing script element.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
	}
}
