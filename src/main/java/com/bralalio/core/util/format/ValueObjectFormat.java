package com.bralalio.core.util.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Title: value visitor
 * </p>
 * <p>
 * Description: this class can visit and get the int/String/Date/... value by
 * diff object class, for database get data, the class could be various, or,
 * different jdbc driver, the class of the same data id difference.
 * </p>
 */
public abstract class ValueObjectFormat {

	/**
	 * Keys are Class.getName() values, so arrays appear as "[B" and "[Ljava.lang.String;", and
	 * "null" stands for a null object. getFormat(Object) adds entries to this concurrent map at
	 * run time.
	 */
	private static Map<String, ValueObjectFormat> s_class_visitor_Map = new ConcurrentHashMap<String, ValueObjectFormat>();
	static {
		s_class_visitor_Map.put("null", new NullValueFormat());
		s_class_visitor_Map.put("[B", new JavaByteArrayFormat());
		s_class_visitor_Map.put("java.lang.String", new JavaStringFormat());
		s_class_visitor_Map.put("[Ljava.lang.String;", new StringArrayFormat());
		s_class_visitor_Map.put("java.lang.Integer", new JavaIntegerFormat());
		s_class_visitor_Map.put("java.lang.Long", new JavaLongFormat());
		s_class_visitor_Map.put("java.lang.Float", new JavaFloatFormat());
		s_class_visitor_Map.put("java.lang.Double", new JavaDoubleFormat());
		s_class_visitor_Map.put("java.math.BigDecimal", new JavaBigDecimalFormat());
		s_class_visitor_Map.put("java.lang.Boolean", new JavaBooleanFormat());
		s_class_visitor_Map.put("java.util.Date", new JavaUtilDateFormat());
		// java.sql.Date values are handled by the timestamp format.
		s_class_visitor_Map.put("java.sql.Date", new JavaTimestampFormat());
		s_class_visitor_Map.put("java.sql.Timestamp", new JavaTimestampFormat());
		s_class_visitor_Map.put("java.sql.Clob", new JavaSqlClobFormat());
		s_class_visitor_Map.put("java.sql.Blob", new JavaSqlBlobFormat());
		s_class_visitor_Map.put("java.io.InputStream", new JavaInputStreamFormat());
		s_class_visitor_Map.put("java.io.FileInputStream",
				new JavaInputStreamFormat());
		s_class_visitor_Map.put("oracle.sql.TIMESTAMP", new OracleTimestampFormat());
		s_class_visitor_Map.put("oracle.sql.CLOB", new OracleClobFormat());	//CLOB
		s_class_visitor_Map.put("oracle.sql.BLOB", new OracleBlobFormat());	//BLOB
	}

	/**
	 * Exact name lookup only, with no interface or superclass fallback. An unknown name throws
	 * IllegalArgumentException.
	 */
	public static ValueObjectFormat getFormat(String objectClassName) {
		ValueObjectFormat formatter = s_class_visitor_Map.get(objectClassName == null ? "null"
				: objectClassName);
		if (formatter == null) {
			throw new IllegalArgumentException("unsupported class : "
					+ objectClassName);
		}
		return formatter;
	}

