/*
 * Loads XML into dom4j documents from a file, stream or string, and reads or edits child elements
 * and attributes with fallback defaults. It also writes a document back to a file. Every parse
 * goes through createReader, which turns off external general entities, external parameter
 * entities and external DTD loading first. read and parseXmlString print errors and return an
 * empty string or null, while the getDocument overloads throw.
 */
package com.valrotor.common.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlDocumentHelper {

	public static void main(String[] args) {
	}
	
	// reader that does not resolve external entities or external DTDs
	private static SAXReader createReader() {
		SAXReader saxReader = new SAXReader();
		// If the parser rejects a feature, the trace is printed and the reader is returned with
		// only the features set before the failure.
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return saxReader;
	}
	
	/**
	 * Returns the whole document as XML text, or an empty string when opening or parsing fails,
	 * since every exception is caught here.
	 */
	public static String read(String file,String encoding) {
		Document document = null;
		try{
			SAXReader saxReader = createReader();
			InputStream is = new FileInputStream(file);
			// The finally block closes the file even when parsing throws.
			try {
			document = saxReader.read(is);
			} finally {
			is.close();
			}
		}
		catch(Exception e) {e.printStackTrace();}
		return (document==null)?"":document.asXML();
	}
	
	public static Document getDocument(String file)
		throws DocumentException, IOException
	{
			Document document = null;
			SAXReader saxReader = createReader();
			InputStream is = new FileInputStream(file);
			try {
			document = saxReader.read(is);
			} finally {
			is.close();
			}
			return document;
	}
	
	public static Document getDocument(String file,String encoding)
			throws DocumentException, IOException
	{
			Document document = null;
			SAXReader saxReader = createReader();
			InputStream is = new FileInputStream(file);
			try {
			document = saxReader.read(is);
			} finally {
			is.close();
			}
			return document;
	}
	
	public static Document getDocument(InputStream is)
			throws DocumentException, IOException
	{
			Document document = null;
			SAXReader saxReader = createReader();
			// Unlike the file overloads, the stream is closed only after a successful read; if
			// read throws, closing it is left to the caller.
			document = saxReader.read(is);
			is.close();
			return document;
	}
	
	
	/**
	 * transfer string to document
	 */
	public static Document parseXmlString(String xml){
		//parse xml string
		Document doc = null;
		// Malformed XML yields null after the trace is printed.
		try {
			SAXReader saxReader = createReader();
			doc = saxReader.read(new StringReader(xml));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	/**
	 * The first node the XPath selects is cast to Element, so the expression must select elements;
	 * a null document or no match gives null.
	 */
	public static Element getSingleElement(Document doc,String xpath){
		if(doc==null)return null;
		List nodes = doc.selectNodes(xpath);
		if(nodes!=null && nodes.size()>0)
			return (Element)nodes.get(0);
		return null;
	}
	
	public static Element getSingleElement(Element e,String xpath){
		if(e==null)return null;
		// The XPath is evaluated against e, so relative paths start from that element.
		List nodes = e.selectNodes(xpath);
		if(nodes!=null && nodes.size()>0)
			return (Element)nodes.get(0);
		return null;
	}
	
	public static List getChildElements(Element e,String xpath){
		// There is no null guard, so a null element throws.
		return e.selectNodes(xpath);
	}
	
	public static String getElementText(Element element,String name,String defaulttext){
		// Only the first direct child with that name is used, and its text replaces the default
		// even when empty: for <a><b/></a> and "b" the result is "".
		Element e = element.element(name);
		if(e!=null)
			defaulttext = e.getText();
		return defaulttext;
	}
	
	public static String getElementAttrabute(Element element,String name,String defaultAttrabute){
		// The default applies only when the attribute is missing; a present but empty attribute
		// returns "".
		String sAttrabute = element.attributeValue(name);
		return (sAttrabute!=null)?sAttrabute:defaultAttrabute;
	}

	public static String getNodeText(Element element, String name,
			String defaulttext) {
		Element e = element.element(name);
		if(e!=null)
			defaulttext = e.getText();
		return defaulttext;
	}
	
	public static void setElementText(Element element,String name,String text){
		// Nothing happens when no such child exists; none is created.
		Element e = element.element(name);
		if(e!=null)
			e.setText(text);
	}
	
	
	//保存xml
	public static void saveDocument(Document doc,String file,String encoding) throws IOException{
		BufferedWriter writer = null;
		FileOutputStream writerStream = new FileOutputStream(file);
		try {
		// A null encoding uses the platform default charset, an empty one uses the document's
		// declared encoding, and any other value is used as the charset name.
		if(null == encoding)
			writer = new BufferedWriter(new OutputStreamWriter(writerStream));
		else
			writer = new BufferedWriter(new OutputStreamWriter(writerStream,"".equals(encoding)?doc.getXMLEncoding():encoding));
		writer.write(doc.asXML());
		// Closing the writer flushes the buffered text, and the finally block still closes the
		// file stream if writing throws.
		writer.close();
		} finally {
		writerStream.close();
		}
	}
	
}
