package com.bralalio.core.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Elements given to a Document must come from that same implementation's createNewElement or tree,
 * or the cast inside fails.
 */
public interface Document{
	/**
	 * Set the root element for a xml document.
	 * @param rootElement
	 */
	public void setRootElement(Element rootElement);
	/**
	 * Get the root element for a xml document.
	 * @return
	 */
	public Element getRootElement();
	/**
	 * Write out the xml document to a file.
	 * @param location
	 * @throws IOException
	 */
	public void saveToFile(File location) throws IOException;
	/**
	 * Write the xml doc down to outputstream.
	 * @param os
	 * @throws IOException
	 */
	public void saveToOutputStream(OutputStream os) throws IOException;
	/**
	 * Get xml String from the Document;
	 * @return
	 */
	public String getXmlString() throws IOException;
	
	/**
	 * Set the encoding type for Document;
	 * @param encoding
	 */
	public void setEncoding(String encoding);
	
	/**
	 * Create a new Element;
	 * @param elementName
	 * @return
	 */
	public Element createNewElement(String elementName);
}
