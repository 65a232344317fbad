/*
 * Singleton that hands out JDBC connections by name. The constructor reads the DBConnectionLocator
 * element of common_component.xml, builds a DBCP pool for each enabled DataSource entry, and
 * creates a JNDI InitialContext from the InitialContext entry. It then picks a DataSourceProvider
 * from the class of the context's root. getConnection checks the pool map first, falls back to the
 * provider and caches what it finds, and registers every connection with DBConnectionThreadLocal.
 */
package com.bralalio.core.db;

import com.bralalio.core.db.dsp.DefaultDataSourceProvider;
import com.bralalio.core.db.dsp.TomcatDataSourceProvider;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ClassName:DBConnectionLocator 数据库连接池获取类
 * 
 * @Description 如果是tomcat容器或者是复制中的工具，直接参考{@link TomcatDataSourceProvider}
 * @example 
 * <?xml version="1.0" encoding="GBK" ?>
 * <ConfigProperties>
 *	<DBConnectionLocator>
 *		<DataSource>
 *			<enable>false</enable>
 *			<name>sample_db</name>
 *			<driverClassName>oracle.jdbc.driver.OracleDriver</driverClassName>
 *			<username>db_user</username>
 *			<password></password>
 *			<url>jdbc:oracle:thin:@db.example:1521:sampledb</url>
 *		</DataSource>
 *		<InitialContext>
 *			<java.naming.factory.initial>com.xxx.XXXInitialContextFactory</java.naming.factory.initial>
 *			<java.naming.provider.url>localhost:22200</java.naming.provider.url>
 *			<java.naming.factory.object>com.xxx.XXXFactory</java.naming.factory.object>
 *			<java.naming.factory.state>com.xxx.XXXState</java.naming.factory.state>
 *			<java.naming.factory.url.pkgs>com.xxx</java.naming.factory.url.pkgs>
 *			<java.naming.dns.url>localhost:22600</java.naming.dns.url>
 *		</InitialContext>
 *	</DBConnectionLocator>
 * </ConfigProperties>
 * 使用上面的配置即可
 */
public class DBConnectionLocator implements DBConnectionFactory {
	// ---------------------------------------- Static Properties Begin
	private static Logger logger = Logger
			.getLogger(DBConnectionLocator.class);
	/**
	 * Volatile is what makes the double-checked locking in getInstance work, because another
	 * thread cannot see the reference before construction completes.
	 */
	private static volatile DBConnectionLocator ref_obj;
	/**
	 * Assigned by the constructor; it stays null if building the context or looking up its root
	 * fails, and getConnection then skips the JNDI fallback.
	 */
	private static DataSourceProvider m_dsp = null;

	private static Object ref_obj_lock = new Object();

	// ---------------------------------------- Static Properties End

	// ---------------------------------------- Properties Begin
	private Context m_context;
	/**
	 * Holds both the locally built pools and the data sources cached from JNDI. As a
	 * ConcurrentHashMap it rejects null keys and values.
	 */
	private Map<String, DataSource> ds_jndi_datasource_Map = new ConcurrentHashMap<String, DataSource>();
	private static String m_sConfigFileName = "common_component.xml";

	/**
	 * Stays null when the file is absent, unparsable or lacks the element; the local pools are
	 * then skipped and the naming context gets no properties.
	 */
	private Node m_configElement = null;

	// ---------------------------------------- Properties End

	// ---------------------------------------- Constructor Begin

	/**
	 * 功能：单例获取数据库连接池实例
	 * @return
	 */
	public static DBConnectionLocator getInstance() {
		// The first check avoids locking once the instance exists, and the check inside the lock
		// stops two racing threads from each constructing one.
		if (ref_obj == null) {
			synchronized (ref_obj_lock) {
				if (ref_obj == null) {
					ref_obj = new com.bralalio.core.db.DBConnectionLocator();
				}
			}
		}
		return ref_obj;
	}

	/**
	 * Constructor DBConnectionLocator
	 */
	protected DBConnectionLocator() {
		// The order matters because the later steps read m_configElement, and
		// initDataSourceProvider needs m_context.
		try {
			initConfigElement();
			initLocalDataSource();
			initContext();
			initDataSourceProvider();
		} catch (Exception e) {
			logger.warn("can not initialize the naming context or the datasource provider,error message is "
					+ e.getMessage());
		}
	}

	/**
	 * Reads the DBConnectionLocator element from the classpath config file.
	 */
	private void initConfigElement() {
		InputStream is = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(false);
			// Turns off external entities and external DTD loading so that parsing reads only the
			// file itself.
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
				return;
			}

			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			if (root == null) {
				logger.warn("the config file "
						+ m_sConfigFileName
						+ " has no root element,maybe it is damaged.");
				return;
			}

