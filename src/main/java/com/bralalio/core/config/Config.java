/*
 * Keeps a static registry of named configuration objects and gives each one file-backed key
 * lookups. On the first addConfig or getConfig call, loadConfig parses common_component.xml from
 * the classpath and registers a PropertiesConfig for each enabled Properties entry of type
 * properties. The constructor resolves the file and calls load. load hands parsing to the
 * subclass's load(File), stores the file timestamp and reads REFRESH_MODE from the loaded values.
 * getProperty then answers through the subclass's getValue, reloading first when the mode is AUTO
 * and the file has changed.
 */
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
 * ClassName:Config
 */
public abstract class Config {
	// 创建单元的日志记录器
	private static Logger logger = Logger.getLogger(Config.class);

	// 存放所有配置对象的里容器对象
	private static Map<String, Config> configsMap = null;

	// 定义映射
	private static Map<String, RefreshMode> m_refreshModeMap = new HashMap<String, RefreshMode>();
	// 定义配置文件的名称
	private static String m_sConfigFileName = "common_component.xml";

	private long m_lastModified = 0;
	private File m_file = null;
	/**
	 * Null until the first load finishes. It is also null when REFRESH_MODE holds a value missing
	 * from m_refreshModeMap, and the lookup is case-sensitive, so "auto" gives null. Only AUTO
	 * makes getProperty reload.
	 */
	private RefreshMode m_refreshMode;
	static {
		m_refreshModeMap.put("AUTO", RefreshMode.AUTO);
		m_refreshModeMap.put("MANUAL", RefreshMode.MANUAL);
		m_refreshModeMap.put("INTERVAL", RefreshMode.INTERVAL);
	}

	/**
	 * 功能：读取配置文件单例入口方法（只负责读取配置文件本身）
	 * 
	 * @param type
	 * @param name
	 * @param file
	 * @return
	 */
	public static Config addConfig(ConfigType type, String name, String file)
			throws ConfigException {
		if (configsMap == null) {
			loadConfig();
		}

		Config config = null;
		switch (type) {
		case PROP: {
			config = new PropertiesConfig(file);
			break;
		}
		case XML: {
			break;
		}
		default:
			break;
		}
		// Any type other than PROP leaves config null and is rejected here.
		if (config == null) {
			throw new ConfigException("config type " + type + " is not supported.");
		}

		configsMap.put(name, config);
		return config;
	}

	/**
	 * @param name
	 * @return
	 * @throws ConfigException
	 */
	public static Config getConfig(String name) {
		if (configsMap == null) {
			loadConfig();
		}

		// A name that was never registered, or has been removed, raises ConfigException instead of
		// returning null.
		Config config = configsMap.get(name);
		if (config == null) {
			throw new ConfigException("no config named " + name
					+ " was found.");
		}

		return config;
	}

	/**
	 * @param name
	 * @return
	 */
	public static Config removeConfig(String name) {
		if (configsMap == null) {
			return null;
		}

		Config config = configsMap.get(name);
		if (config == null) {
			return null;
		}

		configsMap.remove(name);
		return config;
	}

