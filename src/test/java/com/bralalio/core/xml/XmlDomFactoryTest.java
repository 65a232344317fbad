/*
 * Builds a small catalog document through XmlDomFactory, serialises it, and saves it to a
 * temporary file. It then parses it back from the file and from a byte stream, and runs the same
 * child and XPath checks on both results. A malformed XPath is expected to fail with the package's
 * DOMException.
 */
package com.bralalio.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the XML documents XmlDomFactory makes: building a document, saving it to a file, parsing it
 * back from the file and from a stream, and searching its elements by XPath.
 *
 * @see com.bralalio.core.xml.XmlDomFactory
 */
public class XmlDomFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void buildsSavesParsesAndSearchesADocument() throws Exception {
		Document doc = XmlDomFactory.getInstance().createNewDocument();
		Element root = doc.createNewElement("catalog");
		doc.setRootElement(root);
		// addContent returns the element it added, which lets the calls chain.
		Element book = root.addContent(doc.createNewElement("book"));
		book.addContent(doc.createNewElement("title")).addContent("\u4e66\u540d");
		root.addContent(doc.createNewElement("book")).addContent(doc.createNewElement("title")).addContent("second");
		// The root now has three children: two book elements and one note.
		root.addContent(doc.createNewElement("note")).addContent("n");

		String xml = doc.getXmlString();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		File file = folder.newFile("catalog.xml");
		doc.saveToFile(file);

		// Both parse paths must yield equal trees, since the same assertions run on each.
		for (Document parsed : new Document[] {XmlDomFactory.getInstance().parseAsDocument(file),
				XmlDomFactory.getInstance().parseAsDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")))}) {
			Element r = parsed.getRootElement();
			assertEquals("catalog", r.getName());
			// getChildern, spelled as the API has it, counts every child when no name is given.
			assertEquals(3, r.getChildern().size());
			assertEquals(2, r.getChildern("book").size());
			// getSingleChild returns the first matching child.
			assertEquals("\u4e66\u540d", r.getSingleChild("book").getChildTextValue("title"));
			assertEquals("n", r.getChildTextValue("note"));
			// An absent child gives null rather than an exception.
			assertNull(r.getChildTextValue("none"));
			assertNull(r.getSingleChild("none"));
			// XPath positions start at 1, so book[3] matches nothing and gives null.
			assertNull(r.searchSingleElement("book[3]"));

			assertEquals("second", r.searchSingleElement("book[2]/title").getTextValue());
			// The search starts from the document root and returns titles in document order.
			List<Element> titles = r.searchElement("//title");
			assertEquals(2, titles.size());
			assertEquals("title", titles.get(1).getName());
		}
	}

	@Test(expected = DOMException.class)
	public void aBadXPathIsADOMException() {
		Document doc = XmlDomFactory.getInstance().createNewDocument();
		doc.setRootElement(doc.createNewElement("r"));
		// The malformed expression has to surface as DOMException, not as the XPath engine's own
		// exception type.
		doc.getRootElement().searchElement("//[");
	}
}
