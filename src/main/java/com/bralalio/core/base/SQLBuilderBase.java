/*
 * Builds SQL text by string concatenation: DELETE statements over a set of keys, and quoted
 * comma-separated value lists for IN clauses.
 */
package com.bralalio.core.base;

import java.util.List;

public class SQLBuilderBase
{
	public String getDeleteRecordByPrimaryKeySQL(String table, String primaryKey, String keys)
	{
		// Doubles single quotes in keys, then turns each comma into quote-comma-quote, so "a,b"
		// yields IN ('a','b'); table and column names go in as given.
		return "DELETE FROM " + table + " WHERE " + primaryKey + " IN ('" + quoteLiteral(keys).replace(",", "','") + "')";
	}

	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	  * 批量删除的SQL语句生成方法
	  * @param table
	  * @param primaryKey
	  * @param keys
	  * @return String
	  */
	public static String buildBatchDeleteSql( String table, String primaryKey, String keys)
	{
		StringBuffer str = new StringBuffer();
		// Unlike getDeleteRecordByPrimaryKeySQL, keys are appended unquoted, so callers pass an
		// already formatted list such as one from listToIn.
		str.append("DELETE FROM ").append(table).append(" WHERE ").append(primaryKey).append(" IN (").append(keys).append(")");
		return str.toString();
	}

	public static String listToIn(List<String> list){
		StringBuffer str = new StringBuffer();
		if(list!=null){
			int count = list.size();
			for(int i =0;i<count;i++){
				str.append(",'").append(quoteLiteral(list.get(i))).append("'");
			}
			// Each element was written with a leading comma, so dropping the first character gives
			// 'a','b'; a null or empty list yields an empty string.
			if(str.length()>0){
				str.deleteCharAt(0);
			}
		}
		return str.toString();
	}

	public static String listToIn(String[] args){
		StringBuffer str = new StringBuffer();
		if(args!=null&&args.length>0){
			int count = args.length;
			for(int i =0;i<count;i++){
				str.append(",'").append(quoteLiteral(args[i])).append("'");
			}
			if(str.length()>0){
				str.deleteCharAt(0);
			}
		}
		return str.toString();
	}
}