	/**
	 * Loads the configurations listed under ConfigProperties in the
	 * classpath config file.
	 */
	private static void loadConfig() {
		// The lock is taken on the static file-name string, and configsMap is checked again inside
		// it, so a thread that waited does not parse the file a second time.
		synchronized (m_sConfigFileName) {
			if (configsMap != null)
				return;

			// Entries collect in a fresh map that is published only at the end or at an exit. The
			// exits for a missing file, root or ConfigProperties element store the empty map, so
			// those files are not read again on later calls.
			Map<String, Config> map = new ConcurrentHashMap<String, Config>();
			InputStream is = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				factory.setValidating(false);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();

				ClassLoader classLoader = Thread.currentThread()
						.getContextClassLoader();
				is = classLoader.getResourceAsStream(m_sConfigFileName);
				if (is == null) {
					logger.warn("can not find datasource config file "
							+ m_sConfigFileName
							+ ",maybe it is missing,please make sure it exists in classpath.");
					configsMap = map;
					return;
				}

				Document document = builder.parse(is);
				Element root = document.getDocumentElement();
				if (root == null) {
					logger.warn("the config file "
							+ m_sConfigFileName
							+ " has no root element,maybe it is damaged.");
					configsMap = map;
					return;
				}

				// ConfigProperties
				XPathFactory xpf = XPathFactory.newInstance();
				XPath xpath = xpf.newXPath();
				Node configElement = (Node) xpath.evaluate("ConfigProperties",
						root, XPathConstants.NODE);
				if (configElement == null) {
					logger.warn("the config file "
							+ m_sConfigFileName
							+ " has none element about properties.");
					configsMap = map;
					return;
				}

				// Properties
				NodeList configNodes = (NodeList) xpath.evaluate("Properties",
						configElement, XPathConstants.NODESET);
				if (configNodes == null) {
					return;
				}

				Map<String, String> properties = new HashMap<String, String>();
				for (int i = 0; i < configNodes.getLength(); i++) {
					// One map is reused for every entry and cleared first, so a key such as enable
					// from an earlier entry cannot carry over.
					properties.clear();

					Node configNode = configNodes.item(i);
					NodeList propNodes = configNode.getChildNodes();
					for (int j = 0; j < propNodes.getLength(); j++) {
						Node propNode = propNodes.item(j);

						if (Node.ELEMENT_NODE != propNode.getNodeType()) {
							continue;
						}

						Node text = propNode.getFirstChild();
						properties.put(propNode.getNodeName(),
								text == null ? "" : text.getNodeValue());
					}

					// An entry is skipped only when enable is "false" in any letter case, and a
					// missing enable counts as enabled. Example: child elements name=app,
					// type=properties and url=app.properties register a PropertiesConfig under
					// app.
					if ("false".equalsIgnoreCase(properties.get("enable"))) {
						continue;
					}
					if ("properties".equalsIgnoreCase(properties.get("type"))) {
						Config config = new PropertiesConfig(
								properties.get("url"));
						map.put(properties.get("name"), config);
					}
				}

				configsMap = map;
			} catch (Exception e) {
				logger.error("something is wrong when load the config,error message is "
						+ e.getMessage());
				// Any failure, such as an entry whose url cannot be found, ends the loop. Entries
				// built before it stay registered and later ones are dropped.
				configsMap = map;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @param sfile
	 */
	protected Config(String sfile) {
		try {
			if (sfile == null || "".equals(sfile)) {
				throw new IllegalArgumentException(
						"property file name can not be null or empty.");
			}

			// A name starting with a slash or backslash, or whose first colon comes after index 0,
			// is opened as a file-system path. Example: "D:/conf/a.properties" has its colon at
			// index 1; "conf/a.properties" goes to the classpath branch.
			if (sfile.startsWith("/") || sfile.startsWith("\\")
					|| sfile.indexOf(":") > 0) {
				m_file = new File(sfile);
				if (!m_file.exists()) {
					throw new ConfigException(new FileNotFoundException(m_file
							.getAbsolutePath()));
				}
			} else {
				ClassLoader classLoader = Thread.currentThread()
						.getContextClassLoader();
				URL url = classLoader.getResource(sfile);
				if (url == null) {
					throw new ConfigException(new FileNotFoundException(
							classLoader.getResource("").toString() + sfile));
				}
				// Spaces are escaped because the URI constructor rejects them, for example in a
				// folder named "my app". File(URI) accepts only file: URIs, so the resource must
				// sit in a directory rather than inside a jar.
				m_file = new File(new URI(url.toString().replace(" ", "%20")));
			}
		} catch (URISyntaxException e) {
			throw new ConfigException(e);
		}

		this.load();
	}

	/**
	 * @throws ConfigException
	 */
	protected boolean load() throws ConfigException {
		boolean bRet = false;
		if (!m_file.exists()) {
			throw new ConfigException(new FileNotFoundException(m_file
					.getAbsolutePath()));
		}
		bRet = load(m_file);
		// The timestamp is stored before REFRESH_MODE is read. In AUTO mode that getProperty call
		// would otherwise see the file as changed and call load again, recursively.
		m_lastModified = m_file.lastModified();
		m_refreshMode = m_refreshModeMap
				.get(getProperty("REFRESH_MODE", "MANUAL"));
		bRet = true;
		return bRet;
	}

	/**
	 * 加载配置文件，所有子类都必须重写这个方法来完成对指定配置文件的加载。
	 * 
	 * @param file
	 *            配置文件
	 * @return 是否加载成功
	 * @throws ConfigException
	 *             加载配置文件异常
	 */
	protected abstract boolean load(File file) throws ConfigException;

	/**
	 * 功能：调用外部使用的获取数据的方法
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public final String getProperty(String key, String defaultValue) {
		String sReturn = "";
		// A reload failure is printed and swallowed, so the call still answers from the values the
		// subclass already holds.
		if (RefreshMode.AUTO.equals(m_refreshMode)) {
			try {
				if (m_file.lastModified() > m_lastModified) {
					this.load();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sReturn = this.getValue(key);
		return sReturn == null ? defaultValue : sReturn;
	}

	/**
	 * 获取配置文件容器中的所有键名。
	 * 
	 * @return 字符串数组
	 */
	public abstract String[] getPropertyNames();

	/**
	 * @param sName
	 * @return
	 */
	protected abstract String getValue(String sName);

	/**
	 * @return the m_file
	 */
	protected File getConfigFile() {
		return m_file;
	}
}
