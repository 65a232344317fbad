/*
 * Reads a WebLogic-wrapped Oracle CLOB as text: reflection fetches the vendor CLOB, and its
 * character stream goes to the inherited getString(Reader). Null input or any failure yields
 * default_value.
 */
package com.bralalio.core.util.format.support.weblogic;

import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.Reader;
import java.lang.reflect.Method;

import oracle.sql.CLOB;

public class WeblogicOracleClobWrapper extends ValueObjectFormat {


	public String getString(Object value, String default_value) {
		if (value == null)
			return default_value;
		try {
			// Any object with a public no-arg getVendorObj that returns a CLOB works; otherwise
			// the catch returns default_value.
			Method method = value.getClass().getMethod("getVendorObj");
			CLOB clob = (CLOB) method.invoke(value);
			Reader reader = clob.getCharacterStream();
			return getString(reader);
		} catch (Exception e) {
			System.out.println("weblogic Clob:" + e);
			return default_value;
		}
	}
}
