package com.bralalio.core.util.format;

public class JavaBooleanFormat extends ValueObjectFormat {
	/**
	 * Returns the value unchanged, so null stays null instead of the base class's FALSE.
	 */
	public Boolean getJavaBoolean(Object value) {
		return (Boolean)value;
	}
}
