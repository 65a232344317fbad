/*
 * Adapts JDOM to the Document and Element interfaces: the outer class holds one org.jdom.Document
 * plus the encoding for every write, and the inner JdomElement wraps one org.jdom.Element. Trees
 * are built with createNewElement, addContent and setRootElement, and read from getRootElement
 * down by name or XPath, each step returning new wrappers over the same JDOM nodes. All writes use
 * JDOM's pretty format in the current encoding.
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

public class JdomV1_09 implements Document {

	final private static long serialVersionUID = -1782209276311067315L;
	private String encoding = "UTF-8";
	private org.jdom.Document doc = null;

	protected JdomV1_09() {
		doc = new org.jdom.Document();
	}

	protected JdomV1_09(org.jdom.Document doc){
		this.doc = doc;
	}
	public void saveToFile(File out) throws IOException {
		Format format = Format.getPrettyFormat();
		format.setEncoding(encoding);
		XMLOutputter outputter = new XMLOutputter(format);
		// Opening the stream creates or truncates the file; the finally block closes it even when
		// output throws.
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
	 * The argument must be a JdomElement of this class, as made by createNewElement or this
	 * document's element methods; any other Element implementation fails the cast.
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
		 * Returns the added child, not this element, so chained calls continue on the child.
		 */
		public Element addContent(Element content) {
			jdomelement.addContent(((JdomElement)content).jdomelement);
			return content;
		}

		/**
		 * JDOM appends a text node and returns this same element, so the result wraps the
		 * receiver, not the text.
		 */
		public Element addContent(String content) {
			return new JdomElement(jdomelement.addContent(content));
		}

		public String getName() {
			return jdomelement.getName();
		}

		public String getTextValue() {
			return jdomelement.getText();
		}

		/**
		 * Copies JDOM's children into a new list of wrappers, so changing the list leaves the tree
		 * alone, while edits through each wrapper do not.
		 */
		public List<Element> getChildern() {
			List jdomelementList = jdomelement.getChildren();
			List<Element> elementList = new ArrayList<Element>(jdomelementList.size());
			for (int i = 0; i < jdomelementList.size(); i++) {
				elementList.add(new JdomElement((org.jdom.Element)jdomelementList.get(i)));
			}
			return elementList;
		}

		public Element getSingleChild(String name) {
			org.jdom.Element child = jdomelement.getChild(name);
			return child == null ? null : new JdomElement(child);
		}

		/**
		 * Only the first match is used and it must be an element; an attribute or text match fails
		 * the cast, no match gives null, and a bad expression becomes a DOMException.
		 */
		public Element searchSingleElement(String xpath) {
			try {
				org.jdom.Element found = (org.jdom.Element)XPath.selectSingleNode(jdomelement,xpath);
				return found == null ? null : new JdomElement(found);
			} catch (JDOMException e) {
				throw new DOMException(e);
			}
		}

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
	}

	/**
	 * The stream is left open; the caller owns it.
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
		// Decoding with the same encoding used for writing keeps the string consistent with the
		// declared encoding.
		String s = baos.toString(encoding);
		baos.close();
		return s;
	}

}
