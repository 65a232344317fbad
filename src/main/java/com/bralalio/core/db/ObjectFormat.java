/*
 * Converts any value to a requested Java type by picking a ValueObjectFormat from a shared static
 * map keyed by the value's runtime class name, then passing the call to it. The static block fills
 * the map with exact class names. getFormat tries the exact name first, then the interfaces
 * declared directly on the value's class, then its superclass chain. A match from either search is
 * written back under the concrete class name, so the map grows at runtime and the next lookup for
 * that class is direct. A value that matches nothing raises IllegalArgumentException.
 */
package com.bralalio.core.db;

import com.bralalio.core.util.format.JavaBigDecimalFormat;
import com.bralalio.core.util.format.JavaBooleanFormat;
import com.bralalio.core.util.format.JavaByteArrayFormat;
import com.bralalio.core.util.format.JavaDoubleFormat;
import com.bralalio.core.util.format.JavaFloatFormat;
import com.bralalio.core.util.format.JavaInputStreamFormat;
import com.bralalio.core.util.format.JavaIntegerFormat;
import com.bralalio.core.util.format.JavaLongFormat;
import com.bralalio.core.util.format.JavaSqlBlobFormat;
import com.bralalio.core.util.format.JavaSqlClobFormat;
import com.bralalio.core.util.format.JavaStringFormat;
import com.bralalio.core.util.format.JavaTimestampFormat;
import com.bralalio.core.util.format.JavaUtilDateFormat;
import com.bralalio.core.util.format.StringArrayFormat;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts values by choosing a ValueObjectFormat from the value's runtime class.
 */
public class ObjectFormat {
	/**
	 * Keys must equal Class.getName() output. That is why arrays appear as descriptors ("[B",
	 * "[Ljava.lang.String;"). "null" is the key used for null values.
	 */
	private static Map<String,ValueObjectFormat> s_class_visitor_Map = new ConcurrentHashMap<String,ValueObjectFormat>(); 
	static{
	   // 注意 key 的值切不可随意修改，如有一定的规则的
	   s_class_visitor_Map.put("null", ValueObjectFormat.getFormat((Object) null));//$NON-NLS-1$
	   
	   // byte[].class.getName() returns "[B", so byte arrays match here directly.
	   s_class_visitor_Map.put("[B",new JavaByteArrayFormat());//$NON-NLS-1$
	   s_class_visitor_Map.put("java.lang.String", new JavaStringFormat());//$NON-NLS-1$
	   // String[] reports its class name as "[Ljava.lang.String;", which is why this key has that
	   // form.
	   s_class_visitor_Map.put("[Ljava.lang.String;", new StringArrayFormat());//$NON-NLS-1$
	   
	   s_class_visitor_Map.put("java.lang.Integer", new JavaIntegerFormat());//$NON-NLS-1$
	   s_class_visitor_Map.put("java.lang.Long", new JavaLongFormat());//$NON-NLS-1$
	   s_class_visitor_Map.put("java.lang.Float", new JavaFloatFormat());//$NON-NLS-1$
	   s_class_visitor_Map.put("java.lang.Double", new JavaDoubleFormat());//$NON-NLS-1$
	   s_class_visitor_Map.put("java.math.BigDecimal", new JavaBigDecimalFormat());
	   
	   s_class_visitor_Map.put("java.lang.Boolean", new JavaBooleanFormat());//$NON-NLS-1$
	   
	   s_class_visitor_Map.put("java.util.Date",new JavaUtilDateFormat());//$NON-NLS-1$
	   // java.sql.Date is handled by the timestamp formatter.
	   s_class_visitor_Map.put("java.sql.Date",new JavaTimestampFormat());//$NON-NLS-1$
	   s_class_visitor_Map.put("java.sql.Timestamp",new JavaTimestampFormat());//$NON-NLS-1$

	  	   
	   // Abstract and interface keys such as InputStream, Clob and Blob are only reached through
	   // the interface and superclass search in getFormat.
	   s_class_visitor_Map.put("java.io.InputStream", new JavaInputStreamFormat());//$NON-NLS-1$
	   // FileInputStream has its own key, so it hits on the exact lookup without any search.
	   s_class_visitor_Map.put("java.io.FileInputStream", new JavaInputStreamFormat());//$NON-NLS-1$

	  
	   // A driver's Clob or Blob object is matched here only when its own class declares the
	   // interface directly, because the interface search does not look at the interfaces of
	   // superclasses.
	   s_class_visitor_Map.put("java.sql.Clob", new JavaSqlClobFormat());
	   s_class_visitor_Map.put("java.sql.Blob", new JavaSqlBlobFormat());

	}
	
	
	
