/*
 * Filters file names by a case-insensitive regular expression, either given whole or built from an
 * optional prefix and suffix; the directory argument is ignored.
 */
package com.bralalio.core.io.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * 仅仅关注以前缀和后缀的过滤，如果要进行复杂的过滤<br/>
 * 请使用正则表达式构造函数
 * @category com.bralalio.core.io.filter
 */

public class FileNameFilter implements FilenameFilter
{	
	private Pattern filter_pattern;
	private String regx = "";
	public boolean accept(File dir, String name) 
	{
		// lookingAt anchors only at the start, so a pattern from the one-argument constructor need
		// match just the leading part of a name.
		return filter_pattern.matcher(name).lookingAt();
	}
	
	/**
	 * 
	 * @param prefix 文件前缀
	 * @param suffix 文件后缀
	 */
	public FileNameFilter(String prefix,String suffix)
	{
		StringBuffer sb = new StringBuffer();
		// Prefix and suffix go in as regex fragments: prefix log and suffix txt give
		// ^(log){1}.*(txt){1}$, and a null or empty part is left out.
		sb.append("^");
		if (prefix != null && !"".equals(prefix)) {
			sb.append("(");
			sb.append(prefix);
			sb.append("){1}");
		}
		sb.append(".*");
		if (suffix != null && !"".equals(suffix)) {
			sb.append("(");
			sb.append(suffix);
			sb.append("){1}");
		}
		sb.append("$");
		regx = sb.toString();
		filter_pattern = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
	}
	
	public FileNameFilter(String regx)
	{
		filter_pattern = Pattern.compile(regx,Pattern.CASE_INSENSITIVE);
	}
}
