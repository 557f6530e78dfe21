/*
 * Holds one VIP level as four strings, each filled by ParseElement from the child tag of the same
 * name under the element it is given.
 */
package com.prisatia.aEZLink;

import org.w3c.dom.Element;

public class VipLevel {
	public String vipKey = "";	
	public String vipName = "";
	public String vipLevel = "";
	public String vipUseFlag = "";
		
		
	public void ParseElement(Element e) {

			// XML parser
			XMLParser parser = new XMLParser();
			
			// Parse out the XML
			vipKey = parser.getValue(e, "vipKey");
			vipName = parser.getValue(e, "vipName");
			vipLevel = parser.getValue(e, "vipLevel");		
			vipUseFlag = parser.getValue(e, "vipUseFlag");		


		}
}
