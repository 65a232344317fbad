package com.bralalio.core.xml.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.bralalio.core.xml.Element;

/**
 * Tests the elements of the JDOM 1.0.9 document: looking up a child by name and by XPath.
 *
 * @see com.bralalio.core.xml.impl.JdomV1_09
 */
public class JdomV1_09Test {

	@Test
	public void anAbsentChildOrXPathMatchIsNull() {
		JdomV1_09 doc = new JdomV1_09();
		Element root = doc.createNewElement("catalog");
		doc.setRootElement(root);
		root.addContent(doc.createNewElement("book")).addContent("t");

		assertEquals("t", root.getSingleChild("book").getTextValue());
		assertNull(root.getSingleChild("none"));
		assertEquals("book", root.searchSingleElement("book").getName());
		assertNull(root.searchSingleElement("book[2]"));
	}
}
