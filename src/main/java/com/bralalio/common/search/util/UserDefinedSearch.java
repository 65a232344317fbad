/*
 * Holds one user-defined search: its saved record, the template it is built on, the template's
 * result columns, and a map from column-plus-operator keys to condition SQL. Either public
 * constructor loads all four over one connection, from request fields prefixed S_ or from a stored
 * search id, and closes that connection before returning. getSearchSQL assembles the full
 * statement from the template's SELECT, FROM, GROUP BY and ORDER BY parts plus getWhereClause.
 * getWhereClause walks the conditions XML recursively and lets the adapter render each condition.
 * save writes the search record back, first asking the adapter for a tag if none is set.
 */
package com.bralalio.common.search.util;

import com.valrotor.common.util.XmlDocumentHelper;
import com.bralalio.common.search.handler.TemplateDesignHandler;
import com.bralalio.common.search.handler.UDSSearchHandler;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.web.RequestKit;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * <p>Title: 通用检索查询</p>
 * <p>Description: 该类对象为一个查询的实例,也就是在查询详细页面进行查询定义时,每一次点击查询进入后返回的对象.
 * 该类中包含了查询SQL的生成,查询XML的逻辑转换,查询结果字段列表的生成,以及查询数据的保存等非常多的重要方法,
 * 用户可以通过自定义查询适配器,进行查询数据的保存和查询SQL的更改</p>
 */

public class UserDefinedSearch {
    
    /**
     * Adapter that renders each condition in parseConditions and supplies the tag in save.
     */
    protected UDSAdapter m_icsa = null;
    
    /**
     * Row of TBL_UDS_SEARCH; SEARCH_XML feeds getWhereClause, and SEARCH_SQL caches the last built
     * statement.
     */
    protected Record m_search_data = null;
    
    protected ColumnSet m_resultColumnSet = null;
    
    /**
     * Keyed by column id immediately followed by operator (COID) and valued by CONDITION_SQL;
     * filled once by prepareConditionSQL.
     */
    protected Map m_operator_ConditionSQL = new HashMap();
    
    /**
     * Template information from TemplateDesignHandler; it supplies the SQL_SELECT, SQL_FROM,
     * SQL_WHERE, SQL_GROUPBY, SQL_ORDERBY and JNDI values.
     */
    protected Record m_template_data = null;
    
    private String m_sWhereClause = "";
    
    /**
     * 由子类填充查询数据的创建
     * @param adapter 检索查询适配器
     */
    protected UserDefinedSearch(UDSAdapter adapter) {
        // Only the adapter is set here. A subclass must fill m_search_data and m_template_data
        // before calling getSearchSQL, getWhereClause, getSearchConnection or save, because those
        // methods dereference them.
        m_icsa = adapter;
    }
    
    /**
     * 通过http Request创建
     * @param request http请求
     * @param adapter 检索查询适配器(内部预定义了部分已使用的实现,自定义时实现UDSAdapter即可)
     * @throws Exception
     */
    public UserDefinedSearch(HttpServletRequest request, UDSAdapter adapter) throws Exception {
        
        m_icsa = adapter;
        
        Connection conn = null;
        try {
            UDSSearchHandler udsh = new UDSSearchHandler();
            TemplateDesignHandler tdh = new TemplateDesignHandler();
            conn = udsh.getConnection();
            RequestKit rk = new RequestKit(request);
            // Every request parameter prefixed S_ becomes a field of the search record, which is
            // bound to this connection and to TBL_UDS_SEARCH. A missing TEMPLATE_ID reads as an
            // empty string in the loads below.
            m_search_data = rk.getRecordWithPrefix("S_");
            m_search_data.setConnection(conn);
            m_search_data.setEntityName("TBL_UDS_SEARCH");
      
            // All three loads use the template id read from the search record and share this
            // connection. The finally block closes it and swallows any close error, so afterwards
            // the object works only from in-memory data.
            m_resultColumnSet = this.getResultColumnSet(conn,
                    m_search_data.getString("TEMPLATE_ID", ""), null);
            m_template_data = tdh.getTemplateCompleteInfo(m_search_data.getString("TEMPLATE_ID", ""));
            prepareConditionSQL(conn, m_search_data.getString("TEMPLATE_ID", ""));
      
        } finally {
            try {
                if (conn != null && !conn.isClosed()) conn.close();
            } catch (Exception e) {
            }
        }
    }
  
