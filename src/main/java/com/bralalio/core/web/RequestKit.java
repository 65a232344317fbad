package com.bralalio.core.web;

import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Description:<br>
 * 对HttpServletRequest的进一步封装，提供一些辅助实用性方法以及从request<br>
 * 中获取Record对分页信息的一些处理<br>
 */

public class RequestKit {
	private HttpServletRequest m_request = null;

	public RequestKit(HttpServletRequest request) {
		m_request = request;
	}

	/**
	 * 从request中key对应的参数值，如果没有则返回defaultValue<br>
	 * 
	 * params key<br>
	 *               <br>
	 * defaultValue<br>
	 * return<br>
	 */
	public String getParameter(String paramName, String defaultValue) {
		String ret = m_request.getParameter(paramName);
		return ret == null || "".equals(ret) ? defaultValue : ret;
	}

	/**
	 * 取用户提交指定参数名称的所有参数值 如果参数在表单中是作为复选框或者其它存在的 如果参数不存在则返回null
	 * 
	 * params key
	 * return
	 */
	public String[] getParameterValues(String paramName) {
		return m_request.getParameterValues(paramName);
	}

	/**
	 * 从request的attribute中取key对应的值，如果没有则返回defaultValue<br>
	 * 
	 * params key<br>
	 *               <br>
	 * defaultValue<br>
	 * return<br>
	 */
	public Object getAttribute(String attrName, Object defaultValue) {
		Object ret = m_request.getAttribute(attrName);
		return ret == null ? defaultValue : ret;
	}

	/**
	 * 设置key,value到attribute
	 * 
	 * param key<br>
	 *               <br>
	 * param value<br>
	 */
	public void setAttriute(String attrName, Object value) {
		m_request.setAttribute(attrName, value);
	}

	/**
	 * 设置key,value到attribute
	 * 
	 * param key<br>
	 *               <br>
	 * param value<br>
	 */
	public void setAttribute(String attrName, Object value) {
		m_request.setAttribute(attrName, value);
	}

	/**
	 * 利用前缀把request中所有的以该前缀开始的参数名和参数值作为keyvalue对存入一个Record中<br>
	 * 
	 * param sPrefix<br>
	 * 前缀<br>
	 * return<br>
	 */
	public Record getRecordWithPrefix(String sPrefix) {
		return getRecordWithPrefix(sPrefix, false, false);
	}

	/**
	 * 获取含有 sPrefix 前缀的所有参数名及参数值的record<br>
	 * 注意：<br>
	 * 本方法取得的参数值都是只取了一个值，只适合<br>
	 * 用于表单中没有复选框的形式的记录提取。<br>
	 * 
	 * param sPrefix<br>
	 * 前缀<br>
	 * param bIgnoredNullOrEmptyValue
	 *            记录是否忽略参数值为空字符串或null的条目<br>
	 * return<br>
	 */
	public Record getRecordWithPrefix(String sPrefix,
			boolean bIgnoredNullOrEmptyValue) {
		return getRecordWithPrefix(sPrefix, bIgnoredNullOrEmptyValue, false);
	}

	/**
	 * 取得带某个前缀的参数的键值对
	 * 
	 * param sPrefix
	 *            前缀
	 * param bIgnoredNullOrEmptyValue
	 *            记录是否忽略参数值为空字符串或null的条目
	 * param hasMultiValue
	 *            参数值列表是否为数组<br>
	 *            true-数组 false-单一值
	 * 
	 * return <br>
	 */
	public Record getRecordWithPrefix(String sPrefix,
			boolean bIgnoredNullOrEmptyValue, boolean hasMultiValue) {
		Enumeration paramEnum = m_request.getParameterNames();
		String key;

		int iPrefixLength = sPrefix == null ? 0 : sPrefix.length();

		Record record = new Record();
		while (paramEnum.hasMoreElements()) {
			key = (String) paramEnum.nextElement();
			if (sPrefix != null && !key.startsWith(sPrefix))
				continue;
			if (hasMultiValue) {
				String values[] = m_request.getParameterValues(key);
				if (bIgnoredNullOrEmptyValue
						&& (values == null || values.length == 0))
					continue;
				record.addData(key.substring(iPrefixLength).toUpperCase(),
						values.length == 1 ? values[0] : values);
			} else {
				String value = m_request.getParameter(key);
				if (bIgnoredNullOrEmptyValue
						&& (value == null || "".equals(value)))
					continue;
				record.addData(key.substring(iPrefixLength).toUpperCase(),
						value);
			}
		}
		return record;
	}

