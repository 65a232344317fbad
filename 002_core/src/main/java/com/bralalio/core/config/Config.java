package com.bralalio.core.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance wraps one file. The static side keeps a registry of named configs, filled once
 * from common_component.xml on the classpath.
 */
@SuppressWarnings("rawtypes")
public abstract class Config {
	/** 日志记录器 */
	private static Logger logger = Logger.getLogger(Config.class);
	/** 缓存池 */
	private static Map<String, Config> configsMap = null;
	/** 自动刷新模式，主要获取自全局配置中的REFRESH_MODE属性。 */
	private static Map<String, RefreshMode> m_refreshModeMap = new HashMap<String, RefreshMode>();
	/** 配置文件，文件位于classpath中 */
	private static String m_sConfigFileName = "common_component.xml";

	static {
		// Keys match REFRESH_MODE exactly and case-sensitively. Any other value yields a null
		// mode, which never triggers a reload in getProperty.
		m_refreshModeMap.put("AUTO", RefreshMode.AUTO);
		m_refreshModeMap.put("MANUAL", RefreshMode.MANUAL);
		m_refreshModeMap.put("INTERVAL", RefreshMode.INTERVAL);
	}

	/**
	 * Loads the registry before inserting, so a later lazy load cannot replace this entry. An
	 * existing entry with the same name is overwritten.
	 */
	public static Config addConfig(ConfigType type, String name, String file) throws ConfigException {
		if (configsMap == null) {
			loadConfig();
		}
		Config config = null;
		switch (type) {
		case PROP:
			config = new PropertiesConfig(file);
			break;
		case XML:
			break;
		case DATABASE:
			break;

		default:
			break;
		}
		configsMap.put(name, config);
		return config;
	}

	/**
	 * Never returns null. An unknown name throws ConfigException, which is unchecked because no
	 * throws clause is declared.
	 */
	public static Config getConfig(String name) {
		if (configsMap == null) {
			loadConfig();
		}
		Config config = configsMap.get(name);
		if (config == null) {
			throw new ConfigException("no config named " + name + " was found.");
		}
		return config;
	}
	
