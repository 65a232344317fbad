/*
 * Packs the request URI and every parameter whose name fully matches a regex into one URL-encoded
 * string, so the whole request can travel as a single parameter value. decode undoes only that
 * outer UTF-8 encoding.
 */
package com.bralalio.core.web;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Description: URL处理器，将当前请求的URL及参数编码为可作为一个参数值传递的字符串
 */
public class URLProcessor {

	private static final String ENCODING = "UTF-8";

	private ParamProcessor m_pp = new ParamProcessor();

	/**
	 * 编码当前请求的URL
	 * 
	 * param request
	 *            HTTP请求对象
	 * param region
	 *            正则表达式，只保留名称与之匹配的参数
	 * return 请求URI加上保留参数的查询串，整体经过URL编码
	 */
	public String encode(HttpServletRequest request, String region) {
		// matches() needs the whole name to fit the regex. An invalid region throws
		// PatternSyntaxException before any output is built.
		Pattern pattern = Pattern.compile(region);
		StringBuilder url = new StringBuilder(request.getRequestURI());
		// The first kept value is preceded by '?' and every later one by '&', e.g. a=1 and b=2
		// give /path?a=1&b=2 before encoding.
		char separator = '?';
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (!pattern.matcher(name).matches()) {
				continue;
			}
			String[] values = request.getParameterValues(name);
			for (int i = 0; i < values.length; i++) {
				url.append(separator).append(name).append('=').append(
						m_pp.paramValueEncode(values[i]).replace("&", "\\&"));
				separator = '&';
			}
		}
		try {
			// The '?' and '&' separators are encoded along with everything else, so the result
			// fits inside one query value.
			return URLEncoder.encode(url.toString(), ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解码由encode得到的URL
	 * 
	 * param url
	 *            已编码的URL
	 * return 请求URI加上查询串，参数值中的'='仍为'\b'，'&'仍为'\&'
	 */
	public String decode(String url) throws UnsupportedEncodingException {
		return URLDecoder.decode(url, ENCODING);
	}

}
