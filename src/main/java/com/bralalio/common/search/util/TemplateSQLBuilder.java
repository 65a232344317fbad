/*
 * Generates the Oracle-dialect SQL strings that read search-template metadata: templates, the
 * entities a template references, the joins between those entities, the template's columns and the
 * condition SQL attached to column operators. Each method appends fixed SELECT/FROM/WHERE text,
 * then adds an equality filter for each non-null, non-empty id, doubling single quotes through
 * escapeSql. The methods only return text; running it is left to the caller.
 * getConditionColumnListSQL and getResultColumnListSQL are thin wrappers over
 * getTemplateRefColumnListSQL.
 */
package com.bralalio.common.search.util;

import com.bralalio.core.base.SQLBuilderBase;

import java.sql.Connection;

/**
 * <p>Title: 查询模板-查询SQL生成器</p>
 * <p>Description: 使用外部参数,生成可用于查询的SQL语句,查询查询模板等查询元数据的SQL语句查询,用于进行数据集对
 * 象属性的获取.</p>
 */

public class TemplateSQLBuilder extends SQLBuilderBase {
  
    private static TemplateSQLBuilder m_builder = new TemplateSQLBuilder();
  
    /**
     * conn is unused; all callers share the single instance held in m_builder.
     */
    public static TemplateSQLBuilder getSQLBuilder(Connection conn) {
        return m_builder;
    }
  
    /**
     * 获取查询模板列表信息查询的SQL
     * @return 查询模板列表信息查询的SQL
     */
    public String getTemplateListSQL() {
        return " SELECT TEMPLATE_ID, TEMPLATE_NAME, TEMPLATE_CODE, INCLUDE_URL, REQUEST_URL, " +
        "DESCRIPTION FROM TBL_UDS_TEMPLATE ORDER BY ASORT ";
    }
  
