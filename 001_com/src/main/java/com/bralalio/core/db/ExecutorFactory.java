package com.bralalio.core.db;

import java.io.InputStream;
import java.sql.Connection;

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
 * 用于数据库执行器对象获取的工厂对象，可以由系统提供特殊对象
 *
 */
public class ExecutorFactory {
	private static Logger logger = Logger.getLogger(ExecutorFactory.class);
	/**
	 * Once set, the class is reused and the config file is not read again.
	 */
	private static Class factoryClass = null;

	public static ExecutorFactory getFactory(){
		try {
			if (factoryClass == null) {
				factoryClass = loadExecutorFactoryClass();
			}
			// A new factory instance is created on each call. If instantiation or the cast fails,
			// the default ExecutorFactory is used without any message.
			return (ExecutorFactory)factoryClass.newInstance();
		}catch(Exception e) {
		}
		return new ExecutorFactory();
	}

	protected ExecutorFactory(){}

	/**
	 * 加载配置文件中指定的DATA BASE EXECUTOR FACTORY类，在需要自己实现DATA BASE EXECUTOR时使用
	 */
	protected static Class loadExecutorFactoryClass() {
		// A missing file, root element, factoryClass element or text node all fall back to
		// ExecutorFactory itself. Exceptions are logged and also fall back, so this method always
		// returns a class.
		InputStream is = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ClassLoader ccl = Thread.currentThread().getContextClassLoader();
			is = ccl.getResourceAsStream(m_sConfigFileName);
			if (is == null) {
				logger.warn("can not find config file " + m_sConfigFileName + ",maybe it is missing,please make sure it exists in classpath.");
				return ExecutorFactory.class;
			}
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			if (root == null) {
				logger.warn("the config file " + m_sConfigFileName +" has no root element,maybe it is damaged.");
				return ExecutorFactory.class;
			}
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			Node factoryNode = (Node)xpath.evaluate("DataBaseExecutor/factoryClass", root,XPathConstants.NODE);
			if (factoryNode == null) {
				logger.warn("the config file " + m_sConfigFileName +" has none element about DataBaseExecutor Factory Class.");
				return ExecutorFactory.class;
			}
			Node text = factoryNode.getFirstChild();
			if (text == null) {
				return ExecutorFactory.class;
			}
			// The text of DataBaseExecutor/factoryClass under the root is taken as a class name
			// and loaded with the context class loader.
			return ccl.loadClass(text.getNodeValue());
		}catch(Exception e) {
			logger.error("something is wrong when load the config,error message is " + e.getMessage());
		}finally{
			try {
				if (is != null) {
					is.close();
				}
			}catch(Exception e) {
			}
		}
		return ExecutorFactory.class;
	}

	public DataBaseExecutor getExecutor(Connection conn) {
		DataBaseExecutor executor = null;
		// A null connection gets a NullDataBaseExecutor instead of an error.
		if (conn == null) {
			return new NullDataBaseExecutor(conn);
		}
		// Code 8 maps to the Access executor and 1 to the Oracle executor. Code 0 returns null;
		// any other code throws.
		int dbtype = DataBaseType.getConnectionDBType(conn);
		switch (dbtype) {
			case 8:
				executor =  new AccessDataBaseExecutor(conn);
				break;
			case 1:
				executor = new OracleDataBaseExecutor(conn);
				break;
			case 0:
				break;
			default:
				throw new RuntimeException("unsupported db type!");
		}
		return executor;
	}
    /**
     * This file is looked up on the classpath through the context class loader.
     */
    private static String m_sConfigFileName = "common_component.xml";
}
