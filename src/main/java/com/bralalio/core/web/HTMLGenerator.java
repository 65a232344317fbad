package com.bralalio.core.web;

import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTMLGenerator {

	private ParamProcessor m_pp = new ParamProcessor();

	public static void main(String[] args) {
	}

	/**
	 * 获取隐藏
	 * 
	 * param formName
	 *            form名
	 * param formId
	 *            ID名
	 * param action
	 *            动作
	 * return 返回隐藏信息
	 */
	public static String getHiddenFormHtml(String formName, String formId,
			String action) {
		String parameterstring = "";

		try {
			int splitIndex = action.indexOf('?');
			if (splitIndex > 0) {
				parameterstring = action.substring(splitIndex + 1);
				action = action.substring(0, splitIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getHiddenFormHtml(formName, formId, action, parameterstring);

	}

	/**
	 * 获取隐藏Form
	 * 
	 * param formname
	 *            form名
	 * param formId
	 *            ID名
	 * param action
	 *            动作
	 * param parameterstring
	 *            参数
	 * return 字符串
	 */
	public static String getHiddenFormHtml(String formName, String formId,
			String action, String parameterstring) {
		StringBuffer form = new StringBuffer("<form method=\"post\" ");
		if (formName != null && !"".equals(formName)) {
			form.append("name=\"").append(escapeAttribute(formName)).append(
					"\" ");
		}
		if (formId != null && !"".equals(formId)) {
			form.append("id=\"").append(escapeAttribute(formId)).append("\" ");
		}
		if (action != null && !"".equals(action)) {
			form.append("action=\"").append(escapeAttribute(action)).append(
					"\" ");
		}
		form.append(">");

		try {
			parameterstring = parameterstring.replace("\\&", "\u0007")
					.replace("\\=", "\u0008");
			String[] parameters = parameterstring.split("&");
			String name = null;
			String value = null;
			for (int index = 0; index < parameters.length; index++) {
				String[] name_value = parameters[index].split("=");
				name = name_value[0];
				value = name_value.length == 1 ? "" : name_value[1];
				if (value != null) {
					form.append("<input type=\"hidden\" name=\"").append(
							escapeAttribute(name)).append("\" value=\"")
							.append(
									escapeAttribute(value.replace('\u0007',
											'&').replace('\u0008', '=')))
							.append("\">");
					form.append("\n");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		form.append("</form>");
		return form.toString();
	}

	public static String escapeAttribute(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<",
				"&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	/**
	 * 获取SELECT元素
	 * 
	 * param head
	 *            头
	 * param options
	 *            参数
	 * param keyColumn
	 *            主键列
	 * param textColumn
	 *            文本列
	 * param defautvalue
	 *            缺省
	 * return 字符串
	 */
	public static String getSelectElementHtml(String head, RecordSet options,
			String keyColumn, String textColumn, String defautvalue) {
		StringBuffer sb = new StringBuffer();
		sb.append("<select ").append(head).append(" >");
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				Record opt = options.get(i);
				String key = opt.getString(keyColumn);
				if (key != null) {
					String value = opt.getString(textColumn);
					sb.append("<option value=\"").append(escapeAttribute(key)).append("\"");
					if (key.equals(defautvalue)) {
						sb.append(" selected=\"selected\"");
					}
					sb.append(">").append(escapeAttribute(value)).append("</option>");
				}
			}
		}
		sb.append("</select>");
		return sb.toString();
	}

	/**
	 * 获取SELECT元素
	 * 
	 * param head
	 *            头
	 * param option
	 *            KEY值对
	 * param defautvalue
	 *            缺省
	 * return 字符串
	 */
	public static String getSelectElementHtml(String head, Map option,
			String defautvalue) {
		StringBuffer sb = new StringBuffer();
		sb.append("<select ").append(head).append(" >");
		if (option != null) {
			Set keys = option.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (key == null)
					continue;
				String value = (String) option.get(key);
				sb.append("<option value=\"").append(escapeAttribute(key)).append("\"");
				if (key.equals(defautvalue)) {
					sb.append(" selected=\"selected\"");
				}
				sb.append(">").append(escapeAttribute(value)).append("</option>");
			}
		}
		sb.append("</select>");
		return sb.toString();
	}

	/**
	 * 获取SELECT元素
	 * 
	 * param head
	 *            头
	 * param option
	 *            数据列表
	 * param defautvalue
	 *            缺省
	 * return 字符串
	 */
	public static String getSelectElementHtml(String head, List option,
			String defautvalue) {
		StringBuffer sb = new StringBuffer();
		sb.append("<select ").append(head).append(" >");
		if (option != null) {
			for (int i = 0; i < option.size(); i++) {
				String value = (String) option.get(i);
				if (value != null) {
					sb.append("<option value=\"").append(escapeAttribute(value)).append("\"");
					if (value.equals(defautvalue)) {
						sb.append(" selected=\"selected\"");
					}
					sb.append(">").append(escapeAttribute(value)).append("</option>");
				}
			}
		}
		sb.append("</select>");
		return sb.toString();
	}

	/**
	 * 获取复选项字符串
	 * 
	 * param prop
	 *            属性
	 * param items
	 *            显示和值对映的对象
	 * param selectedValues
	 *            选定列表
	 * param startIndex
	 *            起始索引
	 * param endIndex
	 *            终止索引
	 * return 字符串
	 */
	public static String getCheckBoxGroupHtml(String prop, Map items,
			List selectedValues, int startIndex, int endIndex) {
		Set keys = items.keySet();
		Iterator it = keys.iterator();

		StringBuffer sb = new StringBuffer();
		String key;
		String value;
		while (it.hasNext()) {
			key = (String) it.next();
			value = (String) items.get(key);

			sb.append("<input type=\"checkbox\" ").append(prop).append(" ");
			sb.append(" value=\"").append(escapeAttribute(key)).append("\" ");
			if (selectedValues != null && selectedValues.contains(key)) {
				sb.append(" checked=\"checked\" ");
			}
			sb.append(" />").append(escapeAttribute(value)).append("&nbsp;");

		}
		return sb.toString();
	}

	/**
	 * 获取复选项字符串
	 * 
	 * param prop
	 *            属性
	 * param items
	 *            显示和值对映的对象
	 * param selectedValues
	 *            选定列表
	 * param startIndex
	 *            起始索引
	 * param endIndex
	 *            终止索引
	 * return 字符串
	 */
	public static String getCheckBoxGroupHtml(String prop, Map items,
			String selectedValues, int startIndex, int endIndex) {
		Set keys = items.keySet();
		Iterator it = keys.iterator();

		StringBuffer sb = new StringBuffer();
		String key;
		String value;
		while (it.hasNext()) {
			key = (String) it.next();
			value = (String) items.get(key);

			sb.append("<input type=\"checkbox\" ").append(prop).append(" ");
			sb.append(" value=\"").append(escapeAttribute(key)).append("\" ");
			if (selectedValues != null && Arrays.asList(selectedValues.trim().split("\\s*,\\s*")).contains(key)) {
				sb.append(" checked=\"checked\" ");
			}
			sb.append(" />").append(escapeAttribute(value)).append("&nbsp;");

		}
		return sb.toString();
	}

	/**
	 * 不显示分页信息
	 * 
	 * param prop
	 *            属性
	 * param items
	 *            显示和值对映的对象
	 * param selectedValues
	 *            选定列表
	 * return 字符串
	 */
	public static String getCheckBoxGroupHtml(String prop, Map items,
			String selectedValues) {
		return getCheckBoxGroupHtml(prop, items, selectedValues, 0, 0);
	}

	/**
	 * 获取单选项字符串
	 * 
	 * param prop
	 *            属性
	 * param items
	 *            显示和值对映的对象
	 * param selectedValue
	 *            选定值
	 * return 字符串
	 */
	public static String getRadioGroupHtml(String prop,
			Map<String, String> items, String selectedValue) {
		Set<String> keys = items.keySet();
		Iterator<String> it = keys.iterator();

		StringBuffer sb = new StringBuffer();
		String key;
		String value;
		while (it.hasNext()) {
			key = it.next();
			value = items.get(key);

			sb.append("<input type=\"radio\" ").append(prop).append(" ");
			sb.append(" value=\"").append(escapeAttribute(key)).append("\" ");
			if (selectedValue != null && selectedValue.equals(key)) {
				sb.append(" checked=\"checked\" ");
			}
			sb.append(" />").append(escapeAttribute(value)).append("&nbsp;");
		}
		return sb.toString();

	}

	/**
	 * 获取单选项字符串
	 * 
	 * param prop
	 *            属性
	 * param items
	 *            数据记录集
	 * param keyColumn
	 *            主键列
	 * param textColumn
	 *            文本列
	 * param defautvalue
	 *            缺省
	 * return 字符串
	 */
	public static String getRadioGroupHtml(String prop, RecordSet items,
			String keyColumn, String textColumn, String defautvalue) {
		StringBuffer sb = new StringBuffer();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				Record opt = items.get(i);
				String key = opt.getString(keyColumn);
				if (key != null) {
					String value = opt.getString(textColumn);
					sb.append("<input type=\"radio\" ").append(prop).append(
							" ");
					sb.append(" value=\"").append(escapeAttribute(key)).append("\" ");
					if (key.equals(defautvalue)) {
						sb.append(" checked=\"checked\" ");
					}
					sb.append(" />").append(escapeAttribute(value)).append("&nbsp;");
				}
			}
		}
		return sb.toString();
	}
}