    /**
     * 通过查询编号创建
     * @param sid 查询编号
     * @param adapter 检索查询适配器(内部预定义了部分已使用的实现,自定义时实现UDSAdapter即可)
     * @throws Exception
     */
    public UserDefinedSearch(String sid, UDSAdapter adapter) throws Exception {
        
        m_icsa = adapter;
        
        Connection conn = null;
        try {
            UDSSearchHandler udsh = new UDSSearchHandler();
            TemplateDesignHandler tdh = new TemplateDesignHandler();
            conn = udsh.getConnection();
      
            Record dataSearch = new Record(conn, "TBL_UDS_SEARCH");
            dataSearch.setPrimaryKey("SEARCH_ID");
            dataSearch.addData("SEARCH_ID", sid);
            // Looks up the stored search by SEARCH_ID = sid; its TEMPLATE_ID then drives the same
            // loads as the request constructor.
            m_search_data = dataSearch.findByPrimaryKey(null);
            m_resultColumnSet = this.getResultColumnSet(conn, m_search_data.getString("TEMPLATE_ID", ""), sid);
            m_template_data = tdh.getTemplateCompleteInfo(m_search_data.getString("TEMPLATE_ID", ""));
            prepareConditionSQL(conn, m_search_data.getString("TEMPLATE_ID", ""));
        } finally {
            try {
                if (conn != null && !conn.isClosed()) conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    public String getSearchId() {
        return m_search_data.getString("SEARCH_ID","");
    }
    
    public Object getTemplateId() {
        return  m_search_data.getString("TEMPLATE_ID","");
    }
    
    public Connection getSearchConnection() throws SQLException {
        // Connects through the template's JNDI name, or through the configured default data source
        // when the template has none.
        return DBConnectionProvider.getConnection(m_template_data.getString("JNDI",
                Config.getInstance().getDataSourceJndi()));
    }
    
    /**
     * 获取当前查询的实际SQL
     * @param bRefresh 是否更新最新实际查询SQL
     * @return 实际查询SQL
     */
    public String getSearchSQL(boolean bRefresh) {
        String sRet = "";
        // With bRefresh false, the cached SEARCH_SQL is returned as is, or an empty string if none
        // has been set.
        if (!bRefresh) 
        {
            sRet = m_search_data.getString("SEARCH_SQL","");
            return sRet;
        }
        // 生成最新实际查询SQL 
        StringBuffer sb = new StringBuffer();
        // For example, SQL_SELECT a, SQL_FROM t, a where clause ' WHERE 1=1 AND (x=1) ', no GROUP
        // BY and ORDER BY a give roughly SELECT a FROM t WHERE 1=1 AND (x=1) ORDER BY a.
        sb.append("SELECT ").append(m_template_data.getString("SQL_SELECT","")).append(" ");
        sb.append("FROM ").append(m_template_data.getString("SQL_FROM","")).append(" ");
        sb.append(getWhereClause(true)).append(" ");
        
        String groupby = m_template_data.getString("SQL_GROUPBY","");
        
        if (!"".equals(groupby)) 
        {
            sb.append("GROUP BY ").append(groupby).append(" ");
        }
        
        String orderby = m_template_data.getString("SQL_ORDERBY","");
        
        if (!"".equals(orderby)) 
        {
            sb.append("ORDER BY ").append(orderby).append(" ");
        }
        
        sRet = sb.toString();
        
        // The rebuilt statement is written back into the search record, so getSearchSQL(false)
        // returns it afterwards and a later save persists it.
        m_search_data.addData("SEARCH_SQL",sRet);
        
        return sRet;
    }
    
    public void setSearchSQL(String sql) {
        m_search_data.addData("SEARCH_SQL",sql);
    }
    
    /**
     * 获取WHERE条件语句,UserDefinedSearch类的重要方法
     * @param bStartWithWhere 是否以WHERE开头
     * @return WHERE语句生成后返回的字符串
     */
    public String getWhereClause(boolean bStartWithWhere) {
        StringBuffer sb = new StringBuffer();
        
        String where = m_template_data.getString("SQL_WHERE","");
        Document doc = XmlDocumentHelper.parseXmlString(m_search_data.getString("SEARCH_XML",""));
        Element c = XmlDocumentHelper.getSingleElement(doc, "/search/conditions");
        
        // Top-level conditions start at group 0. Each fragment carries its own leading relation,
        // so relations '' and 'OR' yield ' x=1  OR y=2 '.
        String s = parseConditions(c, 0);
        
        //加入默认WHERE子句
        if (bStartWithWhere && (where.length() > 0 || s.length() > 0)) 
        {
            // With bStartWithWhere false, the result starts with 'AND (' and can follow an
            // existing WHERE. When both the template WHERE and the conditions are empty, the
            // result is an empty string.
            sb.append(" WHERE 1=1 ");
        }
        
        // The template's fixed WHERE and the user's conditions are each parenthesised, so an OR
        // inside one cannot widen the other.
        if (where.length() > 0)
        {
          sb.append("AND (").append(where).append(") ");
        }
        
        if (s.length() > 0) 
        {
            sb.append("AND (").append(s).append(") ");
        }

        return sb.toString();
    }
  
    /**
     * 获取查询结果字段列表
     * @return 查询结果字段列表
     */
    public ColumnSet getResultColumnSet() {
        return m_resultColumnSet;
    }
    
    
    /**
     * 递归函数,用于解析查询条件
     * @param e 查询条件XML的e节点
     * @param groupId 分组标识,用于记录在递归过程中所使用到的分组Id
     * @return 查询信息元素(XMLSearch的具体条件节点信息)(String)
     */
    private String parseConditions(Element e, int groupId) {
        StringBuffer sb = new StringBuffer();
        List nodes = XmlDocumentHelper.getChildElements(e, "condition");
        Iterator it = nodes.iterator();
        while (it.hasNext()) 
        {
            Element element = (Element) it.next();
            String relation = XmlDocumentHelper.getElementAttrabute(element, "relation", "");
            String group = XmlDocumentHelper.getElementAttrabute(element, "group", "false");
            // A group element recurses into its nested conditions with groupId raised by one, and
            // its output is wrapped in parentheses. A group that renders blank is dropped along
            // with its relation.
            if ("true".equals(group)) 
            {
                // process group
                String s = parseConditions(XmlDocumentHelper.getSingleElement(element, "conditions"), groupId + 1);
                if (s != null && !"".equals(s.trim())) 
                {
                    sb.append(" ").append(toSqlRelation(relation)).append(" ( ").append(s).append(" ) ");
                }
            } 
            else 
            {
                StringBuffer sb_cio = new StringBuffer();
                sb_cio.setLength(0);
                //处理具体查询字段条件
                String column_id = XmlDocumentHelper.getElementText(element, "column_id", "");
                String column_code = XmlDocumentHelper.getElementText(element, "column_code", "");
                String column_operator = XmlDocumentHelper.getElementText(element, "column_operator", "");
                String column_value = XmlDocumentHelper.getElementText(element, "column_value", "");
        
                // The lookup key is column_id directly followed by column_operator, matching the
                // COID built in TemplateSQLBuilder. When no row matches, the adapter receives null
                // as conditionSql.
                sb_cio.append(column_id).append(column_operator);           
                String s = m_icsa.processConditionColumn(groupId, column_code, column_value, 
                        column_operator, (String) m_operator_ConditionSQL.get(sb_cio.toString()));          
                // A blank adapter result skips the condition, relation included.
                if (s != null && !"".equals(s.trim())) 
                {
                    sb.append(" ").append(toSqlRelation(relation)).append(" ").append(s).append(" ");
                }
            }
        }
    
        return sb.toString();
    }
  
    /**
     * 将条件关系转换为SQL逻辑运算符
     * @param relation 条件关系
     * @return 大写的逻辑运算符,空值时返回空字符串
     */
    private static String toSqlRelation(String relation) {
        // Trims, collapses inner whitespace and upper-cases, so ' and  not ' becomes 'AND NOT'.
        // Any other value throws IllegalArgumentException, which propagates out of getWhereClause
        // and getSearchSQL.
        String r = relation == null ? "" : relation.trim().replaceAll("\\s+", " ").toUpperCase();
        if ("".equals(r) || "AND".equals(r) || "OR".equals(r) || "AND NOT".equals(r) || "OR NOT".equals(r))
            return r;
        throw new IllegalArgumentException("Unsupported condition relation: " + relation);
    }
  
    /**
     * 私有方法,获取查询结果字段信息
     * @param conn 数据库连接
     * @param templateId 查询模板ID
     * @param sid 查询ID
     * @return 查询结果字段信息
     * @throws SQLException
     */
    private ColumnSet getResultColumnSet(Connection conn, String templateId, String sid)
            throws SQLException {
        TemplateDesignHandler tdh = new TemplateDesignHandler();
        // Type 1 asks for the template's result columns; a null record set yields an empty
        // ColumnSet.
        RecordSet recordSet = tdh.getTemplateRefColumnList(conn, templateId, 1);
        ColumnSet cs = new ColumnSet();
        if (recordSet != null) 
        {
            for (int i = 0; i < recordSet.size(); i++) 
            {
                Record record = recordSet.get(i);
                Column column = new Column();
                String s = record.getString("COL_ALIAS", "");
                // The column code is the template alias when one is set, otherwise the column's
                // own COL_CODE.
                if ("".equals(s)) 
                {
                    s = record.getString("COL_CODE", "");
                }
                column.setColumnCode(s);
                column.setColumnName(record.getString("COL_TEXT", ""));
                cs.add(column);
            }
            return cs;
        }
        return cs;
    }
  
    /**
     * 保存查询相关数据
     * @return 是否保存成功
     */
    public boolean save() throws Exception {
        Connection conn = null;
        try {
            UDSSearchHandler udsh = new UDSSearchHandler();
            m_search_data.addPrimaryKey("SEARCH_ID");
            // The adapter is asked for a tag only when the search has none. A null answer returns
            // false before any connection is opened or anything is stored.
            if ("".equals(m_search_data.getString("SEARCH_TAG",""))) {
                String  tag = m_icsa.getSearchTag();
                if (tag == null)
                    return false;
                m_search_data.addData("SEARCH_TAG",tag);
            }
            conn = udsh.getConnection();
            m_search_data.setConnection(conn);
            // m_search_data is replaced by the record that store returns. An exception from store
            // propagates after the connection is closed, so true is reached only after a completed
            // store.
            m_search_data = m_search_data.store();
        } finally {
            try {
                if (conn != null && !conn.isClosed()) conn.close();
            } catch (Exception e2) {
            }
        }
        return true;
    }
  
    /**
     * 私有方法,用于准备各字段运算符对应的条件SQL
     * @param conn 数据库连接
     * @param templateId 查询模板ID
     */
    private void prepareConditionSQL(Connection conn, String templateId) throws SQLException {
        TemplateDesignHandler tdh = new TemplateDesignHandler();
        RecordSet recordSet = tdh.getTemplateColumnOperatorCondition(conn, templateId);
        if (recordSet != null && recordSet.size() > 0) 
        {
            for (int i = 0; i < recordSet.size(); i++) 
            {
                Record data = recordSet.get(i);
                // For a duplicate COID, the CONDITION_SQL of the last row read wins, since each
                // put overwrites the earlier value.
                m_operator_ConditionSQL.put(data.getString("COID", ""), data.getString("CONDITION_SQL", ""));
            }
        } 
    }
}
