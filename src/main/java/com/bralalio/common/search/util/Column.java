/*
 * Holds one search column definition as string fields plus an int configuration value, and renders
 * it as a JSON object. Most getters turn a null field into "", but getColumnUIType and
 * getColumnType return the raw field. toJsonString caches its output in the json field, which
 * setColumnJson can also preset. getColumnJson always rebuilds that cache from the current fields.
 * Only column_name, column_def, column_input_html, column_sql and column_desc pass through
 * processValue before being embedded.
 */
package com.bralalio.common.search.util;

public class Column
{
	private String column_id;
	
	private String group_id;

	private String column_name;

	private String column_def;

	private String column_code;// 当做为条件时作为key用

	private String column_key;// 当做为显示结果时作为key用
	
	/**
	 * 文本{text}/
	 * 复选框{checkbox}/
	 * 单选按钮{radio}
	 * 下拉列表{select}
	 */
	private String column_ui_type;

	/**
	 * 编辑类型字段值:(text, number..)
	 * 
	 * 文本:text(),
	 * 数值:number()
	 */
	private String column_type;

	private String column_max_value;

	private String column_min_value;
	
	/**
	 * 当编辑类型为"checkbox" or "radio" or "select"时, 此值必须;
	 * 为select时此字为selectbox中的option数组的key
	 * 为checkbox时此字为checkbox数组的key
	 * 为radio时此字为radio数组的key
	 */
	private String column_input_html;
	
	/**
	 * 操作符
	 */
	private String column_operator;

	/**
	 * 字段配置值
	 */
	private int column_conf;

	/**
	 * 字段数据源
	 */
	private String column_sql;

	private String column_desc;
	
	/**
	 * Read and written through getColumnAsort/setColumnAsort and emitted under the key "asotr".
	 */
	private String asotr;

	/**
	 * Cache of the last JSON built by toJsonString, or a value set through setColumnJson. The
	 * other setters do not clear it, so it can be stale until a refresh.
	 */
	private String json;

	/**
	 * 描述该字段为结果字段
	 */
	public final static int COL_AS_RESULT = 0x0001;

	/**
	 * 描述该字段为条件字段
	 */
	public final static int COL_AS_CONDITION = 0x0002;

	/**
	 * 原生字段
	 */
	public final static int COL_CONF_NATIVE = 0x0010;

	/**
	 * 来自字典
	 */
	public final static int COL_CONF_DICT = 0x0020;

	/**
	 * 字段UI配置,文本框
	 */
	public static final String COL_UI_TYPE_TEXT = "text";

	/**
	 * 字段UI配置,复选框
	 */
	public static final String COL_UI_TYPE_CHECKBOX = "checkbox";
	
	/**
	 * 字段UI配置,选择框 
	 */	
	public static final String COL_UI_TYPE_SELECT = "select";
	
	/**
	 * 字段UI配置,单选按钮
	 */
	public static final String COL_UI_TYPE_RADIO = "radio";

	/**
	 * Values for column_type. The column_type comment lists only text and number, while
	 * COL_TYPE_DATE adds datetime.
	 */
	public static final String COL_TYPE_TEXT = "text";

	public static final String COL_TYPE_NUM = "number";

	public static final String COL_TYPE_DATE = "datetime";

	public String getColumnId() {
		return this.column_id == null ? "" : this.column_id;
	}

	public void setColumnId(String _column_id)
	{
		this.column_id = _column_id;
	}
	
	public String getGroupId() {
		return this.group_id == null ? "" : this.group_id;
	}

	public void setGroupId(String _group_id)
	{
		this.group_id = _group_id;
	}

	public String getColumnName()
	{
		return this.column_name == null ? "" : this.column_name;
	}

	public void setColumnName(String _column_name)
	{
		this.column_name = _column_name;
	}

	public String getColumnDef() {
		return this.column_def == null ? "" : this.column_def;
	}

	public void setColumnDef(String _column_def)
	{
		this.column_def = _column_def;
	}

	public String getColumnCode()
	{
		return this.column_code == null ? "" : this.column_code;
	}

	public void setColumnCode(String _column_code)
	{
		this.column_code = _column_code;
	}

	public String getColumnKey()
	{
		return this.column_key == null ? "" : this.column_key;
	}

	public void setColumnKey(String _column_key)
	{
		this.column_key = _column_key;
	}

	public String getColumnUIType()
	{
		return this.column_ui_type;
	}

	public void setColumnUIType(String _column_ui_type)
	{
		this.column_ui_type = _column_ui_type;
	}

	public String getColumnType()
	{
		return this.column_type;
	}

	public void setColumnType(String _column_type) {
		this.column_type = _column_type;
	}

	public String getColumnMaxValue()
	{
		return this.column_max_value == null ? "" : this.column_max_value;
	}

	public void setColumnMaxValue(String _column_max_value)
	{
		this.column_max_value = _column_max_value;
	}

	public String getColumnMinValue()
	{
		return this.column_min_value == null ? "" : this.column_min_value;
	}

	public void setColumnMinValue(String _column_min_value)
	{
		this.column_min_value = _column_min_value;
	}
	
	public String getColumnInputHtml()
	{
		return this.column_input_html == null ? "" : this.column_input_html;
	}

