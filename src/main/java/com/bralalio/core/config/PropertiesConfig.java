/*
 * Config backed by java.util.Properties. load(File) parses the file into a new Properties object,
 * getValue re-decodes each value as UTF-8, and getPropertyNames lists the keys.
 */
package com.bralalio.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Properties;

@SuppressWarnings({ "rawtypes", "static-access" })
public class PropertiesConfig extends Config {
	// Must stay without an initializer. The superclass constructor fills it through load before
	// this class's initializers run, so an initializer here would wipe the loaded values.
	private Properties props;

	protected PropertiesConfig(String file) throws ConfigException {
		super(file);
	}

	@Override
	public String[] getPropertyNames() {
		Iterator it = props.keySet().iterator();
		String[] names = new String[props.size()];
		int i = 0;
		while (it.hasNext()) {
			names[i] = (String) it.next();
			i++;
		}
		return names;
	}

	@Override
	protected String getValue(String key) {
		if (props == null) {
			return null;
		}
		String v = props.getProperty(key);
		try {
			// Properties.load reads bytes as ISO-8859-1, so turning the value back into those
			// bytes and decoding them as UTF-8 restores text that was saved raw in UTF-8.
			return v == null ? null : new String(v.getBytes("ISO8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return v;
		}
	}

	@Override
	protected boolean load(File configFile) throws ConfigException {
		boolean bRet = false;
		InputStream in = null;
		try {
			in = new FileInputStream(this.getConfigFile());
			Properties properties = new Properties();
			properties.load(in);
			props = properties;
			bRet = true;
		} catch (FileNotFoundException e) {
			throw new ConfigException(e);
		} catch (IOException e) {
			throw new ConfigException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				} catch (Exception e) {
				}
			}
		}
		return bRet;
	}

}
