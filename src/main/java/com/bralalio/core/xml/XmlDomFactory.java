package com.bralalio.core.xml;

import com.bralalio.core.xml.impl.JDomFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Factory for XML documents; uses JDOM when it is on the classpath.
 * 
 */
public abstract class XmlDomFactory {
	/**
	 * Stays null when JDOM is absent, so getInstance then returns null and retries the class check
	 * on every call.
	 */
	private static XmlDomFactory factory = null;
	public static XmlDomFactory getInstance() {
		if(factory != null){
			return factory;
		}else{
		  try{		  	
		    // Test for JDOM classes
		    Class.forName("org.jdom.Document");
		    factory = new JDomFactory();		    
		  }catch(ClassNotFoundException e){
		    // A missing JDOM is only printed, never thrown.
		    System.out.println(e.toString());
		  }	
		  return factory;
		}
	}
	
	public abstract Document createNewDocument();
	public abstract Document parseAsDocument(InputStream is);
	public abstract Document parseAsDocument(File file);
}
