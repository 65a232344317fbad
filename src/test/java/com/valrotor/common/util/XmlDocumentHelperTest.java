/*
 * Parses an XML string with XmlDocumentHelper and reads elements, attributes and texts through
 * XPath, falling back to defaults when something is absent. It then changes one text, saves the
 * dom4j document as UTF-8 and reads the file back, both as a document and as raw text.
 */
package com.valrotor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests XmlDocumentHelper on dom4j documents: parsing a string, reading elements, attributes and
 * texts by XPath, changing a text, saving the document to a file and reading it back.
 *
 * @see com.valrotor.common.util.XmlDocumentHelper
 */
public class XmlDocumentHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parsesSearchesEditsSavesAndReadsBack() throws Exception {
		Document doc = XmlDocumentHelper.parseXmlString(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><item id=\"a\"><name>first</name></item>"
						+ "<item id=\"b\"><name>\u7b2c\u4e8c</name></item></config>");
		// The XPath predicate selects the item by its id attribute.
		Element b = XmlDocumentHelper.getSingleElement(doc, "/config/item[@id='b']");
		assertEquals("\u7b2c\u4e8c", XmlDocumentHelper.getElementText(b, "name", null));
		// A missing child gives the supplied default instead of null.
		assertEquals("dflt", XmlDocumentHelper.getNodeText(b, "missing", "dflt"));
		// getElementAttrabute is spelled as the helper declares it.
		assertEquals("b", XmlDocumentHelper.getElementAttrabute(b, "id", null));
		assertEquals("x", XmlDocumentHelper.getElementAttrabute(b, "none", "x"));
		assertEquals(2, XmlDocumentHelper.getChildElements(doc.getRootElement(), "item").size());
		// A relative XPath from the root returns the first match, which is "first".
		assertEquals("first", XmlDocumentHelper.getSingleElement(doc.getRootElement(), "item/name").getText());
		assertNull(XmlDocumentHelper.getSingleElement(doc, "/config/none"));

		// This changes the text of the name child inside b, in memory.
		XmlDocumentHelper.setElementText(b, "name", "changed");
		File file = new File(folder.getRoot(), "config.xml");
		XmlDocumentHelper.saveDocument(doc, file.getPath(), "UTF-8");

		Document read = XmlDocumentHelper.getDocument(file.getPath());
		assertEquals("changed", XmlDocumentHelper.getSingleElement(read, "//item[@id='b']/name").getText());
		// read returns the file's whole text, so the saved markup itself is checked.
		assertTrue(XmlDocumentHelper.read(file.getPath(), "UTF-8").contains("<name>changed</name>"));
	}
}