	public void setColumnInputHtml(String _column_input_html)
	{
		this.column_input_html = _column_input_html;
	}
	
	public String getColumnOperator()
	{
		return this.column_operator == null ? "" : this.column_operator;
	}

	public void setColumnOperator(String _column_operator)
	{
		this.column_operator = _column_operator;
	}

	/**
	 * Returns column_conf unchanged, or 0 when it was never set. The COL_AS_* and COL_CONF_*
	 * constants occupy separate bits, so 0x0001 | 0x0010 = 0x0011 carries both the result and
	 * native flags, and (conf & COL_AS_CONDITION) != 0 tests one flag.
	 */
	public int getColumnConf()
	{
		return this.column_conf;
	}

	public void setColumnConf(int conf)
	{
		this.column_conf = conf;
	}

	public String getColumnSQL()
	{
		return this.column_sql == null ? "" : this.column_sql;
	}

	public void setColumnSQL(String _column_sql)
	{
		this.column_sql = _column_sql;
	}

	public String getColumnDesc()
	{
		return this.column_desc == null ? "" : this.column_desc;
	}

	public void setColumnDesc(String _column_desc)
	{
		this.column_desc = _column_desc;
	}

	public void setColumnJson(String _json)
	{
		this.json = _json;
	}

	public String getColumnJson()
	{
		// Passes true, so the cache is rebuilt on every call and any JSON set through
		// setColumnJson is replaced.
		return this.toJsonString(true);
	}

	public String getColumnAsort()
	{
		return this.asotr == null ? "" : this.asotr;
	}

	public void setColumnAsort(String _asotr)
	{
		this.asotr = _asotr;
	}

	/**
	 * Rebuilds when bRefresh is true or the cache is null or empty; otherwise returns the cached
	 * string. Null or empty string fields are left out. column_ui_type, column_type and
	 * column_conf are always written, so a null ui or type appears as the bare text null and conf
	 * appears as a quoted number.
	 */
	public String toJsonString(boolean bRefresh)
	{
		if (bRefresh || this.json == null || "".equals(this.json))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			if (this.column_id != null && !"".equals(this.column_id))
			{
				sb.append("\"column_id\":\"").append(this.column_id).append("\",");
			}
			if (this.group_id != null && !"".equals(this.group_id))
			{
				sb.append("\"group_id\":\"").append(this.group_id).append("\",");
			}
			if (this.column_name != null && !"".equals(this.column_name))
			{
				// Free-text fields go through processValue so embedded quotes and backslashes are
				// escaped. Ids, codes, keys, bounds, operator and asotr are appended as they are.
				sb.append("\"column_name\":\"").append(processValue(this.column_name)).append("\",");
			}
			if (this.column_def != null && !"".equals(this.column_def))
			{
				sb.append("\"column_def\":\"").append(processValue(this.column_def)).append("\",");
			}
			if (this.column_code != null && !"".equals(this.column_code))
			{
				sb.append("\"column_code\":\"").append(this.column_code).append("\",");
			}	
			if (this.column_key != null && !"".equals(this.column_key))
			{
				sb.append("\"column_key\":\"").append(this.column_key).append("\",");
			}			
			sb.append("\"column_ui_type\":\"").append(this.column_ui_type).append("\",");
			sb.append("\"column_type\":\"").append(this.column_type).append("\",");
			if (this.column_max_value != null && !"".equals(this.column_max_value))
			{
				sb.append("\"column_max_value\":\"").append(this.column_max_value).append("\",");
			}		
			if (this.column_min_value != null && !"".equals(this.column_min_value))
			{
				sb.append("\"column_min_value\":\"").append(this.column_min_value).append("\",");
			}		
			if (this.column_input_html != null && !"".equals(this.column_input_html))
			{
				sb.append("\"column_input_html\":\"").append(processValue(this.column_input_html)).append("\",");
			}				
			if (this.column_operator != null && !"".equals(this.column_operator))
			{
				sb.append("\"column_operator\":\"").append(this.column_operator).append("\",");
			}
			sb.append("\"column_conf\":\"").append(this.column_conf).append("\",");
			if (this.column_sql != null && !"".equals(this.column_sql))
			{
				sb.append("\"column_sql\":\"").append(processValue(this.column_sql)).append("\",");
			}
			if (this.column_desc != null && !"".equals(this.column_desc))
			{
				sb.append("\"column_desc\":\"").append(processValue(this.column_desc)).append("\",");
			}
			if (this.asotr != null && !"".equals(this.asotr))
			{
				sb.append("\"asotr\":\"").append(this.asotr).append("\",");
			}
			//去掉最后的逗号:,
			sb.setCharAt(sb.length() - 1, '}');
			// The character replaced just above is always a comma, because column_conf is written
			// unconditionally with a trailing one. Example: with only ui type "text", type
			// "number" and conf 3 set, the result is
			// {"column_ui_type":"text","column_type":"number","column_conf":"3"}.
			this.json = sb.toString();
		}
		return this.json;
	}
	
	/**
	 * 处理JSON格式中的传值引号变成单引号的问题.
	 */
	private String processValue(String sv)
	{	 
		// Puts a backslash before each backslash and quote: a'b"c becomes a\'b\"c.
		return sv.replace("\\", "\\\\").replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"");
	}
}
