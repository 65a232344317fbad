/*
 * Picks and builds a DataBaseExecutor for a JDBC connection. getFactory resolves the factory class
 * once, through loadExecutorFactoryClass, and returns a new instance on each call, so executors
 * registered with addExecutor and the connection-type cache live only in that instance.
 * getExecutor builds a key from the connection's metadata and looks up the executor class for it,
 * or finds one through getDataBaseExecutorClass. It then instantiates that class with the
 * connection. Custom executors are tried before the built-in Oracle, SQL Server and Access
 * prototypes.
 */
package com.bralalio.core.db;

import com.bralalio.core.db.impl.AccessDataBaseExecutor;
import com.bralalio.core.db.impl.NullDataBaseExecutor;
import com.bralalio.core.db.impl.OracleDataBaseExecutor;
import com.bralalio.core.db.impl.SQLServerDataBaseExecutor;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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
 * Chooses a DataBaseExecutor for a JDBC connection. The factory class itself can be swapped by
 * naming it under DataBaseExecutor/factoryClass in common_component.xml on the classpath.
 */
public class ExecutorFactory {
	private static Logger logger = Logger.getLogger(ExecutorFactory.class);
	
	/**
	 * Set on the first getFactory call and kept in this static field; later calls do not read the
	 * config file again.
	 */
	private static Class factoryClass=null;
	
	public static ExecutorFactory getFactory(){
		try{
			if(factoryClass==null){
				factoryClass=loadExecutorFactoryClass();
			}
			// Each call yields a fresh factory, so state added through addExecutor is not shared
			// between callers; if instantiation or the cast fails, the plain factory is used
			// instead.
			return (ExecutorFactory)factoryClass.newInstance();
		}catch(Exception e){
			return new ExecutorFactory();
		}
	}

