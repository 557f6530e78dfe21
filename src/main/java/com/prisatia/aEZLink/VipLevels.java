/*
 * Turns an XML reply into VipLevel objects. LoadXML first takes the result code and VIP flag from
 * the reply's result element. It then builds levels, both in a list and in a map keyed by vipKey,
 * only when the result is "1" and the flag is "Y".
 */
package com.prisatia.aEZLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VipLevels {

	public List<VipLevel>		levels 		= new ArrayList<VipLevel>();
	public String 				iResult 		= "";
	public String 				bUsesVIP 		= "N";

	/**
	 * A duplicate vipKey keeps only the later level in this map, while the list keeps both.
	 */
	HashMap<String, VipLevel>		levelsByKey = new HashMap<String, VipLevel>();

	/**
	 * Each call appends to the same list and map without clearing them, so loading twice doubles
	 * the entries.
	 */
	public void LoadXML(String XMLresult) {

		// XML parser
		XMLParser parser = new XMLParser();
		
		Document doc = parser.getDomElement(XMLresult);
		
		// retrieval ("parent") element
		NodeList nl = doc.getElementsByTagName("GetSMMemberInfoResult");
		// Each fallback tag name is tried only when the one before it matched nothing.
		if ( nl == null || nl.getLength() == 0 ) {
			nl = doc.getElementsByTagName("GetCorpVIPLevelsResult");
			if ( nl == null || nl.getLength() == 0 ) {
				nl = doc.getElementsByTagName("corpReturnGetCorpVIPLevels");
			}
		}
		
		// If several result elements match, the last one's values overwrite the earlier ones.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);

			iResult = parser.getValue(e, "iResult");			
			bUsesVIP = parser.getValue(e, "bUsesVIP");			
			
		}

		nl = doc.getElementsByTagName("VIPLevel");
		
		// If any of these conditions fails, no levels are added and the collections keep whatever
		// they held before.
		if (nl.getLength() > 0 && iResult.equals("1") && bUsesVIP.equals("Y")) {
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				VipLevel level = new VipLevel();

				level.ParseElement(e);
				
				levels.add(level);
				levelsByKey.put(level.vipKey, level);
				
			}

		}
		
	}

}
