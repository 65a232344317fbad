/*
 * Builds JdomV1_11 documents, either empty or by parsing a file or stream with JDOM's SAXBuilder.
 * Both parse methods set up a fresh builder on each call and then wrap the resulting JDOM tree.
 * Any parse or I/O failure, checked or not, is rethrown as an unchecked RuntimeException holding
 * the original cause.
 */
package com.bralalio.core.xml.impl;

import com.bralalio.core.xml.Document;
import com.bralalio.core.xml.XmlDomFactory;

import java.io.File;
import java.io.InputStream;

import org.jdom.input.SAXBuilder;

/**
 * JDOM based implementation of the XML factory.
 * 
 */
public class JDomFactory extends XmlDomFactory{
	
	public Document createNewDocument() {
		return new JdomV1_11();
	}
	
	public Document parseAsDocument(File file) {
		// A new builder per call means no parser settings or state carry over between calls.
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			return new JdomV1_11(builder.build(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Document parseAsDocument(InputStream is) {
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			return new JdomV1_11(builder.build(is));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
