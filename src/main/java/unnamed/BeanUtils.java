/*
 * Reads and writes bean properties by reflection through the get/set naming convention. Method and
 * Field lookups are cached in two static synchronized maps, keyed by class name and then by method
 * name or property name. setProperty resolves a setter whose parameter type is the declared
 * field's type and invokes it. copyValue walks the source class's declared fields and copies each
 * non-null getter result into the target's matching setter. Fields with no getter, no matching
 * target field or no setter are skipped.
 */
package unnamed;

import java.beans.IntrospectionException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 实现JavaBean属性方式的统一访问.
 * </p>
 */

public class BeanUtils {
	/**
	 * Class name to a map of method name to Method.
	 */
	protected static Map methods = Collections.synchronizedMap(new HashMap());

	/**
	 * Class name to a map of property name, as passed in, to Field.
	 */
	protected static Map fields = Collections.synchronizedMap(new HashMap());

	/**
	 * 实现可变变量注入到JavaBean中.
	 * 
	 * @param bean
	 *            :注入的JavaBean
	 * @param property
	 *            :需要注入的属性
	 * @param value
	 *            :注入的变量这
	 */
	public static void setProperty(Object bean, String property, Object value) throws NoSuchMethodException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		// Resolved through getField, so the property must be a field declared on the bean's own
		// class, not a superclass.
		Method setMethod = getSetMethod(bean.getClass(), property);

		Object[] param = { value };
		setMethod.invoke(bean, param);

	}

	/**
	 * 
	 * Description:将源对象的属性值复制到目标对象的属性中
	 * 
	 */
	public static void copyValue(Object object1, Object object2) throws IntrospectionException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		// Only fields declared on the source class itself are copied; inherited ones are not
		// visited.
		Field fields[] = object1.getClass().getDeclaredFields();
		Object[] objects = new Object[1];
		for (int i = 0, len = fields.length; i < len; i++) {
			Field f = fields[i];
			String fieldname = f.getName();
			// "name" becomes "Name", so the getter looked up is "getName", and getField later
			// lowers it back to find field "name".
			fieldname = upperFirst(fieldname);
			// 得到源对象的get方法
			Method getMethod = null;
			try {
				getMethod = BeanUtils.getGetMethod(object1.getClass(), fieldname);
			} catch (NoSuchMethodException ex) {
				ex.printStackTrace();
				continue;
			}
			// 得到目标对象的set方法
			Method setMethod = null;
			try {
				setMethod = BeanUtils.getSetMethod(object2.getClass(), fieldname);
			} catch (NoSuchFieldException ex1) {
				System.out.println("没有这个属性");
				continue;
			} catch (NoSuchMethodException ex2) {
				System.out.println("没有这个方法");
				continue;
			}

			// 开始复制源对象属性的值到目标对象
			try {
				// 得到源对象中f的值

				Object obj = getMethod.invoke(object1, null);
				// Null values are skipped, so the target keeps whatever it held.
				if (obj != null) {

					// One argument array is reused for every setter call.
					objects[0] = obj;

					// 将这个可以赋给目标的set方法,将值设置进去
					setMethod.invoke(object2, objects);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
		}

	}

	protected static Method getSetMethod(Class clazz, String property) throws NoSuchMethodException,
			NoSuchFieldException {
		// "age" gives "setAge".
		String setMethodName = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
		Class[] paramTypes = new Class[1];
		// The setter must take exactly the field's type: for a field int age, only setAge(int) is
		// found, and setAge(Integer) throws NoSuchMethodException.
		Field field = getField(clazz, property);

		paramTypes[0] = field.getType();
		return getMethod(clazz, setMethodName, paramTypes);
	}

	private static Method getGetMethod(Class clazz, String property) throws NoSuchMethodException {
		String getMethodName = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
		return getMethod(clazz, getMethodName, null);
	}

	private static Method getMethod(Class clazz, String methodName, Class[] paramTypes) throws NoSuchMethodException {
		// Class.getMethod finds public methods only, inherited ones included. A lookup that throws
		// stores nothing.
		Map map = (Map) methods.get(clazz.getName());

		Method method = null;
		if (map == null) {
			method = clazz.getMethod(methodName, paramTypes);
			map = Collections.synchronizedMap(new HashMap());
			map.put(methodName, method);
			methods.put(clazz.getName(), map);

		} else {
			// The key is the method name alone, so a later call gets whatever Method was stored
			// first under that name, whatever paramTypes are passed.
			method = (Method) map.get(methodName);
			if (method == null) {
				method = clazz.getMethod(methodName, paramTypes);

				map.put(methodName, method);
			}
		}

		return method;
	}

	protected static Field getField(Class clazz, String property) throws NoSuchFieldException {
		Map map = (Map) fields.get(clazz.getName());

		Field field = null;
		if (map == null) {
			// lowerFirst lets "Name" find field "name"; the cache key is the property as passed,
			// so "Name" and "name" are stored separately.
			field = clazz.getDeclaredField(lowerFirst(property));
			map = Collections.synchronizedMap(new HashMap());
			map.put(property, field);
			fields.put(clazz.getName(), map);

		} else {
			field = (Field) map.get(property);
			if (field == null) {
				field = clazz.getDeclaredField(lowerFirst(property));

				map.put(property, field);
			}
		}

		return field;
	}

	/**
	 * 将字符串首字母改为小写.
	 * 
	 * @param src
	 * @return
	 */
	public static String lowerFirst(String src) {
		// Null and "" are returned unchanged.
		if (src == null || src.length() < 1)
			return src;
		char[] srcArr = src.toCharArray();
		// Only the first character changes: "URL" becomes "uRL".
		if (Character.isUpperCase(srcArr[0]))
			srcArr[0] = Character.toLowerCase(srcArr[0]);
		return String.valueOf(srcArr);

	}

	/**
	 * 将字符串首字母改为大写.
	 * 
	 * @param src
	 * @return
	 */
	public static String upperFirst(String src) {
		if (src == null || src.length() < 1)
			return src;
		char[] srcArr = src.toCharArray();
		// "name" becomes "Name"; a leading digit or capital is left as it is.
		if (Character.isLowerCase(srcArr[0]))
			srcArr[0] = Character.toUpperCase(srcArr[0]);
		return String.valueOf(srcArr);

	}

	public static void main(String[] args) {

		try {
			new Persons();
			Field[] fe = Persons.class.getDeclaredFields();
			System.out.println(fe);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
