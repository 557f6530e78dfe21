package com.prisatia.aEZLink;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the web service's replies: elements are found by their plain tag name.
 */
public class XMLParser {

	// Parses the reply; null when it is not XML.
	public Document getDomElement(String xml) {
		// Any parse failure, including a null or malformed reply, returns null, so every caller
		// must check before use.
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	// The text of the first element of that tag below item, "" when there is none.
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		// Matches come from all descendants, not only direct children, and only the first one is
		// read.
		return n.getLength() == 0 ? "" : getElementValue(n.item(0));
	}

	// The text directly inside the node, "" for none.
	public String getElementValue(Node elem) {
		StringBuilder text = new StringBuilder();
		if (elem != null) {
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Text and CDATA pieces are joined in order; text inside nested child elements is
				// left out.
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					text.append(child.getNodeValue());
				}
			}
		}
		return text.toString();
	}
}