    /**
     * 获取查询模板中,引用实体信息查询的SQL
     * @param template_id 查询模板ID
     * @return 查询模板中,引用实体信息查询的SQL
     */
    public String getTemplateReferenceEntitySQL(String template_id) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT TUTE.UUID AS REFID,ENTITY_ID,ENTITY_ALIAS,TABLE_ALIAS,ENTITY_TEXT,TABLE_NAME,TUTE.ASORT ");
        sb.append("FROM TBL_UDS_ENTITY TUE,TBL_UDS_TEMPLATE_ENTITY TUTE ");
        sb.append("WHERE TUE.UUID = TUTE.ENTITY_ID ");
        // A null or empty template_id leaves this filter out, so the query returns the entity
        // references of every template.
        if (template_id != null && !"".equals(template_id))
            sb.append("AND TUTE.TEMPLATE_ID = '").append(escapeSql(template_id)).append("' ");
        sb.append("ORDER BY ASORT ");
        return sb.toString();
    }
  
    /**
     * 获取实体关系列表数据的SQL
     * @param template_id 查询模板ID
     * @return 实体关系列表数据的SQL
     */
    public String getEntityRelationListSQL(String template_id) {
        StringBuffer sb = new StringBuffer();
    
        sb.append("SELECT ER.UUID AS RELID,ER.JOIN_TYPE,ER.ASORT, ");
        // DECODE(x,NULL,y,x) picks the template-level alias when one is set and otherwise falls
        // back to the entity's own text or table name. The same pattern repeats for the slave side
        // and for table names.
        sb.append("DECODE(MTE.ENTITY_ALIAS,NULL,ME.ENTITY_TEXT,MTE.ENTITY_ALIAS) AS MASTER_ENTITY_TEXT, ");
        sb.append("DECODE(STE.ENTITY_ALIAS,NULL,SE.ENTITY_TEXT,STE.ENTITY_ALIAS) AS SLAVE_ENTITY_TEXT, ");
        sb.append("MC.COL_TEXT AS MASTER_COL_TEXT,SC.COL_TEXT AS SLAVE_COL_TEXT, ");
        sb.append("DECODE(MTE.TABLE_ALIAS,NULL,ME.TABLE_NAME,MTE.TABLE_ALIAS) AS MASTER_TABLE_NAME, ");
        sb.append("DECODE(STE.TABLE_ALIAS,NULL,SE.TABLE_NAME,STE.TABLE_ALIAS) AS SLAVE_TABLE_NAME, ");
        sb.append("MC.COL_CODE AS MASTER_COL_CODE,SC.COL_CODE AS SLAVE_COL_CODE ");
        sb.append("FROM TBL_UDS_ENTITY ME,TBL_UDS_TEMPLATE_ENTITY MTE,TBL_UDS_ENTITY SE,TBL_UDS_TEMPLATE_ENTITY STE, ");
        sb.append("TBL_UDS_COLUMN MC,TBL_UDS_COLUMN SC,TBL_UDS_ENTITY_RELATION ER ");
        // Each relation row is joined twice to entities, template entities and columns. The
        // M-prefixed aliases resolve its master side and the S-prefixed ones its slave side, with
        // both template-entity rows bound to the relation's own template.
        sb.append("WHERE ME.UUID = ER.MASTER_ENTITY_ID AND MTE.TEMPLATE_ID = ER.TEMPLATE_ID AND MTE.ENTITY_ID = ER.MASTER_ENTITY_ID ");
        sb.append("AND SE.UUID = ER.SLAVE_ENTITY_ID AND STE.ENTITY_ID = ER.SLAVE_ENTITY_ID AND STE.TEMPLATE_ID = ER.TEMPLATE_ID ");
        sb.append("AND MC.UUID = ER.MASTER_COLUMN_ID AND SC.UUID = ER.SLAVE_COLUMN_ID ");
        if (template_id != null && !"".equals(template_id))
            sb.append("AND ER.TEMPLATE_ID = '").append(escapeSql(template_id)).append("' ");
        sb.append("ORDER BY ER.ASORT ");
        return sb.toString();
    }
  
    /**
     * 获取模板中实体引用中包含的字段列表的SQL
     * @param template_id 查询模板ID
     * @param entityRefId 模板中实体引用ID
     * @param columnId 表字段ID
     * @return 模板中实体引用中包含的字段列表信息
     */
    public String getColumnList4RefEntitySQL(String template_id, String entityRefId, String columnId) {
        StringBuffer sb = new StringBuffer();
        // REFENTITY_COL_ID joins the template-entity id and the column id with a colon, so 'TE1'
        // and 'C7' give 'TE1:C7', one key per column of each entity reference.
        sb.append("SELECT TE.UUID ||':'|| C.UUID AS REFENTITY_COL_ID,TC.TCREFUUID,C.COL_TEXT COLUMN_TEXT,E.ENTITY_TEXT,TC.IS_CONDITION,TC.IS_RESULT,TC.ASORT ");
        sb.append("FROM TBL_UDS_COLUMN C, TBL_UDS_ENTITY E,TBL_UDS_TEMPLATE_ENTITY TE ");
    
        // With a template id, TC is narrowed to that template's column rows before the outer join.
        // Columns the template has not chosen then still appear, with null TCREFUUID, IS_CONDITION
        // and IS_RESULT. Without a template id, TC is the whole table, and a column can appear
        // once per template that uses it.
        if (template_id != null && !"".equals(template_id))
            sb.append(" ,(SELECT COLUMN_ID,TCREFUUID,IS_CONDITION,IS_RESULT,ASORT FROM TBL_UDS_TEMPLATE_COLUMN WHERE TEMPLATE_ID = '")
            .append(escapeSql(template_id)).append("') TC ");
        else
            sb.append(" ,TBL_UDS_TEMPLATE_COLUMN TC ");
    
        // C.UUID = TC.COLUMN_ID(+) is Oracle's outer-join syntax with TC as the optional side, so
        // every column of each referenced entity is returned whether or not TC has a match.
        sb.append("WHERE C.ENTITY_ID = TE.ENTITY_ID AND E.UUID = TE.ENTITY_ID AND C.UUID = TC.COLUMN_ID(+) ");
        if (template_id != null && !"".equals(template_id))
            sb.append("AND TE.TEMPLATE_ID = '").append(escapeSql(template_id)).append("' ");
        if (entityRefId != null && !"".equals(entityRefId))
            sb.append("AND TE.UUID = '").append(escapeSql(entityRefId)).append("' ");
        if (columnId != null && !"".equals(columnId))
            sb.append("AND C.UUID = '").append(escapeSql(columnId)).append("' ");
        sb.append("ORDER BY TE.ASORT,E.TABLE_NAME ,TE.ENTITY_ALIAS, TC.ASORT ");
        return sb.toString();
    }

    /**
     * 获取模板中引用字段详细信息的SQL
     * @param template_id 查询模板ID
     * @param columnRefId 模板中字段引用ID
     * @return 模板中引用字段详细信息的SQL
     */
    public String getRefColumnList4TemplateSQL(String template_id, String columnRefId) {
        StringBuffer sb = new StringBuffer();
        // COL_CAPTION falls back to the column's own COL_TEXT when the template gives no caption.
        sb.append("SELECT TC.TCREFUUID,TC.COLUMN_ALIAS AS COL_ALIAS,C.COL_TEXT,C.COL_UI_TYPE,C.COL_DB_TYPE,C.COL_CODE,C.COL_DS_TYPE,C.COL_UI_HTML,TE.ENTITY_ALIAS,E.ENTITY_TEXT,DECODE(TC.COL_CAPTION,NULL,C.COL_TEXT,TC.COL_CAPTION) COL_CAPTION,TC.IS_CONDITION,TC.IS_RESULT,TC.COL_OPERATOR,TC.ASORT ");
        sb.append("FROM TBL_UDS_TEMPLATE_ENTITY TE,TBL_UDS_ENTITY E,TBL_UDS_COLUMN C,TBL_UDS_TEMPLATE_COLUMN TC ");
        sb.append("WHERE TE.UUID = TC.ENTITY_REFID AND E.UUID = TE.ENTITY_ID AND C.UUID = TC.COLUMN_ID ");
        if (template_id != null && !"".equals(template_id))
            sb.append("AND TE.TEMPLATE_ID = '").append(escapeSql(template_id)).append("' ");
        if (columnRefId != null && !"".equals(columnRefId))
        sb.append("AND TC.TCREFUUID = '").append(escapeSql(columnRefId)).append("' ");
        sb.append("ORDER BY TE.ASORT,E.TABLE_NAME,TE.ENTITY_ALIAS, TC.ASORT ");
        return sb.toString();
    }
  
    /**
     * 获取模板中表字段列表中作为条件字段的SQL
     * @param templateId 查询模板ID
     * @return 查询模板对应的条件字段列表的SQL
     */
    public String getConditionColumnListSQL(String templateId) {
        return getTemplateRefColumnListSQL(templateId,2);
    }
    
    /**
     * 获取模板中表字段列表中作为查询结果字段的SQL
     * @param templateId 查询模板ID
     * @return 查询模板对应的结果字段列表的SQL
     */
    public String getResultColumnListSQL(String templateId) {
        return getTemplateRefColumnListSQL(templateId,1);
    }
    
    /**
     * 获取模板中表字段列表信息的SQL
     * @param templateId 查询模板ID
     * @param iRefType 参考类型,1-查询结果字段,2-查询条件字段,3-查询条件或结果字段
     * @return 查询模板对应的字段列表信息
     */
    public String getTemplateRefColumnListSQL(String templateId,int iRefType) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT TC.TCREFUUID, COL_TEXT,DECODE(TC.COL_CAPTION,NULL,C.COL_TEXT,TC.COL_CAPTION) COL_CAPTION,C.COL_CODE, TC.COLUMN_ALIAS AS COL_ALIAS, DECODE(TE.TABLE_ALIAS,NULL,E.TABLE_NAME,TE.TABLE_ALIAS) AS TABLE_NAME ");
        sb.append("FROM TBL_UDS_ENTITY E, TBL_UDS_COLUMN C, TBL_UDS_TEMPLATE_ENTITY TE,TBL_UDS_TEMPLATE_COLUMN TC ");
        sb.append("WHERE E.UUID = TE.ENTITY_ID AND C.UUID = TC.COLUMN_ID AND TC.ENTITY_REFID = TE.UUID ");
        // iRefType selects the flag filter: 1 keeps result columns, 2 keeps condition columns and
        // 3 keeps either. Any other value adds no flag filter and returns all referenced columns.
        if (iRefType == 1)
            sb.append("AND TC.IS_RESULT = '1' ");
        else if (iRefType == 2) 
            sb.append("AND TC.IS_CONDITION = '1' ");
        else if (iRefType == 3)
            sb.append("AND (TC.IS_CONDITION = '1' OR TC.IS_RESULT = '1') ");        

        if (templateId != null && !"".equals(templateId)) 
            sb.append("AND TC.TEMPLATE_ID = '").append(escapeSql(templateId)).append("' ");
        
        // Rows sort by column order within the template first and by entity-reference order
        // second.
        sb.append("ORDER BY TC.ASORT,TE.ASORT ");
        return sb.toString();
    }
    
    /**
     * 获取查询模板中,按照运算符数据定义检索条件实现的SQL
     * @param templateId 查询模板ID
     * @return 查询模板中,按照运算符数据定义检索条件实现的SQL
     */
    public String getTemplateColumnOperatorConditionSQL(String templateId) {
        StringBuffer sb = new StringBuffer();
        // COID is REFCOL_ID followed directly by OPERATOR, so 'R5' and '>=' give 'R5>='.
        // UserDefinedSearch.parseConditions builds the same key from column_id plus
        // column_operator to look the condition SQL up.
        sb.append(" SELECT CO.REFCOL_ID || CO.OPERATOR AS COID, CO.CONDITION_SQL FROM TBL_UDS_COL_OPERATORS CO,TBL_UDS_TEMPLATE_COLUMN TC ");
        sb.append(" WHERE CO.REFCOL_ID = TC.TCREFUUID AND TC.IS_CONDITION = '1' ");
        // Unlike the other builders, this template filter is added unconditionally, so a template
        // id is expected here.
        sb.append(" AND TC.TEMPLATE_ID = '").append(escapeSql(templateId)).append("' ");
        return sb.toString();
    }
    
    /**
     * 转义SQL字符串常量中的单引号
     * @param value 原始值
     * @return 转义后的值,null时原样返回
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
