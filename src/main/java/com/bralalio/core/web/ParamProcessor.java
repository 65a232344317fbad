package com.bralalio.core.web;

/**
 * Description: 参数处理器，对参数值中的特殊字符进行替换
 */
public class ParamProcessor {

	/**
	 * 参数值编码
	 * 
	 * param value
	 *            参数值
	 * return 参数值编码
	 */
	public String paramValueEncode(String value) {
		if (value == null)
			return null;
		if (value.indexOf('=') > -1) {
			value = value.replace('=', '\b');
		}
		return value;
	}

	/**
	 * 参数值解码
	 * 
	 * param value
	 *            参数值
	 * return 参数值解码
	 */
	public String paramValueDecode(String value) {
		if (value == null)
			return null;
		if (value.indexOf('\b') > -1) {
			value = value.replace('\b', '=');
		}
		return value;
	}
}
