/*
 * Hands out JDBC connections by name, from pools defined in common_component.xml or from JNDI. A
 * single shared instance reads the DBConnectionLocator element once and builds a pool for each
 * DataSource entry. It also creates an InitialContext from the InitialContext entry and picks a
 * provider by the context's class. getConnection serves a name from the local map first; otherwise
 * it asks the provider to look the name up in JNDI and caches what it finds.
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
import javax.xml.parsers.ParserConfigurationException;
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

public class GenericDBConnectionFactory implements DBConnectionFactory {
	
	private static Logger logger = Logger.getLogger(GenericDBConnectionFactory.class);
	/**
	 * Static but assigned by the instance constructor; stays null when an earlier init step
	 * throws.
	 */
	private static DataSourceProvider m_dsp = null;
	private Context m_context; 
	/**
	 * Name to DataSource, holding both configured pools and JNDI lookups cached by getConnection;
	 * as a ConcurrentHashMap it rejects null keys and values.
	 */
	private Map<String, DataSource> ds_jndi_datasource_Map = new ConcurrentHashMap<String, DataSource>(); 
	private static String m_sConfigFileName = "common_component.xml";//$NON-NLS-1$
	/**
	 * The DBConnectionLocator element under the root, or null when the file, root or element is
	 * missing or parsing failed; the later init steps read it.
	 */
	private Node m_configElement = null;

	private static GenericDBConnectionFactory s_instance = null;

	/**
	 * The first call builds the instance and reads the configuration file; later calls return it.
	 */
	public static synchronized GenericDBConnectionFactory getInstance(){
		if(s_instance==null){
			s_instance = new GenericDBConnectionFactory();
		}
		return s_instance;
	}
	
	protected GenericDBConnectionFactory() {
		try{
			// Order matters: the config element must be read before the local pools and the
			// context, and the context must exist before the provider can query it. An exception
			// from initContext or initDataSourceProvider ends the sequence silently, leaving
			// m_context or m_dsp null, so only local pools can be served.
			initConfigElement();
			initLocalDataSource();
			initContext();	
			initDataSourceProvider();
		}catch(Exception e){
			
		}
		
	}
	
	private void initConfigElement() {
		InputStream is = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// keep external entities and DTDs out of the config parse
			try {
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
				logger.warn(new StringBuilder("can not find datasource config file ").append(m_sConfigFileName)
						.append(",maybe it is missing,please make sure it exists in classpath.").toString());
				return;
			}
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			if (root==null) {
				logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName)
						.append(" has no root element,maybe it is damaged.").toString());
				return ;
			}
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			// Relative path: the first DBConnectionLocator child of the root element.
			m_configElement = (Node) xpath.evaluate("DBConnectionLocator", root, XPathConstants.NODE);
			if (m_configElement==null) {
				logger.warn(new StringBuilder("the config file ").append(m_sConfigFileName).append(" has none element about datasource.").toString());
			}
		} catch (Exception e) {
			logger.error(new StringBuilder("something is wrong when load the config,error message is ").append(e.getMessage()).toString());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
		}
	}
	
	
	
	private void initContext() throws NamingException {
		Properties props=null;
		if(m_configElement!=null){
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			try {
				Node contextInitial = (Node) xpath.evaluate("InitialContext", m_configElement, XPathConstants.NODE);// $NON-NLS-1$
				props=getProperties(contextInitial);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		// Without a config element, or after an XPath failure, props stays null and InitialContext
		// uses its default environment; a missing InitialContext child gives empty properties
		// instead.
		m_context = new InitialContext(props);
	}
	
	/**
	 * Turns each direct element child into a property named by its tag, with the first child's
	 * value as text or an empty string when the element is empty; e.g. <name>jdbc/a</name> gives
	 * name=jdbc/a. A repeated tag keeps the last value, and a null node gives empty properties.
	 */
	private Properties getProperties(Node node){
		Properties properties=new Properties();
		if(node==null){
			return properties;
		}
		NodeList propNodes=node.getChildNodes();
		for(int j=0;j<propNodes.getLength();j++){
			Node propNode=propNodes.item(j);
			if(Node.ELEMENT_NODE== propNode.getNodeType()){
				Node text=propNode.getFirstChild();
				properties.setProperty(propNode.getNodeName(),text==null?"":text.getNodeValue());//$NON-NLS-1$
			}
		}
		return properties;
	}
	
	private void initDataSourceProvider() throws NamingException{
		// Looking up the empty name returns the context itself, whose implementation class shows
		// whether Tomcat's naming is in use.
		Context envContext =(Context)m_context.lookup("");//$NON-NLS-1$
		String ins_name = envContext.getClass().getName();
		if("org.apache.naming.NamingContext".equals(ins_name)){ //$NON-NLS-1$
			m_dsp = new TomcatDataSourceProvider();
		}else{
			m_dsp = new DefaultDataSourceProvider();
		}
	}
	
	private void initLocalDataSource(){
		try{
			if(m_configElement==null){
				return;
			}
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			// Every DataSource child of the config element; each qualifying one becomes one pool.
			NodeList datasourceNodes= (NodeList) xpath.evaluate("DataSource", m_configElement, XPathConstants.NODESET);//$NON-NLS-1$
			if(datasourceNodes==null){
				return;
			}
			for(int i=0;i<datasourceNodes.getLength();i++){
				Node dsNode=datasourceNodes.item(i);
				Properties properties=getProperties(dsNode);
				// Skipped only when enable is exactly "false" or name is missing. All properties
				// go to BasicDataSourceFactory unchanged. A failing entry is logged and the remaining
				// entries are still read.
				if(!"false".equals(properties.getProperty("enable"))&&properties.getProperty("name")!=null){//$NON-NLS-1$ //$NON-NLS-2$
					try{
					DataSource datasource = BasicDataSourceFactory.createDataSource(properties);
					// A later entry with the same name replaces the earlier pool in the map.
					ds_jndi_datasource_Map.put(properties.getProperty("name"), datasource);//$NON-NLS-1$
					}catch(Exception e){
						logger.error(new StringBuilder("can not create datasource ").append(properties.getProperty("name")).append(",error message is ").append(e.getMessage()).toString());
					}
				}
			}
		}catch(Exception e){
			
		}
		
	}
	
	public Connection getConnection(String name) throws SQLException {
			Connection conn = null;
			try{
				// name must not be null, since the ConcurrentHashMap rejects null keys.
				DataSource ds = ds_jndi_datasource_Map.get(name); 
				if(ds==null){
					// The JNDI fallback runs only when both provider and context were set up; the
					// result is cached so later calls skip the lookup.
					if(m_dsp!=null && m_context!=null){
						ds =  m_dsp.getDataSource(m_context, name); 
						ds_jndi_datasource_Map.put(name,ds);
					}
				}
				if(ds==null){
					// An unknown name surfaces as a RuntimeException wrapping this
					// NamingException; an SQLException from getConnection passes through
					// unchanged.
					throw new NamingException(new StringBuilder("Name ").append(name).append(" is not bound in this Context").toString());//$NON-NLS-1$ //$NON-NLS-2$
				}
				conn = ds ==null?null:ds.getConnection();
			}catch (NamingException  e) {
				throw new RuntimeException(e);
			}
			return conn;
	}	
}