	@SuppressWarnings("unchecked")
	private static ValueObjectFormat getFormat(Object obj){
		// A null value takes the "null" key, so the later calls to obj.getClass() run only for
		// non-null values with no exact entry.
		String objectClassName=obj==null?"null":obj.getClass().getName();//$NON-NLS-1$
		ValueObjectFormat formatter = s_class_visitor_Map.get(objectClassName==null?"null":objectClassName);//$NON-NLS-1$
		if(formatter==null){
			// Only the interfaces declared on the value's own class are checked, not those
			// inherited from superclasses.
			Class[] interfaces=obj.getClass().getInterfaces();
			for(int i=0;i<interfaces.length;i++){
				formatter=s_class_visitor_Map.get(interfaces[i].getName());
				if(formatter!=null){
					// Caches the match under the concrete class name, so the next value of the
					// same class skips both searches.
					s_class_visitor_Map.put(obj.getClass().getName(), formatter);
					break;
				}
			}
			//找不到相应的类型，则搜索其父类型
			Class superClass = obj.getClass().getSuperclass(); 
			// The loop stops at Object, so the walk never needs a formatter for Object. For
			// example, a ByteArrayInputStream has no exact entry and declares no matching
			// interface, but its superclass java.io.InputStream is a key, so that formatter is
			// used and stored under "java.io.ByteArrayInputStream".
			while(formatter==null && !Object.class.equals(superClass)){
				formatter=s_class_visitor_Map.get(superClass.getName());
				if(formatter!=null){
					s_class_visitor_Map.put(obj.getClass().getName(), formatter);
					break;
				}
				superClass=superClass.getSuperclass();
			}
			// Reached when no key matched at any step. For example, a java.lang.Short has no key,
			// its directly declared interfaces have none, and its superclass Number has none, so
			// the search ends here.
			if(formatter==null){
				throw new IllegalArgumentException(new StringBuilder("this data type is not supported! your type is ").append(objectClassName).toString());//$NON-NLS-1$
			}
			return formatter;
		}else{
			return formatter;
		}
		
	}
	/**
	 * Each accessor delegates to the formatter for the value's class; null goes to the "null"
	 * formatter.
	 */
	public static BigDecimal getBigDecimal(Object value){
		return getFormat(value).getBigDecimal(value); 
	}
	public static short getShort(Object value){
		return getFormat(value).getShort(value); 
	}
	public static int getInt(Object value){
		return getFormat(value).getInt(value); 
	}
	public static float getFloat(Object value){
		return getFormat(value).getFloat(value); 
	}
	public static long getLong(Object value){
		return getFormat(value).getLong(value); 
	}
	public static double getDouble(Object value){
		return getFormat(value).getDouble(value); 
	}
	/**
	 * The default value and the format string in the next overload are passed to the chosen
	 * formatter unchanged; how they are applied depends on that formatter.
	 */
	public static String getString(Object value,String defaultValue){
		return getFormat(value).getString(value,defaultValue); 
	}
	public static String getString(Object value,String defaultValue,String formatString){
		return getFormat(value).getString(value,defaultValue,formatString); 
	}
	public static String[] getStringArray(Object value){
		return getFormat(value).getStringArray(value); 
	}
	public static byte[] getBytes(Object value){
		return getFormat(value).getBytes(value); 
	}
	public static InputStream getInputStream(Object value){
		return getFormat(value).getInputStream(value); 
	}
	public static Reader getReader(Object value){
		return getFormat(value).getReader(value); 
	}
	public static int getLength(Object value){
		return getFormat(value).getLength(value); 
	}
	
	public static Boolean getJavaBoolean(Object value){
		return getFormat(value).getJavaBoolean(value);
	}
	
	
	public static java.util.Date getJavaUtilDate(Object value,String formatString){
		return getFormat(value).getJavaUtilDate(value,formatString);
	}
	
	
	public static java.sql.Date getJavaSqlDate(Object value,String formatString){
		return getFormat(value).getJavaSqlDate(value,formatString);
	}
	
	public static Timestamp getJavaSqlTimestamp(Object value,String formatString){
		return getFormat(value).getJavaSqlTimestamp(value,formatString);
	}

}
