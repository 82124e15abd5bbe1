/*
 * Parses an XML string into a DOM once, in the constructor, with external entity loading turned
 * off, then finds elements by tag name or by the text of a child element. A parse error is only
 * printed, which leaves m_dom null, so the lookup methods work only after a successful parse.
 */
package alpha.xm;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XML {
	private Document m_dom;

	public XML(String xml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// With external general and parameter entities off, the parser does not pull in
			// outside content named by entity declarations; a parser without these features keeps
			// its defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			// parser does not support these features
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			m_dom = db.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException pce) {
			Utilities.println("ERROR (XML) " + pce.getMessage());
			Utilities.printStackTrace(pce);
		} catch (SAXException se) {
			Utilities.println("ERROR (XML) " + se.getMessage());
			Utilities.printStackTrace(se);
		} catch (IOException ioe) {
			Utilities.println("ERROR (XML) " + ioe.getMessage());
			Utilities.printStackTrace(ioe);
		}
	}
	
	NodeList getElementsByTagName(String name) {
		Element docEle = m_dom.getDocumentElement();
  	return docEle.getElementsByTagName(name);
	}
	
	/**
	 * childName names a child element whose text is compared, trimmed and ignoring case. Every
	 * tagName element must have that child.
	 */
	Element getElementWithSubValue(String tagName, String childName, String value)  {
	  // Searches the whole document, root included, and returns the first match in document order,
	  // or null when none matches.
	  NodeList nl = m_dom.getElementsByTagName(tagName);
	  Element element;
	  for (int i = 0; i < nl.getLength();i++) {
	  	element = (Element) nl.item(i);
	  	String childValue = getTextValue(element, childName);
	  	if (childValue.trim().equalsIgnoreCase(value)) {
	  		return element;
	  	}
	  }
	  return null;
	}
	
	static String getTextValue(Element ele, String tagName) {
		String textVal = null;
	  // getElementsByTagName searches all descendants and not just direct children. The first
	  // match anywhere under ele supplies the text, and that text includes the text of its own
	  // descendants.
	  NodeList nl = ele.getElementsByTagName(tagName);
	  if(nl != null && nl.getLength() > 0) {
	  	Element el = (Element)nl.item(0);
	  	textVal = el.getTextContent();
	  }
	  return textVal;
	}
}