	/**
	 * Looks up the formatter by the object's class name, falling back to its
	 * interfaces and then its superclasses; a fallback hit is cached under the
	 * object's class name.
	 */
	public static ValueObjectFormat getFormat(Object obj) {
		// A null obj maps to the "null" key, so the fallback below only sees non-null objects
		// while that key is registered.
		String objectClassName = (obj == null) ? "null" : obj.getClass()
				.getName();
		ValueObjectFormat formatter = s_class_visitor_Map.get(objectClassName == null ? "null"
				: objectClassName);
		if (formatter == null) {
			// Only interfaces declared directly on the class are checked, e.g. a driver's Clob
			// implementation matches "java.sql.Clob". Interfaces of superclasses are not searched.
			Class<?>[] interfaces = obj.getClass().getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				formatter = s_class_visitor_Map.get(interfaces[i].getName());
				if (formatter != null) {
					// Caching the hit under the concrete class name makes later lookups a single
					// get.
					s_class_visitor_Map.put(obj.getClass().getName(), formatter);
					break;
				}
			}
			// The superclass walk runs only when no interface matched, and it stops before Object.
			Class<?> superClass = obj.getClass().getSuperclass();
			while (formatter == null && superClass != null
					&& !Object.class.equals(superClass)) {
				formatter = s_class_visitor_Map.get(superClass.getName());
				if (formatter != null) {
					s_class_visitor_Map.put(obj.getClass().getName(), formatter);
					break;
				}
				superClass = superClass.getSuperclass();
			}

			if (formatter == null) {
				throw new IllegalArgumentException("unsupported class : "
						+ objectClassName);
			}
			return formatter;
		}
		return formatter;
	}

	/**
	 * Replaces any converter already registered under the same name.
	 */
	public static void setColumnVisitor(String className, ValueObjectFormat formatter){
		s_class_visitor_Map.put(className, formatter);
	}

	/**
	 * Replaces any existing entry, the built-ins included, and takes effect for all callers.
	 */
	public static void setObjectFormat(String className,
			ValueObjectFormat formatter) {
		s_class_visitor_Map.put(className, formatter);
	}

	/**
	 * Protected: instances come only from this package or from subclasses.
	 * Instances are shared through the registry, so they must hold no per-value state.
	 */
	protected ValueObjectFormat() {
	}

	/**
	 * @return BigDecimal
	 */
	public BigDecimal getBigDecimal(Object value) {
		// Each default throws UnsupportedOperationException, so a subclass supports only what it
		// overrides. The cast is never reached.
		return (BigDecimal) unsupportedOperation(value);
	}

	public short getShort(Object value) {
		return ((Short) unsupportedOperation(value)).shortValue();
	}

	public int getInt(Object value) {
		return ((Integer) unsupportedOperation(value)).intValue();
	}

	public float getFloat(Object value) {
		return ((Float) unsupportedOperation(value)).floatValue();
	}

	public long getLong(Object value) {
		return ((Long) unsupportedOperation(value)).longValue();
	}

	public double getDouble(Object value) {
		return ((Double) unsupportedOperation(value)).doubleValue();
	}

	public String getString(Object value, String defaultValue) {
		return (String) unsupportedOperation(value);
	}

	public String getString(Object value, String defaultValue,
			String formatString) {
		return (String) unsupportedOperation(value);
	}

	/**
	 * @return StringArray
	 */
	public String[] getStringArray(Object value) {
		return (String[]) unsupportedOperation(value);
	}

	/**
	 * @return byte[]
	 */
	public byte[] getBytes(Object value) {
		return (byte[]) unsupportedOperation(value);
	}

	/**
	 * @return InputStream
	 */
	public InputStream getInputStream(Object value) {
		return (InputStream) unsupportedOperation(value);
	}

	/**
	 * @return Reader
	 */
	public Reader getReader(Object value) {
		return (Reader) unsupportedOperation(value);
	}

	/**
	 * @return Length
	 */
	public int getLength(Object value) {
		return ((Integer) unsupportedOperation(value)).intValue();
	}

	/**
	 * Reads one char at a time until end of stream. The reader is not closed here.
	 */
	protected String getString(Reader reader) throws IOException {
		BufferedReader br = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		while (true) {
			int c = br.read();
			if (c == -1) {
				break;
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	public Boolean getJavaBoolean(Object value) {
		return (Boolean) unsupportedOperation(value);
	}

	public Date getJavaUtilDate(Object value, String formatString) {
		return (Date) unsupportedOperation(value);
	}

	public java.sql.Date getJavaSqlDate(Object value, String formatString) {
		return (java.sql.Date) unsupportedOperation(value);
	}

	public Timestamp getJavaSqlTimestamp(Object value, String formatString) {
		return (Timestamp) unsupportedOperation(value);
	}

	private Object unsupportedOperation(Object value)
			throws UnsupportedOperationException {
		// The message names both the format class and the value's class.
		throw new UnsupportedOperationException(
				"this method is not implements in class " + this.getClass().getName()
						+ ",maybe this operation is unsupported for the type "
						+ (value == null ? null : value.getClass().getName()) + ".");
	}

	public Class<?>[] getSupportedClass() {
		return new Class[] {};
	}

}