	/**
	 * 加载配置文件中指定的DATA BASE EXECUTOR FACTORY类，在需要自己实现DATA BASE EXECUTOR时使用
	 * Every failure path returns ExecutorFactory.class, so the result is never null.
	 */
	protected static Class loadExecutorFactoryClass(){
		InputStream is = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// keep external entities and DTDs out of the config parse
			try {
				// All three features share one try, so if the parser rejects the first one, the
				// other two are not set either.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ClassLoader ccl = Thread.currentThread().getContextClassLoader();
			is = ccl.getResourceAsStream(m_sConfigFileName);
			if(is==null){
				logger.warn(new StringBuilder("can not find config file ").append(m_sConfigFileName)
						.append(",maybe it is missing,please make sure it exists in classpath.").toString());//$NON-NLS-1$
				return ExecutorFactory.class;
			}
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			if (root==null) {
				logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName)
						.append(" has no root element,maybe it is damaged.").toString());
				return ExecutorFactory.class;
			}
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			// The path is relative to the root, so it matches a factoryClass child of a
			// DataBaseExecutor child of the root; with several matches only the first in document
			// order is taken.
			Node factoryNode = (Node) xpath.evaluate("DataBaseExecutor/factoryClass", root, XPathConstants.NODE);//$NON-NLS-1$
			if (factoryNode==null) {
				logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName)
						.append(" has none element about DataBaseExecutor Factory Class.").toString());//$NON-NLS-1$
				return ExecutorFactory.class;
			}
			// The first child's value is used untrimmed; if it is whitespace or a comment rather
			// than the class name, loadClass fails and the catch below falls back to
			// ExecutorFactory.
			Node text=factoryNode.getFirstChild();
			if(text==null){
				return ExecutorFactory.class;
			}
			return ccl.loadClass(text.getNodeValue());
		} catch (Exception e) {
			logger.error(new StringBuilder("something is wrong when load the config,error message is ").append(e.getMessage()).toString());
			return ExecutorFactory.class;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
		}
		
		
	}
	
	/**
	 * Fills the built-in list in the order Oracle, SQL Server, Access; these instances get a null
	 * connection and serve only for their support checks, since only their classes leave
	 * getDataBaseExecutorClass.
	 */
	protected ExecutorFactory(){
		defaultDataBaseExecutorList.add(new OracleDataBaseExecutor(null));
		defaultDataBaseExecutorList.add(new SQLServerDataBaseExecutor(null));
		defaultDataBaseExecutorList.add(new AccessDataBaseExecutor(null));
		
	}
	
	public DataBaseExecutor getExecutor(Connection conn) {
		if(conn==null){
			// A null connection gets a NullDataBaseExecutor and bypasses the cache.
			return new NullDataBaseExecutor(conn);
		}
		String dbtype=null;
		try {
			DatabaseMetaData metaData=conn.getMetaData();
			// The cache key concatenates product name, major and minor version and the driver's
			// connection class without separators; for example product DB, version 10.2 and class
			// a.b.Conn give DB102a.b.Conn.
			dbtype=new StringBuilder(String.valueOf(metaData.getDatabaseProductName()))
						.append(metaData.getDatabaseMajorVersion())
						.append(metaData.getDatabaseMinorVersion())
						.append(conn.getClass().getName())
						.toString();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		Class dataBaseExecutorClass = dataBaseExecutorMap.get(dbtype);
		if (dataBaseExecutorClass == null) {
			// Only a cache miss runs the support checks; once a key is cached, executors added
			// later with addExecutor no longer affect it.
			dataBaseExecutorClass = getDataBaseExecutorClass(conn);
			if (dataBaseExecutorClass == null) {
				try {
					// Building this message reads metadata again; if that fails, the shorter
					// message below is thrown instead.
					throw new RuntimeException(new StringBuilder("unsupported database connection type, database type : ").toString()+conn.getMetaData().getDatabaseProductName()+conn.getMetaData().getDatabaseProductVersion()+new StringBuilder(", connection class : ").toString()+conn.getClass().getName());//$NON-NLS-2$ //$NON-NLS-3$
				} catch (SQLException e) {
					throw new RuntimeException(new StringBuilder("unsupported database connection type, connection class : ").toString()+conn.getClass().getName());//$NON-NLS-1$
				}
			}
			dataBaseExecutorMap.put(dbtype, dataBaseExecutorClass);
		}

		try {
			// The executor class needs a public constructor taking a Connection, since
			// getConstructor sees only public ones; any reflective failure is rethrown unchecked.
			return (DataBaseExecutor) dataBaseExecutorClass.getConstructor(Connection.class).newInstance(conn);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Ignores null and keeps at most one executor per concrete class; the first one registered
	 * wins.
	 */
	public final void addExecutor(DataBaseExecutor dataBaseExecutor) {
		if(dataBaseExecutor==null){
			return;
		}
		for(DataBaseExecutor executor:customDataBaseExecutorList){
			if(dataBaseExecutor.getClass().equals(executor.getClass())){
				return;
			}
		}
		customDataBaseExecutorList.add(dataBaseExecutor);
	}

	/**
	 * Custom executors are checked first in registration order, then the built-ins; returns null
	 * when none supports the connection.
	 */
	protected final Class getDataBaseExecutorClass(Connection conn) {
		for(DataBaseExecutor executor:customDataBaseExecutorList){
			if(executor.support(conn)){
				return executor.getClass();
			}
		}
		for (DataBaseExecutor dbexecutor : defaultDataBaseExecutorList) {
			if (dbexecutor.support(conn)) {
				return dbexecutor.getClass();
			}
		}
		return null;
	}

	/**
	 * Maps the metadata key built in getExecutor to the executor class chosen for it.
	 */
	private Map<String, Class> dataBaseExecutorMap = new HashMap<String, Class>();
	private List<DataBaseExecutor> defaultDataBaseExecutorList = new ArrayList<DataBaseExecutor>();
	private List<DataBaseExecutor> customDataBaseExecutorList = new ArrayList<DataBaseExecutor>();
	
	private static String m_sConfigFileName = "common_component.xml";//$NON-NLS-1$

}
