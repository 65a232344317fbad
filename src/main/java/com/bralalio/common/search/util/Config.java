/*
 * Eager singleton that parses common_component.xml from the context class loader at class load
 * and, on first request, reads the data source JNDI name from
 * /configuration/user_defined_search/DataSource. A load failure is only printed, leaving m_doc
 * null.
 */
package com.bralalio.common.search.util;

import com.valrotor.common.util.XmlDocumentHelper;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 检索组件配置, 读取common_component.xml
 * Config.getInstance()
 */
public class Config
{
	private static Config m_ins = new Config();

	private Document m_doc = null;

	private String m_datasource = null;

	public static Config getInstance()
	{
		return m_ins;
	}

	private Config()
	{
		try
		{
			ClassLoader ccl = Thread.currentThread().getContextClassLoader();
			InputStream is = ccl.getResourceAsStream("common_component.xml");
			m_doc = XmlDocumentHelper.getDocument(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 取得数据源的JNDI名称
	 * 
	 * @return 数据源Jndi
	 */
	public String getDataSourceJndi()
	{
		// The element text is read once and then cached. dom4j's getText does not trim it.
		if (m_datasource == null)
		{
			Element e = XmlDocumentHelper.getSingleElement(m_doc, "/configuration/user_defined_search/DataSource");
			m_datasource = e.getText();
		}
		return m_datasource;
	}
}
