/*
 * Builds the text of SOAP 1.2 request envelopes for a remote web service, one static method per
 * service operation, each returning a complete XML document as a String for the caller to send.
 * Every method fills a fixed template with String.format. The same namespace constant goes into
 * the AuthenticationHeader and into the operation element. Credentials and the merchant, region,
 * location and terminal identifiers are read from the RRSetupInfo argument, and most free-text
 * values pass through cdata before being wrapped in CDATA sections. No mutable state is kept, so
 * the methods are independent and may be called in any order.
 */
package com.prisatia.aEZLink;

/**
 * Methods only build strings and perform no I/O. In the methods that take an RRSetupInfo, a null
 * argument fails with a NullPointerException at the first field read, before any text is produced.
 */
public class EZMLGenerate {
	
		private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
		// Namespace used for the AuthenticationHeader and every SOAP method element
		private static final String mUrlXML =  EZConstants.StringConstant.EZ_URL_INXML.value();
		
		// Splits any "]]>" in the value so the whole value stays inside its CDATA section
		private static String cdata(String value) {
			// A null value stays null, and String.format then prints the four letters null inside
			// the CDATA section, so callers that want an empty element must pass an empty string.
			// Each "]]>" is rewritten so that the current section ends after "]]" and a new one
			// begins before ">". For input a]]>b the result is a]]]]><![CDATA[>b, and inside the
			// template <![CDATA[...]]> a parser reads a]] then >b, giving back a]]>b. Text with no
			// "]]>" is returned unchanged.
			return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
		}
		
