/*
 * Implements Document and Element over JDOM and is the class JDomFactory creates for new and
 * parsed documents. One org.jdom.Document and a write encoding, defaulting to UTF-8, live in the
 * outer object; each JdomElement is a thin view over one org.jdom.Element, and every navigation
 * call builds fresh views over the shared JDOM nodes. Writing pretty-prints the whole tree with
 * the encoding set at that moment.
 */
package com.bralalio.core.xml.impl;

import com.bralalio.core.xml.DOMException;
import com.bralalio.core.xml.Document;
import com.bralalio.core.xml.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class JdomV1_11 implements Document {

	final private static long serialVersionUID = -1782209276311067315L;
	private String encoding = "UTF-8";
	private org.jdom.Document doc = null;

	protected JdomV1_11() {
		doc = new org.jdom.Document();
	}

	protected JdomV1_11(org.jdom.Document doc){
		this.doc = doc;
	}
	public void saveToFile(File out) throws IOException {
		Format format = Format.getPrettyFormat();
		format.setEncoding(encoding);
		XMLOutputter outputter = new XMLOutputter(format);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			outputter.output(doc, fos);
		} finally {
			fos.close();
		}
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Element createNewElement(String elementName) {
		return new JdomElement(elementName);
	}

	/**
	 * Only a JdomElement from this class can be passed; other Element implementations fail the
	 * cast.
	 */
	public void setRootElement(Element rootElement) {
		doc.setRootElement(((JdomElement)rootElement).jdomelement);
	}

	public Element getRootElement() {

		return new JdomElement(doc.getRootElement());
	}

	class JdomElement implements Element{

		private org.jdom.Element jdomelement = null;

		public JdomElement(String name){
			jdomelement = new org.jdom.Element(name);
		}

		public JdomElement(org.jdom.Element element){
			jdomelement = element;
		}

		/**
		 * Gives back the child rather than the receiver, so chained calls go one level down.
		 */
		public Element addContent(Element content) {
			jdomelement.addContent(((JdomElement)content).jdomelement);
			return content;
		}

		/**
		 * JDOM's text addContent returns the element itself, so this wraps the receiver again, not
		 * the new text.
		 */
		public Element addContent(String content) {
			return new JdomElement(jdomelement.addContent(content));
		}

		public String getName() {
			return jdomelement.getName();
		}

		/**
		 * JDOM getText returns only text held directly by this element, not text inside child
		 * elements.
		 */
		public String getTextValue() {
			return jdomelement.getText();
		}

		public List<Element> getChildern() {
			List jdomelementList = jdomelement.getChildren();
			List<Element> elementList = new ArrayList<Element>(jdomelementList.size());
			for (int i = 0; i < jdomelementList.size(); i++) {
				elementList.add(new JdomElement((org.jdom.Element)jdomelementList.get(i)));
			}
			return elementList;
		}

		/**
		 * Builds a fresh wrapper list; changing the list leaves the tree untouched, but the
		 * wrapped elements are live.
		 */
		public List<Element> getChildern(String name) {
			List jdomelementList = jdomelement.getChildren(name);
			List<Element> elementList = new ArrayList<Element>(jdomelementList.size());
			for (int i = 0; i < jdomelementList.size(); i++) {
				elementList.add(new JdomElement((org.jdom.Element)jdomelementList.get(i)));
			}
			return elementList;
		}

		public String getChildTextValue(String name){
			return jdomelement.getChildText(name);
		}

		public Element getSingleChild(String name) {
			org.jdom.Element child = jdomelement.getChild(name);
			return child == null ? null : new JdomElement(child);
		}
		
		/**
		 * The first XPath match must be an element or the cast throws; no match yields null, and
		 * an invalid expression is rethrown as DOMException.
		 */
		public Element searchSingleElement(String xpath) {
			try {
				org.jdom.Element found = (org.jdom.Element) XPath.selectSingleNode(jdomelement, xpath);
				return found == null ? null : new JdomElement(found);
			} catch (JDOMException e) {
				throw new DOMException(e);
			}
		}		

		/**
		 * Every match must be an element for the loop to cast it; an empty match gives an empty
		 * list.
		 */
		public List<Element> searchElement(String xpath) {
			try {
				List newList = new ArrayList();
				List<org.jdom.Element> list = XPath.selectNodes(jdomelement,xpath);
				for(org.jdom.Element jdome:list){
					newList.add(new JdomElement(jdome));
				}
				return newList;
			} catch (JDOMException e) {
				throw new DOMException(e);
			}
		}
	}

	/**
	 * Leaves the stream open for the caller.
	 */
	public void saveToOutputStream(OutputStream os) throws IOException {
		Format format = Format.getPrettyFormat();
		format.setEncoding(encoding);
		XMLOutputter outputter = new XMLOutputter(format);
		outputter.output(doc, os);
	}

	public String getXmlString() throws IOException {
		Format format = Format.getPrettyFormat();
		format.setEncoding(encoding);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLOutputter outputter = new XMLOutputter(format);
		outputter.output(doc, baos);
		String s = baos.toString(encoding);
		baos.close();
		return s;
	}

}
