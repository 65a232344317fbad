package com.bralalio.core.util.format;

/**
 * <p>
 * Title: JavaLangBoolean row visitor
 * </p>
 * <p>
 * Description: this class can visit JavaLangBoolean row data by diff jdbc
 * driver.
 * </p>
 */
public class JavaBooleanFormat extends ValueObjectFormat {

	/**
	 * Returns the value unchanged, so null stays null instead of the base class's FALSE.
	 */
	@Override
	public Boolean getJavaBoolean(Object value) {
		// Returns the value as is, null included.
		return (Boolean) value;
	}

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		// Gives "true" or "false". defaultValue is not used.
		return Boolean.toString(((Boolean) value).booleanValue());
	}

}
