/*
 * Hands out JDBC connections by delegating to one static DBConnectionFactory. getConnection builds
 * that factory on first use with loadFactoryClass, unless setConnectionFactory has already
 * supplied one. loadFactoryClass instantiates the class named in common_component.xml. It falls
 * back to GenericDBConnectionFactory when the file, its root, the element or its text is missing,
 * or when any step throws.
 */
package com.bralalio.core.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 为页面或其它地方提供数据库连接
 * Resolves the connection factory from common_component.xml
 * (DBConnectionLocator/ConnectionProviderClass) on first use and keeps it in a static field.
 */
public class DBConnectionProvider {
	/**
	 * 获取对应jndi名字的数据库连接。
	 * 
	 * @param jndi jndi名字。
	 * @return 一个{@link Connection}对象。
	 * @throws SQLException 数据库错误。
	 */
	public static Connection getConnection(String jndi) throws SQLException {
		// If setConnectionFactory ran before the first call, the XML file is never read.
		if (factoryClassInstance == null) {
			factoryClassInstance = loadFactoryClass();
		}
		return factoryClassInstance.getConnection(jndi);
	}

	/**
	 * 设置数据库连接工厂。
	 * 
	 * @param factory 一个有效的{@link DBConnectionFactory}。
	 */
	public static void setConnectionFactory(DBConnectionFactory factory) {
		// Replaces the factory for all later calls, including one loaded from the file. Passing
		// null makes the next getConnection load from the file again.
		factoryClassInstance = factory;
	}

	/**
	 * 加载数据库连接工厂，这里会从配置文件中去获取具体的配置。
	 * 
	 * @return 一个{@link DBConnectionFactory}对象。
	 */
	protected static DBConnectionFactory loadFactoryClass() {
		InputStream is = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ClassLoader ccl = Thread.currentThread().getContextClassLoader();
			is = ccl.getResourceAsStream(m_sConfigFileName);
			
			if (is == null) {
				logger.warn(new StringBuilder("can not find config file ").append(m_sConfigFileName).append(",maybe it is missing,please make sure it exists in classpath.").toString());
				return new GenericDBConnectionFactory();
			}
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();

			if (root == null) {
				logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName).append(" has no root element,maybe it is damaged.").toString());
				return new GenericDBConnectionFactory();
			}
			
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			
			// The class name is the text of ConnectionProviderClass, which must sit under
			// DBConnectionLocator, a direct child of the root element.
			Node factoryNode = (Node)xpath.evaluate("DBConnectionLocator/ConnectionProviderClass", root, XPathConstants.NODE);
			
			if(factoryNode == null){
				logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName).append(" has none element about DataBaseExecutor Factory Class.").toString());
				return new GenericDBConnectionFactory();
			}
			Node text = factoryNode.getFirstChild();
			// The class is loaded through the context class loader and needs a public no-argument
			// constructor. A class that is not a DBConnectionFactory fails the cast, and, like a
			// missing class, that failure is caught below and replaced by the generic factory.
			return text == null ? new GenericDBConnectionFactory() : 
					(DBConnectionFactory) ccl.loadClass(text.getNodeValue()).newInstance();
		} catch (Exception e) {
			logger.error("something is wrong when load the config,error message is " + e.getMessage());
			return new GenericDBConnectionFactory();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	private static String m_sConfigFileName = "common_component.xml";
	
	/** 日志记录器 */
	private static Logger logger = Logger.getLogger(DBConnectionProvider.class);
	/** 数据库连接工厂单实例 */
	private static DBConnectionFactory factoryClassInstance = null;

}
