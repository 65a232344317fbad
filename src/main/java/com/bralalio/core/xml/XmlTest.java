/*
 * Manual check of the XML layer: parses a fixed local file through the factory, then prints the
 * root element's name and each direct child's name with its own text.
 */
package com.bralalio.core.xml;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class XmlTest {
	public static void main(String[] args) throws IOException {
		File file = new File("D:\\WorkingSpace\\SVNROOT\\FSOPPlatfrom10\\datashare\\document\\description.xml");
		Document doc = XmlDomFactory.getInstance().parseAsDocument(file);
		Element rootElement = doc.getRootElement();
		System.out.println(rootElement.getName());
		List<Element> list = rootElement.getChildern();
		for(int i=0;i<list.size();i++){
			Element e = list.get(i);
			System.out.println(e.getName()+" = "+e.getTextValue());
		}
	}
}