		/**
		 * Builds a GetMemberBalance request for one member number. After the credentials header it
		 * carries the four merchant routing fields that most methods below share, followed by
		 * sMemberNumber.
		 */
		public static String generateXMLForgetMemberBalance(RRSetupInfo mySetupInfo, String memNumber) {
			// String.format fills the %s slots strictly left to right, so the argument list must
			// mirror the template: namespace, user name, password, namespace again, then the
			// merchant fields and the request values. Adding an element without a matching
			// argument throws MissingFormatArgumentException at run time, while an extra argument
			// is silently ignored. The "%s/" pattern appends a slash to mUrlXML, so a value of X
			// becomes xmlns="X/". sMerchantID is inserted as plain element text without CDATA or
			// cdata, so it must not contain < or &.
			return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
					" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
					"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
					"<soap12:Body> "+
					"<GetMemberBalance   xmlns=\"%s/\"> "+
					"<sMerchantID>%s</sMerchantID> "+
					"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
					"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
					"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
					"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
					"</GetMemberBalance  > "+
					"</soap12:Body> "+
					"</soap12:Envelope>",

					
					mUrlXML, 
					cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
					mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
					
					cdata(memNumber));
		}

		
	/**
	 * Builds a GiftCardBalanceInquiry request. The card number and purchase date are sent as
	 * given, with no check of their format or emptiness.
	 */
	public static String generateXMLForgetCardBalance(RRSetupInfo mySetupInfo, String gcCardNumber, String purchDate) {
		// Spaces inside closing tags such as </GiftCardBalanceInquiry > are allowed by XML and do
		// not change the parsed element name. The spaces written between elements become
		// whitespace text between them.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GiftCardBalanceInquiry  xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sCardNumber><![CDATA[%s]]></sCardNumber> "+
				"<sPurchaseDate><![CDATA[%s]]></sPurchaseDate> "+
				"</GiftCardBalanceInquiry > "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(gcCardNumber), cdata(purchDate));
	}

	
	/**
	 * Builds a GiftCardTransaction request. The parameters come in the order amount, type, but the
	 * template lists sType before sAmount, so the arguments are passed as tranType then daAmount.
	 * Swapping them would put the amount in the type element.
	 */
	public static String generateXMLFordoGiftCardTransaction(RRSetupInfo mySetupInfo, String gcCardNumber, String purchDate, String daAmount, String tranType) {
		// daAmount is a String and is placed into sAmount as text, so any number formatting, such
		// as the decimal separator, is decided by the caller.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GiftCardTransaction xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sGiftCardNumber><![CDATA[%s]]></sGiftCardNumber> "+
				"<sPurchaseDate><![CDATA[%s]]></sPurchaseDate> "+
				"<sType><![CDATA[%s]]></sType> "+
				"<sAmount><![CDATA[%s]]></sAmount> "+
				"</GiftCardTransaction> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(gcCardNumber), cdata(purchDate), cdata(tranType), cdata(daAmount));
	}

	/**
	 * Builds a Pong2 request with an empty operation element and no SOAP header. It carries no
	 * credentials and needs no RRSetupInfo, so it can be built before any merchant setup object
	 * exists.
	 */
	public static String generateXMLFortestConnection() {
		// The template has only one %s, so a single argument is passed. The body is just the
		// namespaced operation element.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				" <soap12:Body> "+
				"<Pong2 xmlns=\"%s/\"> "+
				"</Pong2> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML);
	}

	/**
	 * Builds a GetSettings2 request from a bare user name and password rather than from
	 * RRSetupInfo. The operation element has no merchant routing children.
	 */
	public static String generateXMLForgetSettings2(String merchantU, String merchantP) {
		// Both credentials go through cdata, so a password containing "]]>" still arrives intact
		// inside its CDATA section.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetSettings2  xmlns=\"%s/\"> "+
				"</GetSettings2> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(merchantU), cdata(merchantP), mUrlXML);
	}

	/**
	 * Builds an AddSupMemberNumber request that pairs two numbers. memNumber fills sMemberNumber
	 * and memNumberSup fills sMemberNumberSup, in parameter order.
	 */
	public static String generateXMLForaddSupMemberNumber(RRSetupInfo mySetupInfo, String memNumber, String memNumberSup) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<AddSupMemberNumber   xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"<sMemberNumberSup><![CDATA[%s]]></sMemberNumberSup> "+
				"</AddSupMemberNumber  > "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber), cdata(memNumberSup));
	}

	/**
	 * Builds a VerifyCertificate request for a single certificate number, sent as one CDATA
	 * element after the merchant routing fields.
	 */
	public static String generateXMLForverifyCertificate(RRSetupInfo mySetupInfo, String sCertNumber) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<VerifyCertificate    xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sCertNumber><![CDATA[%s]]></sCertNumber> "+
				"</VerifyCertificate   > "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(sCertNumber));
	}

	/**
	 * Builds a VerifyPromotion request. The template places sPromoCode before sMemberNumber, while
	 * the parameters come in the opposite order, so the arguments are passed as sPromoCode then
	 * sMemberNumber. Keep the two lists aligned when editing either one.
	 */
	public static String generateXMLForverifyPromotion(RRSetupInfo mySetupInfo, String sMemberNumber, String sPromoCode) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<VerifyPromotion    xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sPromoCode><![CDATA[%s]]></sPromoCode> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"</VerifyPromotion   > "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(sPromoCode), cdata(sMemberNumber));
	}

	/**
	 * Builds an SRBalanceInquiry request. The value named memNumber is written into the
	 * sSRCardNumber element; there is no sMemberNumber element in this body.
	 */
	public static String generateXMLForSRBalanceInquiry(RRSetupInfo mySetupInfo, String memNumber) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<SRBalanceInquiry    xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sSRCardNumber><![CDATA[%s]]></sSRCardNumber> "+
				"</SRBalanceInquiry> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber));
	}

	/**
	 * Builds an SRTransaction request. memNumber goes into sSRCardNumber and purchDate into sDate.
	 * The remaining two values follow element order: theType goes into sType, then theAmount into
	 * sAmount.
	 */
	public static String generateXMLForSRTransaction(RRSetupInfo mySetupInfo, String memNumber, String purchDate, String theType, String theAmount) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<SRTransaction     xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sSRCardNumber><![CDATA[%s]]></sSRCardNumber> "+
				"<sDate><![CDATA[%s]]></sDate> "+
				"<sType><![CDATA[%s]]></sType> "+
				"<sAmount><![CDATA[%s]]></sAmount> "+
				"</SRTransaction > "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber), cdata(purchDate), cdata(theType), cdata(theAmount));
	}

	/**
	 * Builds a RedeemBatchCerts request. batchCerts is inserted as it is, with no CDATA and no
	 * escaping, so any markup it holds becomes child content of sCertNumbers. It must be
	 * well-formed XML text, or the whole envelope will fail to parse.
	 */
	public static String generateXMLForRedeemBatchCerts(RRSetupInfo mySetupInfo, String batchCerts) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<RedeemBatchCerts  xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sCertNumbers>%s</sCertNumbers> "+
				"</RedeemBatchCerts> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				batchCerts);
	}

	/**
	 * Builds a RedeemBatchTrackingCodes request. As with batchCerts above, batchTrackingCodes is
	 * placed raw inside oTrackingCodeRed, so the caller supplies the inner markup and must make
	 * sure it is well-formed and escaped.
	 */
	public static String generateXMLForRedeemBatchTrackingCodes(RRSetupInfo mySetupInfo, String batchTrackingCodes) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<RedeemBatchTrackingCodes   xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<oTrackingCodeRed>%s</oTrackingCodeRed> "+
				"</RedeemBatchTrackingCodes > "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				batchTrackingCodes);
	}

	/**
	 * Builds an AddTransaction request, which mixes raw and CDATA values. The member number,
	 * purchase date, employee ID and both email values go through cdata into CDATA sections.
	 * theMyTransactions, thePromos and theCerts are inserted raw as XML fragments into sPurchases,
	 * sPromotions and sCertificates.
	 */
	public static String generateXMLForAddTransaction(RRSetupInfo mySetupInfo, String theMemberNumber, String thePurchaseDate, String theEmployee, String theMyTransactions, String thePromos, String theCerts, String emailOut, String emailAdd) {
		// The fragment slots are written as "> %s  <", so one leading space and two trailing
		// spaces surround each inserted fragment as element text. A null fragment is printed as
		// the text null inside its element instead of leaving the element empty.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<AddTransaction   xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"<dtPurchaseDate><![CDATA[%s]]></dtPurchaseDate> "+
				"<sEmployeeID><![CDATA[%s]]></sEmployeeID> "+
				"<sPurchases> %s  </sPurchases> "+
				"<sPromotions> %s  </sPromotions> "+
				"<sCertificates> %s  </sCertificates> "+
				"<sEmailOut><![CDATA[%s]]></sEmailOut> "+
				"<sEmailAdd><![CDATA[%s]]></sEmailAdd> "+
				"</AddTransaction> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				
				cdata(theMemberNumber), cdata(thePurchaseDate), cdata(theEmployee), theMyTransactions, thePromos, theCerts, cdata(emailOut), cdata(emailAdd));
	}

	/**
	 * Builds a GetMT request keyed by member number. The body has the same shape as
	 * GetMemberBalance and differs only in the operation element name.
	 */
	public static String generateXMLForGetMT(RRSetupInfo mySetupInfo, String memNumber) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetMT xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"</GetMT> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber));
	}
	
	/**
	 * Builds a GetMTD request. It is identical to GetMT except for the operation element name.
	 */
	public static String generateXMLForGetMTD(RRSetupInfo mySetupInfo, String memNumber) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetMTD xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"</GetMTD> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber));
	}

	/**
	 * Builds a GetMemberInfoSearch request from five search values. The template order is last
	 * name, phone, email, first name, member number, which differs from the parameter order. The
	 * argument list therefore reorders them as searchLName, searchPhone, searchEmail, searchFName,
	 * searchMemberNumber.
	 */
	public static String generateXMLForGetMemberInfoSearch(RRSetupInfo mySetupInfo, String searchLName, String searchFName,
			String searchPhone, String searchEmail, String searchMemberNumber) {
		// Every search value is always emitted as an element. Passing null yields the text null
		// rather than an empty element, so pass an empty string for criteria that should be blank.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetMemberInfoSearch  xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sLastNameSearch><![CDATA[%s]]></sLastNameSearch> "+
				"<sPhoneSearch><![CDATA[%s]]></sPhoneSearch> "+
				"<sEmailSearch><![CDATA[%s]]></sEmailSearch> "+
				"<sFNameSearch><![CDATA[%s]]></sFNameSearch> "+
				"<sMemNum><![CDATA[%s]]></sMemNum> "+
				"</GetMemberInfoSearch> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(searchLName), cdata(searchPhone), cdata(searchEmail), cdata(searchFName), cdata(searchMemberNumber));
	}

	/**
	 * Builds a POSTMem request carrying a full member record. Unlike the methods above,
	 * sMerchantID is wrapped in CDATA and passed through cdata here, so < or & in it is carried as
	 * text.
	 */
	public static String generateXMLForPOSTMem(RRSetupInfo mySetupInfo, String sMemNumD, String sFName, String sLName,
			String sAddr1, String sAddr2, String sCity, String sState, String sZip, String sCountry, String sEmail,
			String sEmailOpt, String sBDay, String sADay, String sMPhone1, String sMPhone2, String sMPhone3,
			String sMPhoneOPT, String sHPhone1, String sHPhone2, String sHPhone3, String VIPSelected, String VIPKey) {
		// The twenty-two member values after the routing fields map one to one, in parameter
		// order, onto the elements sMemNumD through vipK, with VIPSelected feeding vipChoose and
		// VIPKey feeding vipK. sMPhone1 to sMPhone3 and sHPhone1 to sHPhone3 are sent as separate
		// elements; no joining is done here.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<POSTMem    xmlns=\"%s/\"> "+
				"<sMerchantID><![CDATA[%s]]></sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemNumD><![CDATA[%s]]></sMemNumD> "+
				"<sFName><![CDATA[%s]]></sFName> "+
				"<sLName><![CDATA[%s]]></sLName> "+
				"<sAddr1><![CDATA[%s]]></sAddr1> "+
				"<sAddr2><![CDATA[%s]]></sAddr2> "+
				"<sCity><![CDATA[%s]]></sCity> "+
				"<sState><![CDATA[%s]]></sState> "+
				"<sZip><![CDATA[%s]]></sZip> "+
				"<sCountry><![CDATA[%s]]></sCountry> "+
				"<sEmail><![CDATA[%s]]></sEmail> "+
				"<sEmailOpt><![CDATA[%s]]></sEmailOpt> "+
				"<sBDay><![CDATA[%s]]></sBDay> "+
				"<sADay><![CDATA[%s]]></sADay> "+
				"<sMPhone1><![CDATA[%s]]></sMPhone1> "+
				"<sMPhone2><![CDATA[%s]]></sMPhone2> "+
				"<sMPhone3><![CDATA[%s]]></sMPhone3> "+
				"<sMPhoneOPT><![CDATA[%s]]></sMPhoneOPT> "+
				"<sHPhone1><![CDATA[%s]]></sHPhone1> "+
				"<sHPhone2><![CDATA[%s]]></sHPhone2> "+
				"<sHPhone3><![CDATA[%s]]></sHPhone3> "+
				"<vipChoose><![CDATA[%s]]></vipChoose> "+
				"<vipK><![CDATA[%s]]></vipK> "+
				"</POSTMem> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				cdata(mySetupInfo.merchantID), cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(sMemNumD), cdata(sFName), cdata(sLName), cdata(sAddr1), cdata(sAddr2), cdata(sCity), cdata(sState), cdata(sZip), cdata(sCountry), cdata(sEmail), cdata(sEmailOpt), cdata(sBDay), cdata(sADay), cdata(sMPhone1), cdata(sMPhone2), cdata(sMPhone3), cdata(sMPhoneOPT), cdata(sHPhone1), cdata(sHPhone2), cdata(sHPhone3), cdata(VIPSelected), cdata(VIPKey));
	}
	/**
	 * Builds a PUTMem request for a member number. Compared with POSTMem, it sends single sPhone
	 * and sMobile values instead of three-part numbers and has no email opt element. sMerchantID
	 * is again wrapped in CDATA.
	 */
	public static String generateXMLForPUTMem(RRSetupInfo mySetupInfo, String sMemberNumber, String sFName, String sLName,
			String sAddr1, String sAddr2, String sCity, String sState, String sZip, String sCountry, String sEmail,
			String sBDay, String sADay, String sPhone, String sMobile, String vipUse, String vipNewKey) {
		// The sixteen values after the routing fields follow parameter order exactly, from
		// sMemberNumber through vipNewKey.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<PUTMem xmlns=\"%s/\"> "+
				"<sMerchantID><![CDATA[%s]]></sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"<sFName><![CDATA[%s]]></sFName> "+
				"<sLName><![CDATA[%s]]></sLName> "+
				"<sAddr1><![CDATA[%s]]></sAddr1> "+
				"<sAddr2><![CDATA[%s]]></sAddr2> "+
				"<sCity><![CDATA[%s]]></sCity> "+
				"<sState><![CDATA[%s]]></sState> "+
				"<sZip><![CDATA[%s]]></sZip> "+
				"<sCountry><![CDATA[%s]]></sCountry> "+
				"<sEmail><![CDATA[%s]]></sEmail> "+
				"<sBDay><![CDATA[%s]]></sBDay> "+
				"<sADay><![CDATA[%s]]></sADay> "+
				"<sPhone><![CDATA[%s]]></sPhone> "+
				"<sMobile><![CDATA[%s]]></sMobile> "+
				"<vipUse><![CDATA[%s]]></vipUse> "+
				"<vipNewKey><![CDATA[%s]]></vipNewKey> "+
				"</PUTMem> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				cdata(mySetupInfo.merchantID), cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(sMemberNumber), cdata(sFName), cdata(sLName), cdata(sAddr1), cdata(sAddr2), cdata(sCity), cdata(sState), cdata(sZip), cdata(sCountry), cdata(sEmail), cdata(sBDay), cdata(sADay), cdata(sPhone), cdata(sMobile), cdata(vipUse), cdata(vipNewKey));
	}

	/**
	 * Builds an AddADTLMem request tied to sMemberNumber. The eleven values follow parameter
	 * order, and all of them are wrapped in CDATA, including sMerchantID.
	 */
	public static String generateXMLForAddADTLMem(RRSetupInfo mySetupInfo, String sMemberNumber, String sFName,
			String sLName, String sMIName, String sEmail, String sEmailOpt,
			String sBDay, String sCardCheck, String sMobile1, String sMobile2, String sMobileSMSOPT) {
		// sMobile1 and sMobile2 are sent as separate elements next to the sMobileSMSOPT flag. No
		// joining or validation of the number happens here.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<AddADTLMem xmlns=\"%s/\"> "+
				"<sMerchantID><![CDATA[%s]]></sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"<sFName><![CDATA[%s]]></sFName> "+
				"<sLName><![CDATA[%s]]></sLName> "+
				"<sMIName><![CDATA[%s]]></sMIName> "+
				"<sEmail><![CDATA[%s]]></sEmail> "+
				"<sEmailOpt><![CDATA[%s]]></sEmailOpt> "+
				"<sBDay><![CDATA[%s]]></sBDay> "+
				"<sCardCheck><![CDATA[%s]]></sCardCheck> "+
				"<sMobile1><![CDATA[%s]]></sMobile1> "+
				"<sMobile2><![CDATA[%s]]></sMobile2> "+
				"<sMobileSMSOPT><![CDATA[%s]]></sMobileSMSOPT> "+
				"</AddADTLMem> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				cdata(mySetupInfo.merchantID), cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(sMemberNumber), cdata(sFName), cdata(sLName), cdata(sMIName), cdata(sEmail), cdata(sEmailOpt), cdata(sBDay), cdata(sCardCheck), cdata(sMobile1), cdata(sMobile2), cdata(sMobileSMSOPT));
	}

	/**
	 * Builds an UpdateADTLMem request. It takes the same values as AddADTLMem plus sADTL, which is
	 * the last parameter but the second element after sMemberNumber, so the argument list moves
	 * cdata(sADTL) up to match.
	 */
	public static String generateXMLForUpdateADTLMem(RRSetupInfo mySetupInfo, String sMemberNumber, String sFName,
			String sLName, String sMIName, String sEmail, String sEmailOpt,
			String sBDay, String sCardCheck, String sMobile1, String sMobile2, String sMobileSMSOPT, String sADTL) {
		// Apart from that one move, the order of the other eleven values matches the parameter
		// list.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<UpdateADTLMem xmlns=\"%s/\"> "+
				"<sMerchantID><![CDATA[%s]]></sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"<sADTL><![CDATA[%s]]></sADTL> "+
				"<sFName><![CDATA[%s]]></sFName> "+
				"<sLName><![CDATA[%s]]></sLName> "+
				"<sMIName><![CDATA[%s]]></sMIName> "+
				"<sEmail><![CDATA[%s]]></sEmail> "+
				"<sEmailOpt><![CDATA[%s]]></sEmailOpt> "+
				"<sBDay><![CDATA[%s]]></sBDay> "+
				"<sCardCheck><![CDATA[%s]]></sCardCheck> "+
				"<sMobile1><![CDATA[%s]]></sMobile1> "+
				"<sMobile2><![CDATA[%s]]></sMobile2> "+
				"<sMobileSMSOPT><![CDATA[%s]]></sMobileSMSOPT> "+
				"</UpdateADTLMem> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",

				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				cdata(mySetupInfo.merchantID), cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(sMemberNumber), cdata(sADTL), cdata(sFName), cdata(sLName), cdata(sMIName), cdata(sEmail), cdata(sEmailOpt), cdata(sBDay), cdata(sCardCheck), cdata(sMobile1), cdata(sMobile2), cdata(sMobileSMSOPT));
	}

	/**
	 * Builds a GetSpendBankedOffers request keyed by member number. As in the earlier read-only
	 * requests, the merchant ID is sent as plain text.
	 */
	public static String generateXMLForGetSpendBankedOffers(RRSetupInfo mySetupInfo, String memNumber) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetSpendBankedOffers xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"</GetSpendBankedOffers> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",
				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber));
		
	}

	/**
	 * Builds a POSTSpendBankedRed request naming a member number and one bank key. Both are
	 * wrapped in CDATA, in parameter order.
	 */
	public static String generateXMLForPOSTSpendBankedRed(RRSetupInfo mySetupInfo, String memNumber, String sBankKey) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<POSTSpendBankedRed xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"<sBankKey><![CDATA[%s]]></sBankKey> "+
				"</POSTSpendBankedRed> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",
				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber), cdata(sBankKey));
		
	}

	/**
	 * Builds a GetADTLMembers request for a member number. Its body has the same shape as GetMT
	 * and GetSpendBankedOffers, with only the operation name differing.
	 */
	public static String generateXMLForGetADTLMembers(RRSetupInfo mySetupInfo, String memNumber) {
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetADTLMembers xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"<sMemberNumber><![CDATA[%s]]></sMemberNumber> "+
				"</GetADTLMembers> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",
				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID),
				cdata(memNumber));
	}
	
	/**
	 * Builds a GetCorpVIPLevels request that names no member. After the credentials header it
	 * carries only the four merchant routing fields, so its output depends only on mySetupInfo.
	 */
	public static String generateXMLForGetCorpVIPLevels(RRSetupInfo mySetupInfo) {
		// Eight values fill the eight %s slots: namespace, user name, password, namespace, then
		// merchant ID, region, location and terminal.
		return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
				" <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"+
				"<soap12:Header><AuthenticationHeader xmlns=\"%s/\"><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password></AuthenticationHeader></soap12:Header> "+
				"<soap12:Body> "+
				"<GetCorpVIPLevels  xmlns=\"%s/\"> "+
				"<sMerchantID>%s</sMerchantID> "+
				"<sMerchantRegionID><![CDATA[%s]]></sMerchantRegionID> "+
				"<sMerchantLocationID><![CDATA[%s]]></sMerchantLocationID> "+
				"<sTerminalID><![CDATA[%s]]></sTerminalID> "+
				"</GetCorpVIPLevels> "+
				"</soap12:Body> "+
				"</soap12:Envelope>",
				
				mUrlXML, 
				cdata(mySetupInfo.merchantU), cdata(mySetupInfo.merchantP), mUrlXML,
				mySetupInfo.merchantID, cdata(mySetupInfo.merchantRegionID), cdata(mySetupInfo.merchantLocationID), cdata(mySetupInfo.merchantTermID));
	}
	
	
	
}