	/**
	 * Never triggers loading. Returns the removed config, or null when the registry is not built
	 * yet or the name is absent.
	 */
	public static Config removeConfig(String name){
		if(configsMap == null){
			return null;
		}
		Config config = configsMap.get(name);
		if(config == null){
			return null;
		}
		configsMap.remove(name);
		return config;
	}

	
	/**
	 * The second null check inside the lock lets only the first caller parse the file. Concurrent
	 * first callers wait and then return.
	 */
	private static void loadConfig(){
		synchronized (m_sConfigFileName) {
			if(configsMap != null){
				return;
			}
			// Built locally and published by one assignment. The missing-file, no-root, no-section
			// and exception paths still publish it, so callers do not reparse the file.
			Map<String, Config> map = new ConcurrentHashMap<String, Config>();
			InputStream is = null;
			
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setValidating(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				ClassLoader ccl = Thread.currentThread().getContextClassLoader();
				is = ccl.getResourceAsStream(m_sConfigFileName);
				
				if (is == null) {
					logger.warn(new StringBuilder("can not find datasource config file ").append(m_sConfigFileName).append(",maybe it is missing,please make sure it exists in classpath.").toString());
					configsMap = map;
					return;
				}
				Document document = builder.parse(is);
				Element root = document.getDocumentElement();

				if (root == null) {
					logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName).append(" has no root element,maybe it is damaged.").toString());
					configsMap = map;
					return;
				}
				
				XPathFactory xpf = XPathFactory.newInstance();
				XPath xpath = xpf.newXPath();
				Node configElement = (Node)xpath.evaluate("ConfigProperties", root, XPathConstants.NODE);
				if(configElement == null){
					logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName).append(" has none element about properties.").toString());
					configsMap = map;
					return;
				}
				NodeList configNodes = (NodeList) xpath.evaluate("Properties", configElement, XPathConstants.NODESET);
				if (configNodes == null) {
					return;
				}
				Map<String, String> properties = new HashMap<String, String>();
				for (int i = 0; i < configNodes.getLength(); i++) {
					// One map is reused for every <Properties> element. Clearing it keeps keys of
					// the previous entry from leaking into this one.
					properties.clear();
					Node configNode = configNodes.item(i);
					NodeList propNodes = configNode.getChildNodes();
					for (int j = 0; j < propNodes.getLength(); j++) {
						Node propNode = propNodes.item(j);
						// Only element children count, so whitespace text between tags is ignored.
						// An empty element such as <url/> gives "".
						if (Node.ELEMENT_NODE == propNode.getNodeType()) {
							Node text = propNode.getFirstChild();
							properties.put(propNode.getNodeName(), text == null ? "" : text.getNodeValue());
						}
					}
					// An entry is enabled unless enable is "false" in any case. A missing enable
					// element counts as enabled.
					if ("false".equalsIgnoreCase(properties.get("enable"))) {
						continue;
					}
					if ("proerties".equalsIgnoreCase(properties.get("type"))) {
						Config config = new PropertiesConfig(properties.get("url"));
						// A later entry with the same name replaces an earlier one.
						map.put(properties.get("name"), config);
					}
				}
				configsMap = map;
			} catch (Exception e) {
				logger.error("something is wrong when load the config,error message is " + e.getMessage());
				configsMap = map;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception ex) {
				}
			}
		}
	}
	
	
	/** 配置文件本身 */
	private File m_file = null;
	/** 配置文件最新更新时间，用来和当前配置文件更新时间做比较，从而确定是否更新配置文件(如果自动刷新对应配置文件的话)。 */
	private long m_lastModified = 0;
	/** 自动刷新模式，用来描述对应的配置文件是如何获取自动更新的。 */
	private RefreshMode m_refreshMode;

	/**
	 * 构造方法，构造一个config对象，该对象会提供对指定配置文件的访问能力。
	 * 
	 * @param sfile 配置文件名，如果以斜线开头或者含有冒号的话，会直接当作一个绝对路径来处理，否则当作一个classpath中的相对路径来处理。
	 */
	protected Config(String sfile) {
		// A name starting with "/" or "\", or with ":" after the first character (e.g.
		// "C:\a.properties"), is a filesystem path. Anything else is a classpath resource.
		try {
			if (sfile == null || "".equals(sfile)) {
				throw new IllegalArgumentException("property file name can not be null or empty.");
			}
			if (sfile.startsWith("/") || sfile.startsWith("\\") || sfile.indexOf(":") > 0) {
				m_file = new File(sfile);
				if (!m_file.exists()) {
					throw new ConfigException(new FileNotFoundException(m_file.getAbsolutePath()));
				}
			} else {
				ClassLoader ccl = Thread.currentThread().getContextClassLoader();
				URL url = ccl.getResource(sfile);
				if (url == null) {
					throw new ConfigException(new FileNotFoundException(ccl.getResource("").toString() + sfile));
				}
				// Only spaces are escaped, so resource paths with spaces still parse as a URI.
				// File(URI) accepts only file: URIs, so the resource must be a plain file, not a
				// jar entry.
				m_file = new File(new URI(url.toString().replace(" ", "%20")));
			}
		} catch (URISyntaxException e) {
			throw new ConfigException(e);
		}
		// Runs inside the superclass constructor, before subclass field initializers. A subclass
		// field filled in load must have no initializer, or it would be reset afterwards.
		load();
	}

	/**
	 * 加载配置文件，所有子类都必须重写这个方法来完成对指定配置文件的加载。
	 * 
	 * @param configFile
	 *            配置文件
	 * @return 是否加载成功
	 * @throws ConfigException
	 *             加载配置文件异常
	 */
	protected abstract boolean load(File configFile) throws ConfigException;

	/**
	 * 获取缓存中的键值信息。
	 * 
	 * @param key
	 *            键，一般为字符串。
	 * @return 值。此处需要子类中进行具体实现。
	 */
	protected abstract String getValue(String key);

	/**
	 * 公用的加载配置文件方法，会调用子类的加载方法。
	 * 
	 * @return 是否加载成功。
	 * @throws ConfigException
	 *             加载配置文件异常。
	 */
	protected boolean load() throws ConfigException {
		// The timestamp is stored before REFRESH_MODE is read. On an AUTO reload, getProperty then
		// sees no newer file and does not call load again.
		boolean bRet = false;
		if (!m_file.exists())
			throw new ConfigException(new FileNotFoundException(m_file.getAbsolutePath()));
		bRet = load(m_file);
		m_lastModified = m_file.lastModified();
		m_refreshMode = m_refreshModeMap.get(getProperty("REFRESH_MODE", "MANUAL"));
		bRet = true;
		return bRet;
	}

	/**
	 * 获取配置文件中的键值对。
	 * 
	 * @param key
	 *            键，一般为字符串
	 * @param def
	 *            默认值
	 * @return 值，字符串，如果找不到键对应的值，会返回默认值。
	 */
	public final String getProperty(String key, String def) {
		// In AUTO mode a newer file modification time triggers a reload. A failed reload is
		// printed and the previously loaded values stay in use.
		if (RefreshMode.AUTO.equals(m_refreshMode)) {
			try {
				if (m_file.lastModified() > m_lastModified) {
					load();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String value = getValue(key);
		// A missing key returns def, which may itself be null.
		return value == null ? def : value;
	}

	/**
	 * 获取配置文件容器中的所有键名。
	 * 
	 * @return 字符串数组
	 */
	public abstract String[] getPropertyNames();

	/**
	 * @return the m_file
	 */
	protected File getConfigFile() {
		return m_file;
	}

}
