/*
 * Builds a client-side tree from a flat list of TreeNode objects and renders it as a script block.
 * appendNodes indexes nodes by id, picks or creates the root, links each node to its parent and
 * collects parentless nodes as roots. toJsonString serializes those roots, and toHtmlString wraps
 * that JSON in a TreePanel constructor call with the config entries. Both outputs are cached in
 * fields, and each mutator clears the caches it affects, so the next render rebuilds them.
 */
package com.bralalio.core.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeView {
	
	/**
	 * Id index used for parent lookup; a later node with a duplicate id replaces the earlier
	 * entry.
	 */
	private Map<String,TreeNode> m_id_node_Map = new HashMap<String,TreeNode>();
	
	private String m_treeName = null;
	private String m_rootId = null;
	private String m_rootText = null;
	private TreeNode m_rootNode;
	private Map<String,String> m_config_Map = new HashMap<String,String>();
	private String m_sHTML = null;
	private String m_sNodeJson = null;
	private List<TreeNode> m_rootList = new ArrayList<TreeNode>();
	
	/**
	 * Handed to every node in appendNodes, so it must be set before that call to take effect.
	 */
	private Map<String,NodeMetaData> m_meta_Map = new HashMap<String,NodeMetaData>();

	/**
	 * 默认的
	 * 树的名字用作客户端脚本的变量名，为空时使用tree
	 * @param treeName
	 */
	public TreeView( String treeName) {
		// Only null is replaced; the name prefixes both script variables, e.g. "menu" gives
		// menu_root and menu.
		m_treeName = (treeName == null) ? "tree" : treeName;
	}

	/**
	 * 可以指定rootId，需要输出指定ID的树
	 * 
	 * @param treeName
	 *            树的名字
	 * 
	 * @param rootId
	 *            根Id
	 */
	public TreeView( String treeName,String rootId){
		m_treeName = (treeName == null) ? "tree" : treeName;
		m_rootId = rootId;
	}

	/**
	 * 可以指定rootId，需要输出指定ID的树
	 * 
	 * @param treeName
	 *            树的名字
	 * 
	 * @param rootId
	 *            根Id
	 * @param rootText
	 *            根文本，页面效果可添加
	 */
	public TreeView(String treeName,String rootId,String rootText){
		m_treeName = (treeName == null) ? "tree" : treeName;
		m_rootId = rootId;
		m_rootText = rootText;
	}
	
	/**
	 * 获得树根节点
	 * @return
	 */
	public TreeNode getRootNode(){
		return m_rootNode;
	}

	/**
	 * 获得所有树根节点列表
	 * @return
	 */
	public List<TreeNode> getRootNodeList(){
		return m_rootList;
	}
	
	/**
	 * 设置meta元数据格式
	 * 
	 * @param metaData
	 */
	public void setTreeNodeMetaData(Map<String,NodeMetaData> metaData) {
		m_meta_Map = metaData;
	}
	/**
	 * 初始化树节点信息
	 * The first pass only indexes nodes by id. That way, a parent listed after its child still
	 * resolves in the second pass.
	 * 
	 * @param nodeList
	 */
	public void appendNodes(List<TreeNode> nodeList) {
		// find the valid root node
		//找到有效的根节点
		Iterator<TreeNode> it = nodeList.iterator();
		while(it.hasNext()) {
			TreeNode node = it.next();
			if(m_rootId!=null && node.getNodeId().equals(m_rootId)) {
				m_rootNode = node;
			}	
			m_id_node_Map.put(node.getNodeId(), node);
		}


		//有效的根节点可能没有包含在nodelist内,此时创建根节点
		if(m_rootId!=null&&!"".equals(m_rootId)&&m_id_node_Map.get(m_rootId)==null) {
			m_rootNode = new TreeNode();
			m_rootNode.setAttribute("ID", m_rootId);
			if(m_rootText!=null&&!"".equals(m_rootText)) {
				m_rootNode.setNodeText(m_rootText);
			}
			m_id_node_Map.put(m_rootId, m_rootNode);
			// Added to the caller's list so the second pass processes it and its children can link
			// to it.
			nodeList.add(m_rootNode);
		}

		//建立父子关系，没有父节点的节点作为根节点
		it = nodeList.iterator();
		while(it.hasNext()) {
			TreeNode node = it.next();			
			// Metadata is set before the hook, so processNode can rely on it.
			node.setTreeNodeMetaData(m_meta_Map);
			//自动选中的功能添加
			//自动的 展开(expand)的功能添加
			processNode(node);
			String parentId = node.getParentId();
			TreeNode parentNode = m_id_node_Map.get(parentId);
			if(parentNode!=null) {
				node.setParentNode(parentNode);
			}else{
				m_rootList.add(node);
				// Without a rootId, the first parentless node in list order becomes the root, and
				// its id is recorded.
				if(m_rootNode == null){
					m_rootId = node.getNodeId();
					m_rootNode = node;
				}
			}
		}

		// Overrides the text of whichever root was chosen, even one taken from the list.
		if(m_rootText!=null && m_rootNode!=null) {
			m_rootNode.setNodeText(m_rootText);
		}

		m_sNodeJson = null;
		m_sHTML = null;
	}

	/**
	 * Empty hook for subclasses, run on each node before it is linked to its parent.
	 */
	protected void processNode(TreeNode node) {
		
	}
	
	/**
	 * Unlike appendNodes, this sets no metadata and does not add a node with no indexed parent to
	 * the root list.
	 */
	public void appendNode(TreeNode node){
		processNode(node);
		m_id_node_Map.put(node.getNodeId(), node);
		String parentId = node.getParentId();
		TreeNode parentNode = m_id_node_Map.get(parentId);
		if(parentNode!=null) {
			node.setParentNode(parentNode);
		}
		m_sNodeJson = null;
		m_sHTML = null;
	}
	public void setContainer(String container){
		m_config_Map.put("renderTo", container);
		// Only the HTML depends on config, so the cached JSON stays valid.
		m_sHTML = null;
	}
	public void setAsyncUrl(String url){
		m_config_Map.put("asyncUrl", url);
		m_sHTML = null;
	}
	/**
	 * The result is cached until nodes or config entries are added. Config entries follow the root
	 * as quoted strings, in HashMap order.
	 */
	public String toHtmlString(){
		if(m_sHTML != null) return m_sHTML;
		if(m_sNodeJson == null) {
			// "{}" is used when no root was chosen; otherwise the JSON is an array of every root
			// list entry, not only m_rootNode.
			m_sNodeJson = (m_rootNode==null)?"{}":toJsonString();
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<script language=\"javascript\">\n");
		sb.append("var ").append(m_treeName).append("_root = ").append(m_sNodeJson).append(";\n");
		sb.append("var ").append(m_treeName).append(" = new TreePanel({");
		sb.append("'root' : ").append(m_treeName).append("_root");
		Iterator<String> it = m_config_Map.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			String value = m_config_Map.get(key);
			sb.append(",'").append(key).append("' : '").append(value).append("'");
		}
		sb.append("});\n");
		sb.append(m_treeName).append(".render();\n");
		sb.append("</script>");
		m_sHTML = sb.toString();
		return m_sHTML;
	}
	public String toJsonString() {
		if(m_sNodeJson != null) return m_sNodeJson;
		StringBuffer sb = new StringBuffer();
		sb.append( "[" );
		if(m_rootList!=null&&m_rootList.size()>0){
			for(int i = 0 ; i < m_rootList.size() ; i++ ) {
				TreeNode node = m_rootList.get(i);
				sb.append(node.toJsonString()).append(",");
			}
			// Drops the trailing comma, e.g. "[a,b," becomes "[a,b" before the bracket closes; an
			// empty root list yields "[]".
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append( "]" );
		m_sNodeJson = sb.toString();
		return m_sNodeJson;
	}
}