	/**
	 * 根据正则表达式来获得所有的参数值<br>
	 * 注意：<br>
	 * 本方法取得的参数值都是只取了一个值，只适合<br>
	 * 用于表单中没有复选框的形式的记录提取。<br>
	 * 
	 * param sRegion
	 *            正则表达式
	 * return
	 */
	public Record getRecordWithRegion(String sRegion) {
		Pattern p = null;
		if (sRegion != null && !"".equals(sRegion))
			p = Pattern.compile(sRegion);

		Enumeration paramEnum = m_request.getParameterNames();
		String key;
		Record record = new Record();
		while (paramEnum.hasMoreElements()) {
			key = (String) paramEnum.nextElement();
			if (p != null && !p.matcher(key).lookingAt())
				continue;
			String value = m_request.getParameter(key);
			record.addData(key.toUpperCase(), value);
		}
		return record;
	}

	/**
	 * 利用前缀把request中所有的以该前缀开始的参数名和参数值作为keyvalue对存入一个Map中<br>
	 * 
	 * param sPrefix
	 *            前缀
	 * return <br>
	 */
	public Map<String, Object> getParamValuesWithPrefix(String sPrefix) {
		return getParamValuesWithPrefix(sPrefix, false, false);
	}

	/**
	 * 根据正则表达式来获得所有的参数值
	 * 
	 * param sRegion
	 *            正则表达式
	 * 
	 * return Map<br>
	 */
	public Map<String, String> getParamValuesWithRegion(String sRegion) {
		return getParamValuesWithRegion(sRegion, false, false);
	}

	/**
	 * 利用前缀把request中所有的以该前缀开始的参数名和参数值作为keyvalue对存入一个Map中<br>
	 * 注意：<br>
	 * 本方法取得的参数值都是只取了一个值，只<br>
	 * 适合用于表单中没有复选框的形式的记录提取。<br>
	 * 多值参数参见<br>
	 * getParamValuesWithPrefix(String sPrefix,boolean<br>
	 * bIgnoredNullOrEmptyValue,boolean hasMultiValue)方法
	 * 
	 * param sPrefix
	 *            前缀
	 * param bIgnoredNullOrEmptyValue
	 *            记录是否忽略参数值为空字符串或null的条目
	 * return <br>
	 */
	public Map<String, String> getParamValuesWithPrefix(String sPrefix,
			boolean bIgnoredNullOrEmptyValue) {
		return getParamValuesWithPrefix(sPrefix, bIgnoredNullOrEmptyValue, false);
	}

	/*
	 * 根据正则表达式来获得所有的参数值 <br>
	 * 注意 <br>
	 * 本方法取得的参数值都是只取 <br>
	 * 了一个值，只适合用于表单中没有复选框的形式的记录提取。 <br>
	 * param sRegion 正则表达式 param bIgnoredNullOrEmptyValue
	 * 记录是否忽略参数值为空字符串或null的条目 return <br>
	 */
	public Map<String, String> getParamValuesWithRegion(String sRegion,
			boolean bIgnoredNullOrEmptyValue) {
		return getParamValuesWithRegion(sRegion, bIgnoredNullOrEmptyValue,
				false);
	}

