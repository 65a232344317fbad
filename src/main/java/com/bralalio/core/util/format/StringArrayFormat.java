package com.bralalio.core.util.format;

/**
 * <p>
 * Title: String array row visitor
 * </p>
 * <p>
 * Description: this class can visit String array row data
 * </p>
 */
public class StringArrayFormat extends ValueObjectFormat {

	/**
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue) {
		// With no separator given, elements are joined with a comma.
		return value == null ? defaultValue : getString(value, defaultValue,
				",");
	}

	/**
	 * Joins the elements with formatString as separator.
	 * 
	 * @return String
	 */
	@Override
	public String getString(Object value, String defaultValue,
			String formatString) {
		if (value == null)
			return defaultValue;
		String[] array = (String[]) value;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// A null element appends as "null".
			sb.append(array[i]).append(formatString);
		}
		// Drops the trailing separator, e.g. {"a","b"} with "," gives "a,b". An empty array gives
		// "".
		if (sb.length() >= formatString.length()) {
			sb.setLength(sb.length() - formatString.length());
		}
		return sb.toString();
	}

	/**
	 * @return StringArray
	 */
	@Override
	public String[] getStringArray(Object value) {
		return (String[]) value;
	}

}