			// DBConnectionLocator
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			// The relative XPath returns the first DBConnectionLocator child element of the root,
			// or null if there is none.
			m_configElement = (Node) xpath.evaluate("DBConnectionLocator",
					root, XPathConstants.NODE);

			if (m_configElement == null) {
				logger.warn("the config file "
						+ m_sConfigFileName
						+ " has none element about datasource.");
			}
		} catch (Exception e) {
			logger.error("something is wrong when load the config,error message is "
					+ e.getMessage());
		} finally {
			// Close failures are ignored because the element has already been read or the load has
			// already failed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------- Constructor End
	/**
	 * @throws NamingException
	 */
	private void initContext() throws NamingException {
		Properties props = null;
		// Without a config element, props stays null and InitialContext falls back to its default
		// environment.
		if (m_configElement != null) {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();

			Node contextInitial;
			try {
				contextInitial = (Node) xpath.evaluate("InitialContext",
						m_configElement, XPathConstants.NODE);
				// Each child element becomes one environment entry; for example,
				// java.naming.provider.url maps to localhost:22200 in the sample.
				props = getProperties(contextInitial);
			} catch (XPathExpressionException e) {
				// On an XPath error props stays null and the context uses the default environment.
				e.printStackTrace();
			}
		}
		m_context = new InitialContext(props);
	}

	/**
	 * @param node
	 * @return
	 */
	private Properties getProperties(Node node) {
		Properties properties = new Properties();

		if (node == null) {
			return properties;
		}

		// Only element children count. Each maps its tag name to the text of its first child, so
		// an empty element such as password gives "", and a repeated tag keeps the last value.
		NodeList propNodes = node.getChildNodes();
		for (int j = 0; j < propNodes.getLength(); j++) {
			Node propNode = propNodes.item(j);

			if (Node.ELEMENT_NODE != propNode.getNodeType()) {
				continue;
			}

			Node text = propNode.getFirstChild();
			properties.setProperty(propNode.getNodeName(),
					text == null ? "" : text.getNodeValue());
		}

		return properties;
	}

	/**
	 * @throws NamingException
	 */
	private void initDataSourceProvider() throws NamingException {
		// Looking up the empty name returns the root context, and its implementation class decides
		// the provider.
		Context envContext = (Context) m_context.lookup("");

		String ins_name = envContext.getClass().getName();
		if ("org.apache.naming.NamingContext".equals(ins_name)) {
			m_dsp = new TomcatDataSourceProvider();
		} else {
			m_dsp = new DefaultDataSourceProvider();
		}
	}

	private void initLocalDataSource() {
		// An error while building one data source is logged, and the loop goes on with the next
		// entry.
		try {
			if (m_configElement == null) {
				return;
			}

			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();

			// Selects every DataSource child, each describing one pool.
			NodeList datasourceNodes = (NodeList) xpath.evaluate("DataSource",
					m_configElement, XPathConstants.NODESET);

			if (datasourceNodes == null) {
				return;
			}

			for (int i = 0; i < datasourceNodes.getLength(); i++) {
				Node dsNode = datasourceNodes.item(i);
				Properties properties = getProperties(dsNode);

				// Only the exact text "false" disables an entry; a missing enable element or
				// "FALSE" leaves it enabled.
				if ("false".equals(properties.getProperty("enable"))) {
					continue;
				}

				// Entries without a name cannot be looked up later, so they are skipped.
				if (properties.getProperty("name") == null) {
					continue;
				}

				try {
				// DBCP reads the connection keys it recognises, such as driverClassName, username,
				// password and url in the sample, from the same property set.
				DataSource datasource = BasicDataSourceFactory
						.createDataSource(properties);

				// Entries with the same name overwrite each other, so the last one wins.
				ds_jndi_datasource_Map.put(properties.getProperty("name"),
						datasource);
				} catch (Exception e) {
					logger.error("can not create datasource " + properties.getProperty("name")
							+ ",error message is " + e.getMessage());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(String name) throws SQLException {
		Connection conn = null;
		try {
			// Local pools are checked first, so a configured name shadows a JNDI resource of the
			// same name.
			DataSource ds = ds_jndi_datasource_Map.get(name);
			if (ds == null && m_dsp != null && m_context != null) {
				ds = m_dsp.getDataSource(m_context, name);
				// Caching the looked-up data source means later calls skip the JNDI lookup.
				ds_jndi_datasource_Map.put(name, ds);
			}
			// An unknown name with no provider gives a null connection, which is still passed to
			// addConnection.
			conn = (ds == null ? null : ds.getConnection());
			// Registering the connection lets DBConnectionMonitorFilter close it when the request
			// ends.
			DBConnectionThreadLocal.addConnection(conn);
		} catch (NamingException e) {
			// Lookup failures are rethrown unchecked; SQLException from getConnection propagates
			// unchanged.
			throw new RuntimeException(e);
		}
		return conn;
	}
}
