package com.bralalio.core.xml;

import java.util.List;

/**
 * Child lists are returned as fresh copies, so adding to or removing from them never changes the
 * document.
 */
public interface Element{
	/**
	 * Get the Element name;
	 * @return
	 */
	public String getName();
	/**
	 * Add child Element
	 * @param content
	 * @return
	 */
	public Element addContent(Element content);
	/**
	 * Add text value content for Element.
	 * @param content
	 * @return
	 */
	public Element addContent(String content);
	/**
	 * Get text content.
	 * @return
	 */
	public String getTextValue();
	/**
	 * Get Child Element text value by Element name.
	 * @param name
	 * @return
	 */
	public String getChildTextValue(String name);
	/**
	 * Get all the Children Elements.
	 * @return
	 */
	public List<Element> getChildern();
	/**
	 * Get Children Elements by Element name.
	 * @param name
	 * @return
	 */
	public List<Element> getChildern(String name);
	/**
	 * Get Child Element by Element name
	 * @param name
	 * @return
	 */
	public Element getSingleChild(String name);
	/**
	 * Search XPath return single Element
	 * @param xpath
	 * @return
	 */
	public Element searchSingleElement(String xpath);
	/**
	 * Search XPath return more than one Elements.
	 * @param xpath
	 * @return
	 */
	public List<Element> searchElement(String xpath);
}