	/**
	 * 取得带某个前缀的参数的键值对
	 * 
	 * param sPrefix
	 *            前缀
	 * param bIgnoredNullOrEmptyValue
	 *            记录是否忽略参数值为空字符串或null的条目
	 * param hasMultiValue
	 *            参数值列表是否为数组<br>
	 *            true-数组 false-单一值
	 * 
	 * return <br>
	 */
	public Map getParamValuesWithPrefix(String sPrefix,
			boolean bIgnoredNullOrEmptyValue, boolean hasMultiValue) {
		Enumeration paramEnum = m_request.getParameterNames();
		Map<String, Object> params = new HashMap<String, Object>();

		String key;

		int iPrefixLength = sPrefix == null ? 0 : sPrefix.length();

		while (paramEnum.hasMoreElements()) {
			key = (String) paramEnum.nextElement();
			if (sPrefix != null && !key.startsWith(sPrefix))
				continue;
			if (hasMultiValue) {
				String values[] = m_request.getParameterValues(key);
				if (bIgnoredNullOrEmptyValue && values.length == 0)
					continue;
				params.put(key.substring(iPrefixLength), values);
			} else {
				String value = m_request.getParameter(key);
				if (bIgnoredNullOrEmptyValue
						&& (value == null || "".equals(value)))
					continue;
				params.put(key.substring(iPrefixLength), value);
			}
		}
		return params;
	}

	/**
	 * 根据正则表达式取得参数的键值对
	 * 
	 * param sRegion
	 *            正则表达式
	 * param bIgnoredNullOrEmptyValue
	 *            记录是否忽略参数值为空字符串或null的条目
	 * param hasMultiValue
	 *            参数值列表是否为数组 true-数组 false-单一值
	 * return <br>
	 */
	@SuppressWarnings("unchecked")
	public Map getParamValuesWithRegion(String sRegion,
			boolean bIgnoredNullOrEmptyValue, boolean hasMultiValue) {
		Pattern p = null;
		if (sRegion != null && !"".equals(sRegion))
			p = Pattern.compile(sRegion);
		Enumeration paramEnum = m_request.getParameterNames();
		Map params = new HashMap();
		String key;
		while (paramEnum.hasMoreElements()) {
			key = (String) paramEnum.nextElement();
			if (p != null && !p.matcher(key).lookingAt())
				continue;
			if (hasMultiValue) {
				String values[] = m_request.getParameterValues(key);
				if (bIgnoredNullOrEmptyValue && values.length == 0)
					continue;
				params.put(key, values);
			} else {
				String value = m_request.getParameter(key);
				if (bIgnoredNullOrEmptyValue
						&& (value == null || "".equals(value)))
					continue;
				params.put(key, value);
			}
		}
		return params;
	}

	/**
	 * <br>
	 * 获得分页类<br>
	 * 分页信息以"pagingInfo"为名存入request对象中,便于通过EL表达式取得<br>
	 * 
	 * param iPageSize
	 *            页大小
	 * param sRegion
	 *            正则表达式
	 * return <br>
	 */
	public PagingInfo getPagingInfo(int iPageSize, String sRegion) {
		PagingInfo pagingInfo = new PagingInfo(m_request, iPageSize, sRegion);
		m_request.setAttribute("pagingInfo", pagingInfo);
		return pagingInfo;
	}

	/**
	 * <br>
	 * 获得分页类<br>
	 * 在request的属性中可以指定名称，那么就可以在同一个页面中有多个分页信息<br>
	 * 把分页信息存入request对象中,便于通过EL表达式取得<br>
	 * 
	 * param name
	 *            属性名
	 * param iPageSize
	 *            页大小
	 * param sRegion
	 *            正则表达式
	 * return <br>
	 */
	public PagingInfo getPagingInfo(String name, int iPageSize, String sRegion) {
		PagingInfo pagingInfo = new PagingInfo(m_request, iPageSize, sRegion);
		m_request.setAttribute(name, pagingInfo);
		return pagingInfo;
	}

	/**
	 * <br>
	 * 获得一个返回地址<br>
	 * 
	 * params region_filter
	 *            <br>
	 * return <br>
	 * String
	 */
	public String getBackurl(String region_filter) {
		return BackURLEncoder.encode(m_request, region_filter);
	}
}
