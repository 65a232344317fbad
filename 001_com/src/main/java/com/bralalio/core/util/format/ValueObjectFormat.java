package com.bralalio.core.util.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds converters keyed by exact runtime class name. The base class answers every conversion with
 * zero, empty, null or FALSE, and is the converter for null values.
 */
public class ValueObjectFormat {
	private static Map<String, ValueObjectFormat> s_class_visitor_Map = new HashMap<String, ValueObjectFormat>();
	public static ValueObjectFormat getFormat(String objectClassName){
		// A null class name maps to the "null" key, which gets the base converter.
		ValueObjectFormat formatter = (ValueObjectFormat)s_class_visitor_Map.get(objectClassName == null ? "null" : objectClassName);
		if(formatter == null){
			throw new IllegalArgumentException("this data type is not supported! your type is " + objectClassName);
		}
		return formatter;
	}
	public static ValueObjectFormat getFormat(Object obj){
		// Lookup is by exact class name. A subclass of a registered type is not found and throws.
		String objectClassName = obj == null ? "null" : obj.getClass().getName();
		ValueObjectFormat formatter = (ValueObjectFormat)s_class_visitor_Map.get(objectClassName == null ? "null" : objectClassName);
		if(formatter == null){
			throw new IllegalArgumentException("this data type is not supported! your type is " + objectClassName);
		}
		return formatter;
	}
	/**
	 * Replaces any converter already registered under the same name.
	 */
	public static void setColumnVisitor(String className, ValueObjectFormat formatter){
		s_class_visitor_Map.put(className, formatter);
	}

	static{
		s_class_visitor_Map.put("null", new ValueObjectFormat());
		// "[B" and "[Ljava.lang.String;" are the Class.getName forms of byte[] and String[].
		s_class_visitor_Map.put("[B", new JavaByteArrayFormat());
		s_class_visitor_Map.put(String.class.getName(), new JavaStringFormat());
		s_class_visitor_Map.put("[Ljava.lang.String;", new StringArrayFormat());
		s_class_visitor_Map.put(Integer.class.getName(), new JavaIntegerFormat());
		s_class_visitor_Map.put(Long.class.getName(), new JavaLongFormat());
		s_class_visitor_Map.put(Float.class.getName(), new JavaFloatFormat());
		s_class_visitor_Map.put(Double.class.getName(), new JavaDoubleFormat());
		s_class_visitor_Map.put(BigDecimal.class.getName(), new JavaBigDecimalFormat());
		s_class_visitor_Map.put(Boolean.class.getName(), new JavaBooleanFormat());
		s_class_visitor_Map.put("java.util.Date", new JavaUtilDateFormat());
		// java.sql.Date shares the timestamp converter, so its string form includes a time part.
		s_class_visitor_Map.put("java.sql.Date", new JavaTimestampFormat());
		s_class_visitor_Map.put(Timestamp.class.getName(), new JavaTimestampFormat());

		s_class_visitor_Map.put("java.io.InputStream", new JavaInputStreamFormat());	//InputStream
		s_class_visitor_Map.put("java.io.FileInputStream", new JavaInputStreamFormat());	//FileInputStream
		s_class_visitor_Map.put("oracle.sql.CLOB", new OracleClobFormat());	//CLOB
		s_class_visitor_Map.put("oracle.sql.BLOB", new OracleBlobFormat());	//BLOB
		s_class_visitor_Map.put("oracle.sql.TIMESTAMP", new OracleTimestampFormat());	//oracle.sql.TIMESTAMP
	}

	/**
	 * Protected: instances come only from this package or from subclasses.
	 */
	protected ValueObjectFormat(){}

	public BigDecimal getBigDecimal(Object value) {
		return BigDecimal.ZERO;
	}

	public short getShort(Object value) {
		return 0;
	}
	public int getInt(Object value) {
		return 0;
	}
	public float getFloat(Object value) {
		return 0;
	}
	public long getLong(Object value) {
		return 0;
	}
	public double getDouble(Object value) {
		return 0;
	}
	public String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}
	public String getString(Object value, String defaultValue, String formatString) {
		return value == null ? defaultValue : value.toString();
	}
	public String[] getStringArray(Object value) {
		throw new RuntimeException("this data type '" + value.getClass().getName() + "' can't convert to an array.");
	}

	public byte[] getBytes(Object value) {
		return new byte[0];
	}
	public InputStream getInputStream(Object value) {
		return null;
	}

	public Reader getReader(Object value){
		return null;
	}

	public int getLength(Object value) {
		return 0;
	}

	/**
	 * Lines of any terminator are joined with "\r\n", with none after the last. "a\nb\n" gives
	 * "a\r\nb".
	 */
	protected String getString(Reader reader) throws IOException {
		BufferedReader br = new BufferedReader(reader);
		StringBuffer sb = new StringBuffer();
		String line = br.readLine();
		while(line != null) {
			sb.append(line);
			line = br.readLine();
			if(line != null) {
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}
	public Boolean getJavaBoolean(Object value) {
		return Boolean.FALSE;
	}

	public Date getJavaUtilDate(Object value, String formatString){
		return null;
	}

	public java.sql.Date getJavaSqlDate(Object value, String formatString){
		return null;
	}

	public Timestamp getJavaSqlTimestamp(Object value, String formatString){
		return null;
	}
}
