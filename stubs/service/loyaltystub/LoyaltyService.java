package loyaltystub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the loyalty web service, which can't be had here: an HTTP server on a loopback
 * port that takes the app's SOAP requests, keeps merchants, cards and members in memory (seeded
 * from a data file such as stubs/loyalty-data.txt) and answers each operation from that state.
 * Run alone: java loyaltystub.LoyaltyService PORT DATAFILE
 */
public class LoyaltyService {

	/** type -> key -> fields, e.g. merchant -> ezdemo -> {password=..., corpID=...}. */
	final Map<String, Map<String, Map<String, String>>> data = new LinkedHashMap<>();
	private final Path dataFile;
	private int transactions;
	private HttpServer server;

	public LoyaltyService(Path dataFile) throws IOException {
		this.dataFile = dataFile;
		reset();
	}

	public static void main(String[] args) throws IOException {
		LoyaltyService service = new LoyaltyService(Paths.get(args[1]));
		service.start(Integer.parseInt(args[0]));
		System.out.println("Loyalty stand-in listening on " + service.url());
	}

	/** Reloads the state from the data file, dropping every change. */
	public synchronized void reset() throws IOException {
		data.clear();
		transactions = 0;
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Map<String, String> fields = new LinkedHashMap<>();
			for (int i = 2; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			table(parts[0]).put(parts[1], fields);
		}
	}

	/** Starts listening on 127.0.0.1 (port 0 picks a free one). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] reply;
			try (InputStream in = exchange.getRequestBody()) {
				reply = answer(in.readAllBytes()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/service.asmx";
	}

	/** The records of one type, e.g. table("member").get("1001").get("points"). */
	public Map<String, Map<String, String>> table(String type) {
		return data.computeIfAbsent(type, t -> new LinkedHashMap<>());
	}

	/** Answers one SOAP request. */
	synchronized String answer(byte[] request) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
			Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
			Element op = firstElement(body, null);
			String name = op.getLocalName();
			if (name.equals("Pong2")) return envelope("<Pong2Response><Pong2Result>SUCCESS</Pong2Result></Pong2Response>");
			Map<String, String> merchant = table("merchant").get(text(doc.getDocumentElement(), "Username"));
			if (merchant == null || !merchant.get("password").equals(text(doc.getDocumentElement(), "Password"))) {
				return result(name, "sResponse", "Invalid username or password");
			}
			switch (name) {
				case "GetSettings2":
					return getSettings(merchant);
				case "GiftCardBalanceInquiry":
					return giftCardBalance(text(op, "sCardNumber"));
				case "GiftCardTransaction":
					return giftCardTransaction(text(op, "sGiftCardNumber"), text(op, "sType"), text(op, "sAmount"));
				case "GetMemberBalance":
					return memberBalance(text(op, "sMemberNumber"));
				case "GetMemberInfoSearch":
					return memberSearch(op);
				case "POSTMem":
					return addMember(op, merchant);
				case "PUTMem":
					return updateMember(op);
				case "GetMTD":
					return memberDetails(text(op, "sMemberNumber"));
				case "GetCorpVIPLevels":
					return reply("GetCorpVIPLevels", vipLevels());
				case "GetADTLMembers":
					return additionalMembers(text(op, "sMemberNumber"));
				case "AddADTLMem":
				case "UpdateADTLMem":
					return saveAdditionalMember(name, op);
				case "AddSupMemberNumber":
					return addSupplementalNumber(text(op, "sMemberNumber"), text(op, "sMemberNumberSup"));
				case "GetSpendBankedOffers":
					return bankedOffers(text(op, "sMemberNumber"));
				case "POSTSpendBankedRed":
					return redeemBankedOffer(text(op, "sMemberNumber"), text(op, "sBankKey"));
				case "GetMT":
					return memberForTransaction(text(op, "sMemberNumber"));
				case "AddTransaction":
					return addTransaction(op);
				case "VerifyCertificate":
					return verifyCertificate(text(op, "sCertNumber"));
				case "VerifyPromotion":
					return verifyPromotion(text(op, "sPromoCode"), text(op, "sMemberNumber"));
				case "SRBalanceInquiry":
				case "SRTransaction":
					return storedRewards(name, op);
				case "RedeemBatchCerts":
					return redeemCertificates(op);
				case "RedeemBatchTrackingCodes":
					return redeemTrackingCodes(op);
				default:
					return result(name, "sResponse", "Unknown operation " + name);
			}
		} catch (Exception e) {
			return envelope("<soap:Fault><soap:Reason>" + esc(String.valueOf(e)) + "</soap:Reason></soap:Fault>");
		}
	}

	private String getSettings(Map<String, String> merchant) {
		StringBuilder out = new StringBuilder(tag("sResponse", "SUCCESS"));
		for (String field : new String[] {"corpID", "regionID", "locID", "tTID", "lAlias", "oeAllowed", "oeUsePhoneNumber",
				"AllowLoyalty", "AllowGiftCard", "AllowStoredRewards", "AllowProductCode", "AllowMultipleItems", "AllowLoyalAdditionalMember"}) {
			out.append(tag(field, merchant.get(field)));
		}
		out.append(tag("wl_iswhitelabel", "N")).append(tag("wl_image", "")).append(tag("wl_supportemail", ""))
				.append(tag("wl_supportphone", "")).append(tag("wl_website", ""));
		return reply("GetSettings2", out.toString());
	}

	// ---- gift cards: number -> active Y/N, balance

	private String giftCardBalance(String number) {
		Map<String, String> card = table("giftcard").get(number);
		String refused = card == null ? "Gift card not found" : card.get("active").equals("Y") ? null : "Gift card is not active";
		return reply("GiftCardBalanceInquiry", tag("sResponse", refused == null ? "SUCCESS" : refused)
				+ tag("GiftCardNumber", number) + tag("sCurrentBalance", refused == null ? card.get("balance") : "0.00"));
	}

	/** sType 01 activate, 02 sale, 03 recharge, 04 return. */
	private String giftCardTransaction(String number, String type, String amountText) {
		Map<String, String> card = table("giftcard").get(number);
		BigDecimal amount = money(amountText);
		String refused = null;
		if (amount == null || amount.signum() <= 0) refused = "Invalid amount";
		else if (type.equals("01")) {
			if (card != null && card.get("active").equals("Y")) refused = "Gift card is already active";
		} else if (!type.matches("0[234]")) refused = "Invalid transaction type";
		else if (card == null) refused = "Gift card not found";
		else if (!card.get("active").equals("Y")) refused = "Gift card is not active";
		if (refused != null) return result("GiftCardTransaction", "sResponse", refused);

		if (card == null) table("giftcard").put(number, card = new LinkedHashMap<>());
		BigDecimal previous = type.equals("01") ? BigDecimal.ZERO : new BigDecimal(card.get("balance"));
		BigDecimal used = type.equals("02") ? amount.min(previous) : amount;
		BigDecimal current = type.equals("02") ? previous.subtract(used) : previous.add(amount);
		card.put("active", "Y");
		card.put("balance", amount(current));
		int transaction = ++transactions;
		return reply("GiftCardTransaction", tag("sResponse", "SUCCESS") + tag("GiftCardNumber", number)
				+ tag("AuthorizationCode", "A" + (100000 + transaction)) + tag("TransactionNumber", String.valueOf(transaction))
				+ tag("sPreviousBalance", amount(previous)) + tag("sCurrentBalance", amount(current))
				+ tag("sTranSubmitAmount", amount(amount)) + tag("sTranAmountUsed", amount(used))
				+ tag("sBalanceDue", amount(amount.subtract(used))) + tag("sRInfo1", "") + tag("sRInfo2", "") + tag("sRInfo3", ""));
	}

	/** A typed amount such as "12.50" or "$1,234.56"; null when it is not one. */
	static BigDecimal money(String text) {
		try {
			return new BigDecimal(text.replace("$", "").replace(",", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String amount(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ---- members: number -> names, contact fields, dates, VIP key, points, visits; supplemental
	// numbers (supnumber -> member), additional members (adtl), banked offers (offer)

	/** The member that a number, or a supplemental number linked to one, names; null when none. */
	Map<String, String> member(String number) {
		Map<String, String> member = table("member").get(number);
		if (member == null && table("supnumber").containsKey(number)) member = table("member").get(table("supnumber").get(number).get("member"));
		return member;
	}

	/** The member's own number. */
	String numberOf(Map<String, String> member) {
		for (Map.Entry<String, Map<String, String>> entry : table("member").entrySet()) {
			if (entry.getValue() == member) return entry.getKey();
		}
		return "";
	}

	boolean numberInUse(String number) {
		return table("member").containsKey(number) || table("supnumber").containsKey(number);
	}

	private String memberBalance(String number) {
		Map<String, String> member = member(number);
		if (member == null) return result("GetMemberBalance", "sResponse", "Member not found");
		return reply("GetMemberBalance", tag("sResponse", "SUCCESS") + tag("sMemberNumber", numberOf(member))
				+ tag("sCurrentBalanceInfo", "Points") + tag("sCurrentBalance", member.get("points"))
				+ tag("sRInfo1", "") + tag("sRInfo2", "") + tag("sRInfo3", ""));
	}

	private String memberSearch(Element op) {
		String last = text(op, "sLastNameSearch").toLowerCase(), first = text(op, "sFNameSearch").toLowerCase();
		String phone = digits(text(op, "sPhoneSearch")), email = text(op, "sEmailSearch").toLowerCase(), number = text(op, "sMemNum");
		if ((last + first + phone + email + number).isEmpty()) return result("GetMemberInfoSearch", "sResponse", "Please enter what to search for");
		StringBuilder found = new StringBuilder();
		int count = 0;
		for (Map.Entry<String, Map<String, String>> entry : table("member").entrySet()) {
			Map<String, String> m = entry.getValue();
			if (!m.get("lName").toLowerCase().startsWith(last) || !m.get("fName").toLowerCase().startsWith(first)
					|| !(phone.isEmpty() || phone.equals(m.get("hPhone")) || phone.equals(m.get("mPhone")))
					|| !(email.isEmpty() || email.equals(m.get("email").toLowerCase()))
					|| !(number.isEmpty() || member(number) == m)) continue;
			count++;
			found.append("<ReturnMemberSearchResult>").append(tag("sMemberNumberDisplay", entry.getKey())).append(tag("sMemberNumberUse", entry.getKey()))
					.append(tag("sFirstName", m.get("fName"))).append(tag("sLastName", m.get("lName"))).append(tag("Address1", m.get("addr1")))
					.append(tag("Address2", m.get("addr2"))).append(tag("City", m.get("city"))).append(tag("State", m.get("state")))
					.append(tag("Zip", m.get("zip"))).append(tag("Email", m.get("email"))).append("</ReturnMemberSearchResult>");
		}
		String response = count == 0 ? "No matches found" : count > 25 ? "Too many results found" : "SUCCESS";
		return reply("GetMemberInfoSearch", tag("sResponse", response) + tag("FoundCount", String.valueOf(count))
				+ (response.equals("SUCCESS") ? found : ""));
	}

	/** A date as the screens send it, MM/dd/yyyy, or blank. */
	static boolean validDate(String date) {
		if (date.isEmpty()) return true;
		try {
			LocalDate.parse(date, DATE);
			return true;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	static String digits(String text) {
		return text.replaceAll("[^0-9]", "");
	}

	/** POSTMem: returnResponse 1 added, 2 with returnResponseExtended 1 number in use, 11/12 bad birthday/anniversary. */
	private String addMember(Element op, Map<String, String> merchant) {
		String number = text(op, "sMemNumD");
		String phone = text(op, "sHPhone1") + text(op, "sHPhone2") + text(op, "sHPhone3");
		if (number.isEmpty() && merchant.get("oeUsePhoneNumber").equals("Y")) number = phone;
		String code = number.isEmpty() || numberInUse(number) ? "2" : !validDate(text(op, "sBDay")) ? "11" : !validDate(text(op, "sADay")) ? "12" : "1";
		if (!code.equals("1")) return reply("POSTMem", tag("returnResponse", code) + tag("returnResponseExtended", code.equals("2") ? "1" : "0"));
		Map<String, String> m = new LinkedHashMap<>();
		for (String[] field : MEMBER_FIELDS) m.put(field[0], text(op, field[1]));
		m.put("emailOpt", text(op, "sEmailOpt"));
		m.put("hPhone", phone);
		m.put("mPhone", text(op, "sMPhone1") + text(op, "sMPhone2") + text(op, "sMPhone3"));
		m.put("mPhoneOpt", text(op, "sMPhoneOPT"));
		m.put("vipKey", text(op, "vipChoose").equals("Y") ? text(op, "vipK") : "0");
		m.put("points", "0.00");
		m.put("visits", "0");
		m.put("lastVisit", "");
		m.put("status", "A");
		m.put("srBalance", "0.00");
		table("member").put(number, m);
		return reply("POSTMem", tag("returnResponse", "1") + tag("returnResponseExtended", "0") + tag("memNumber", number) + tag("memNumberD", number));
	}

	/** Member fields that POSTMem and PUTMem both send, as {field, request element}. */
	private static final String[][] MEMBER_FIELDS = {{"fName", "sFName"}, {"lName", "sLName"}, {"addr1", "sAddr1"}, {"addr2", "sAddr2"},
			{"city", "sCity"}, {"state", "sState"}, {"zip", "sZip"}, {"country", "sCountry"}, {"email", "sEmail"}, {"bDay", "sBDay"}, {"aDay", "sADay"}};

	/** PUTMem: the same codes as POSTMem; an unknown member is 2. */
	private String updateMember(Element op) {
		Map<String, String> m = member(text(op, "sMemberNumber"));
		String code = m == null ? "2" : !validDate(text(op, "sBDay")) ? "11" : !validDate(text(op, "sADay")) ? "12" : "1";
		if (code.equals("1")) {
			for (String[] field : MEMBER_FIELDS) m.put(field[0], text(op, field[1]));
			m.put("hPhone", digits(text(op, "sPhone")));
			m.put("mPhone", digits(text(op, "sMobile")));
			if (text(op, "vipUse").equals("Y")) m.put("vipKey", text(op, "vipNewKey"));
		}
		return reply("PUTMem", tag("returnResponse", code) + tag("returnResponseExtended", "0") + tag("memNumberD", m == null ? "" : numberOf(m)));
	}

	private String vipLevels() {
		StringBuilder out = new StringBuilder(tag("iResult", "1") + tag("bUsesVIP", table("vip").isEmpty() ? "N" : "Y"));
		for (Map.Entry<String, Map<String, String>> vip : table("vip").entrySet()) {
			out.append("<VIPLevel>").append(tag("vipKey", vip.getKey())).append(tag("vipName", vip.getValue().get("name")))
					.append(tag("vipLevel", vip.getValue().get("level"))).append(tag("vipUseFlag", vip.getValue().get("useFlag"))).append("</VIPLevel>");
		}
		return out.toString();
	}

	String vipName(Map<String, String> member) {
		Map<String, String> vip = table("vip").get(member.get("vipKey"));
		return vip == null ? "" : vip.get("name");
	}

	private String memberDetails(String number) {
		Map<String, String> m = member(number);
		if (m == null) return result("GetMTD", "sResponse", "Member not found");
		String home = m.get("hPhone"), mobile = m.get("mPhone");
		String country = m.get("country").equals("CAN") ? "CANADA" : m.get("country").equals("OTH") ? "OTHER" : "USA";
		return reply("GetMTD", tag("sResponse", "SUCCESS") + tag("sMemberNumber", numberOf(m)) + tag("sFirstName", m.get("fName"))
				+ tag("sLastName", m.get("lName")) + tag("sAddress1", m.get("addr1")) + tag("sAddress2", m.get("addr2"))
				+ tag("sCity", m.get("city")) + tag("sState", m.get("state")) + tag("sZIPPostalCode", m.get("zip"))
				+ tag("VIPLevelName", vipName(m)) + tag("sCountry", country)
				+ tag("sHomePhoneAreaCode", home.length() == 10 ? home.substring(0, 3) : "") + tag("sHomePhoneNumber", home.length() == 10 ? home.substring(3) : home)
				+ tag("sMobilePhoneAreaCode", mobile.length() == 10 ? mobile.substring(0, 3) : "") + tag("sMobilePhoneNumber", mobile.length() == 10 ? mobile.substring(3) : mobile)
				+ tag("sEmail", m.get("email")) + tag("sBirthday", m.get("bDay")) + tag("sAnniversary", m.get("aDay"))
				+ "<corpReturnGetCorpVIPLevels>" + vipLevels() + "</corpReturnGetCorpVIPLevels>");
	}

	private static final String[] ADDITIONAL_FIELDS = {"firstName", "lastName", "miName", "birthDate", "eMail", "emailOPT", "mobilePhone1", "mobilePhone2", "mobilePhoneOPT"};

	private String additionalMembers(String number) {
		Map<String, String> m = member(number);
		if (m == null) return reply("GetADTLMembers", tag("iResult", "0") + tag("sResponse", "Member not found"));
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> entry : table("adtl").entrySet()) {
			if (!entry.getValue().get("member").equals(numberOf(m))) continue;
			out.append("<AdditionalMembers>").append(tag("addlKey", entry.getKey()));
			for (String field : ADDITIONAL_FIELDS) out.append(tag(field, entry.getValue().get(field)));
			out.append("</AdditionalMembers>");
		}
		return reply("GetADTLMembers", tag("iResult", out.length() == 0 ? "0" : "1") + tag("sResponse", "") + out);
	}

	/** AddADTLMem and UpdateADTLMem: returnResponse 1 saved, 2 unknown member or additional member, 11 bad birthday, 13 over five. */
	private String saveAdditionalMember(String op, Element request) {
		Map<String, String> m = member(text(request, "sMemberNumber"));
		boolean adding = op.equals("AddADTLMem");
		Map<String, String> additional = adding ? new LinkedHashMap<>() : table("adtl").get(text(request, "sADTL"));
		long count = m == null ? 0 : table("adtl").values().stream().filter(a -> a.get("member").equals(numberOf(m))).count();
		String code = m == null || additional == null || (!adding && !additional.get("member").equals(numberOf(m))) ? "2"
				: !validDate(text(request, "sBDay")) ? "11" : adding && count >= 5 ? "13" : "1";
		if (code.equals("1")) {
			String[] from = {"sFName", "sLName", "sMIName", "sBDay", "sEmail", "sEmailOpt", "sMobile1", "sMobile2", "sMobileSMSOPT"};
			additional.put("member", numberOf(m));
			for (int i = 0; i < from.length; i++) additional.put(ADDITIONAL_FIELDS[i], text(request, from[i]));
			if (adding) table("adtl").put(String.valueOf(nextKey("adtl")), additional);
		}
		return result(op, "returnResponse", code);
	}

	int nextKey(String type) {
		int key = 1;
		for (String existing : table(type).keySet()) key = Math.max(key, Integer.parseInt(existing) + 1);
		return key;
	}

	private String addSupplementalNumber(String number, String supplemental) {
		String answer = member(number) == null ? "Member number not found"
				: supplemental.isEmpty() || numberInUse(supplemental) ? "Supplemental member number is already in use" : "SUCCESS";
		if (answer.equals("SUCCESS")) {
			Map<String, String> link = new LinkedHashMap<>();
			link.put("member", numberOf(member(number)));
			table("supnumber").put(supplemental, link);
		}
		return envelope("<AddSupMemberNumberResponse>" + tag("AddSupMemberNumberResult", answer) + "</AddSupMemberNumberResponse>");
	}

	/** iResult 1 with the offers, 2 unknown member, 20 no offers. */
	private String bankedOffers(String number) {
		Map<String, String> m = member(number);
		if (m == null || table("offer").isEmpty()) return result("GetSpendBankedOffers", "iResult", m == null ? "2" : "20");
		StringBuilder out = new StringBuilder(tag("iResult", "1") + tag("currentPTS", m.get("points")) + tag("addlMsg", "") + tag("OfferColorBankAvail", "#2E7D32"));
		for (Map.Entry<String, Map<String, String>> offer : table("offer").entrySet()) {
			Map<String, String> o = offer.getValue();
			out.append("<BankedOffer>").append(tag("OfferKey", offer.getKey())).append(tag("OfferPoints", o.get("points")))
					.append(tag("OfferSortOrder", o.get("sort"))).append(tag("OfferType", o.get("type"))).append(tag("OfferDollarValue", o.get("dollar")))
					.append(tag("OfferText", o.get("text"))).append(tag("OfferDisclaimer", o.get("disclaimer"))).append("</BankedOffer>");
		}
		return reply("GetSpendBankedOffers", out.toString());
	}

	static boolean affords(Map<String, String> member, Map<String, String> offer) {
		return new BigDecimal(member.get("points")).compareTo(new BigDecimal(offer.get("points"))) >= 0;
	}

	/** Spends the offer's points and issues the member a certificate for it: iResult 1, or 0 when refused. */
	private String redeemBankedOffer(String number, String offerKey) {
		Map<String, String> m = member(number), offer = table("offer").get(offerKey);
		if (m == null || offer == null || !affords(m, offer)) {
			return result("POSTSpendBankedRed", "iResult", "0");
		}
		BigDecimal points = new BigDecimal(m.get("points")).subtract(new BigDecimal(offer.get("points")));
		m.put("points", amount(points));
		String certificate = String.valueOf(7000000000L + table("cert").size() + 1);
		Map<String, String> cert = new LinkedHashMap<>();
		cert.put("member", numberOf(m));
		cert.put("description", offer.get("type").equals("Dollar") ? "$" + offer.get("dollar") + " Certificate" : offer.get("text"));
		cert.put("expires", LocalDate.now().plusDays(90).format(DATE));
		cert.put("redeemed", "");
		table("cert").put(certificate, cert);
		return reply("POSTSpendBankedRed", tag("iResult", "1") + tag("addlMsg", "") + tag("newCertNumber", certificate)
				+ tag("OfferShowCertNum", "Y") + tag("NewCurrentBal", amount(points)) + tag("NewCurrentBalRD", amount(points)));
	}

	// ---- transactions: certificates (cert: member, description, expires, redeemed date) and
	// promotions (promo: description, begin, expires, usedBy member@date entries)

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu");

	static boolean expired(String date) {
		return !date.isEmpty() && LocalDate.parse(date, DATE).isBefore(LocalDate.now());
	}

	/** Why the member can't use the certificate now, or null when it can. */
	String certificateRefused(String number, Map<String, String> member) {
		Map<String, String> cert = table("cert").get(number);
		if (cert == null) return "Certificate " + number + " was not found";
		if (!cert.get("redeemed").isEmpty()) return "Certificate " + number + " was already redeemed on " + cert.get("redeemed");
		if (expired(cert.get("expires"))) return "Certificate " + number + " expired on " + cert.get("expires");
		if (member != null && !cert.get("member").equals(numberOf(member))) return "Certificate " + number + " belongs to another member";
		return null;
	}

	/** Why the member can't use the promotion now, or null when it can. */
	String promotionRefused(String code, String memberNumber) {
		Map<String, String> promo = table("promo").get(code);
		if (promo == null) return "Promotion " + code + " was not found";
		if (expired(promo.get("expires"))) return "Promotion " + code + " expired on " + promo.get("expires");
		if (!promo.get("begin").isEmpty() && LocalDate.parse(promo.get("begin"), DATE).isAfter(LocalDate.now())) return "Promotion " + code + " has not started";
		if (!usedOn(promo, memberNumber).isEmpty()) return "Promotion " + code + " was already used by this member";
		return null;
	}

	/** When the member used the promotion ("" for never): usedBy holds member@date entries. */
	static String usedOn(Map<String, String> promo, String memberNumber) {
		for (String use : promo.get("usedBy").split(",")) {
			if (use.startsWith(memberNumber + "@")) return use.substring(memberNumber.length() + 1);
		}
		return "";
	}

	private String memberForTransaction(String number) {
		Map<String, String> m = member(number);
		if (m == null) return result("GetMT", "sResponse", "Member not found");
		int available = 0;
		for (Map<String, String> offer : table("offer").values()) {
			if (affords(m, offer)) available++;
		}
		StringBuilder out = new StringBuilder(tag("sResponse", "SUCCESS") + tag("sMemberNumbertoUse", numberOf(m))
				+ tag("sMemberStatus", m.get("status")) + tag("sMemberSubStatus", "") + tag("hold_mail_flag", "N") + tag("addr_std", "")
				+ tag("sCurrentBalance", m.get("points")) + tag("sYTDPoints", m.get("points")) + tag("sLastVisit", m.get("lastVisit"))
				+ tag("VIPLevelName", vipName(m)) + tag("sFirstName", m.get("fName")) + tag("sLastName", m.get("lName"))
				+ tag("sAddress1", m.get("addr1")) + tag("sAddress2", m.get("addr2")) + tag("sCity", m.get("city"))
				+ tag("sState", m.get("state")) + tag("sZIPPostalCode", m.get("zip")) + tag("sEmail", m.get("email"))
				+ tag("sEmailOPTIN", m.get("emailOpt")) + tag("isSpendBankedActive", table("offer").isEmpty() ? "N" : "Y")
				+ tag("isSpendBankedAvailCount", String.valueOf(available)));
		for (Map.Entry<String, Map<String, String>> cert : table("cert").entrySet()) {
			if (certificateRefused(cert.getKey(), m) != null) continue;
			out.append("<MemberCertInfo>").append(tag("sCertNumber", cert.getKey())).append(tag("sCertExpirationDate", cert.getValue().get("expires")))
					.append(tag("sCertDescription", cert.getValue().get("description"))).append("</MemberCertInfo>");
		}
		for (Map.Entry<String, Map<String, String>> promo : table("promo").entrySet()) {
			if (promotionRefused(promo.getKey(), numberOf(m)) != null) continue;
			out.append("<MemberPromoInfo>").append(tag("PromoCode", promo.getKey())).append(tag("PromoBeginDate", promo.getValue().get("begin")))
					.append(tag("PromoExpirationDate", promo.getValue().get("expires"))).append(tag("PromoDescription", promo.getValue().get("description")))
					.append("</MemberPromoInfo>");
		}
		return reply("GetMT", out.toString());
	}

	/** The child elements named so of the first element named list below op. */
	static List<Element> children(Element op, String list, String name) {
		List<Element> found = new ArrayList<>();
		Node parent = op.getElementsByTagNameNS("*", list).item(0);
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getLocalName().equals(name)) found.add((Element) n);
		}
		return found;
	}

	/** Adds a point a dollar and a visit, redeems the certificates and promotions, records the receipt request; all or nothing. */
	private String addTransaction(Element op) {
		Map<String, String> m = member(text(op, "sMemberNumber"));
		if (m == null) return result("AddTransaction", "sResponse", "Member not found");
		String number = numberOf(m);
		BigDecimal total = BigDecimal.ZERO;
		for (Element purchase : children(op, "sPurchases", "MyTransaction")) {
			BigDecimal amount = money(text(purchase, "ProductAmount"));
			if (amount == null) return result("AddTransaction", "sResponse", "Invalid amount " + text(purchase, "ProductAmount"));
			total = total.add(amount.multiply(new BigDecimal(text(purchase, "ProductQuantity"))));
		}
		List<String> certs = new ArrayList<>(), promos = new ArrayList<>();
		for (Element cert : children(op, "sCertificates", "string")) certs.add(cert.getTextContent().trim());
		for (Element promo : children(op, "sPromotions", "string")) promos.add(promo.getTextContent().trim());
		for (String cert : certs) {
			String refused = certificateRefused(cert, m);
			if (refused != null) return result("AddTransaction", "sResponse", refused);
		}
		for (String promo : promos) {
			String refused = promotionRefused(promo, number);
			if (refused != null) return result("AddTransaction", "sResponse", refused);
		}
		String today = LocalDate.now().format(DATE);
		String date = text(op, "dtPurchaseDate");
		if (date.length() >= 10) date = date.substring(5, 7) + "/" + date.substring(8, 10) + "/" + date.substring(0, 4);
		for (String cert : certs) table("cert").get(cert).put("redeemed", today);
		for (String promo : promos) {
			Map<String, String> p = table("promo").get(promo);
			p.put("usedBy", (p.get("usedBy").isEmpty() ? "" : p.get("usedBy") + ",") + number + "@" + today);
		}
		m.put("points", amount(new BigDecimal(m.get("points")).add(total)));
		m.put("visits", String.valueOf(Integer.parseInt(m.get("visits")) + 1));
		m.put("lastVisit", date);
		if (text(op, "sEmailOut").equals("Y")) {
			Map<String, String> receipt = new LinkedHashMap<>();
			receipt.put("member", number);
			receipt.put("email", text(op, "sEmailAdd").isEmpty() ? m.get("email") : text(op, "sEmailAdd"));
			receipt.put("employee", text(op, "sEmployeeID"));
			receipt.put("total", amount(total));
			table("receipt").put(String.valueOf(nextKey("receipt")), receipt);
		}
		return result("AddTransaction", "sResponse", "SUCCESS");
	}

	// ---- rewards: certificate and promotion lookups, stored-reward balances (srBalance of a
	// member), batches of certificates and tracking codes (trackcode: redeemed date, amount)

	private String verifyCertificate(String number) {
		Map<String, String> cert = table("cert").get(number);
		String refused = certificateRefused(number, null);
		if (cert == null || (refused != null && cert.get("redeemed").isEmpty())) {
			return reply("VerifyCertificate", tag("CertPromoEnterd", number) + tag("Valid", "F") + tag("InvalidResponse", refused) + tag("ErrorOcurred", ""));
		}
		Map<String, String> owner = table("member").get(cert.get("member"));
		return reply("VerifyCertificate", tag("CertPromoEnterd", number) + tag("Valid", "T") + tag("Description", cert.get("description"))
				+ tag("ExpirationDate", cert.get("expires")) + tag("RedeemedDate", cert.get("redeemed"))
				+ tag("IssuedToName", owner == null ? "" : owner.get("fName") + " " + owner.get("lName"))
				+ tag("IssuedToMemberNumber", cert.get("member")) + tag("InvalidResponse", "") + tag("ErrorOcurred", ""));
	}

	private String verifyPromotion(String code, String memberNumber) {
		Map<String, String> m = member(memberNumber), promo = table("promo").get(code);
		String used = m == null || promo == null ? "" : usedOn(promo, numberOf(m));
		String refused = m == null ? "Member not found" : used.isEmpty() ? promotionRefused(code, numberOf(m)) : null;
		if (refused != null) return reply("VerifyPromotion", tag("Valid", "F") + tag("ErrorOcurred", refused));
		return reply("VerifyPromotion", tag("Valid", "T") + tag("Description", promo.get("description")) + tag("ExpirationDate", promo.get("expires"))
				+ tag("RedeemedDate", used) + tag("IssuedToMemberNumber", numberOf(m)) + tag("ErrorOcurred", ""));
	}

	/** SRBalanceInquiry, and SRTransaction with sType 02, a redeem that uses at most the balance. */
	private String storedRewards(String op, Element request) {
		Map<String, String> m = member(text(request, "sSRCardNumber"));
		if (m == null) return result(op, "sResponse", "FAILURE:  Stored rewards card not found");
		BigDecimal previous = new BigDecimal(m.get("srBalance"));
		if (op.equals("SRBalanceInquiry")) {
			return reply(op, tag("sResponse", "SUCCESS") + tag("sCurrentBalance", amount(previous)) + tag("AuthorizationCode", "") + tag("TransactionNumber", ""));
		}
		BigDecimal amount = money(text(request, "sAmount"));
		if (!text(request, "sType").equals("02")) return result(op, "sResponse", "FAILURE:  Invalid transaction type");
		if (amount == null || amount.signum() <= 0) return result(op, "sResponse", "FAILURE:  Invalid amount");
		BigDecimal used = amount.min(previous);
		m.put("srBalance", amount(previous.subtract(used)));
		int transaction = ++transactions;
		return reply(op, tag("sResponse", "SUCCESS") + tag("AuthorizationCode", "A" + (100000 + transaction))
				+ tag("TransactionNumber", String.valueOf(transaction)) + tag("sPreviousBalance", amount(previous))
				+ tag("sCurrentBalance", m.get("srBalance")) + tag("sAmountSubmitted", amount(amount)) + tag("sAmountUsed", amount(used))
				+ tag("sBalanceDue", amount(amount.subtract(used))) + tag("sRInfo1", "") + tag("sRInfo2", "") + tag("sRInfo3", ""));
	}

	private String redeemCertificates(Element op) {
		StringBuilder out = new StringBuilder();
		String today = LocalDate.now().format(DATE);
		for (Element cert : children(op, "sCertNumbers", "string")) {
			String number = cert.getTextContent().trim(), refused = certificateRefused(number, null);
			if (refused == null) {
				table("cert").get(number).put("redeemed", today);
				out.append("<listAccecptedCerts>").append(tag("string", number)).append("</listAccecptedCerts>");
			} else {
				out.append("<RejectedCerts>").append(tag("sCertNumber", number)).append(tag("sRejectReason", refused)).append("</RejectedCerts>");
			}
		}
		return reply("RedeemBatchCerts", out.toString());
	}

	private String redeemTrackingCodes(Element op) {
		StringBuilder accepted = new StringBuilder(), rejected = new StringBuilder();
		for (Element code : children(op, "oTrackingCodeRed", "TrackingCodeRed")) {
			Map<String, String> track = table("trackcode").get(text(code, "sTrackingCode"));
			BigDecimal amount = money(text(code, "decTrackingAmount"));
			if (track == null || !track.get("redeemed").isEmpty() || amount == null) {
				rejected.append(tag("string", text(code, "sTrackingCode")));
				continue;
			}
			String date = text(code, "sDateyyyMMddhhmmss");
			track.put("redeemed", date.length() >= 8 ? date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date.substring(0, 4) : date);
			track.put("amount", amount(amount));
			accepted.append(tag("string", text(code, "sTrackingCode")));
		}
		return reply("RedeemBatchTrackingCodes", "<listAccepted>" + accepted + "</listAccepted><listRejected>" + rejected + "</listRejected>");
	}

	// ---- request reading

	/** The first child element named so, or the first child element at all when name is null. */
	static Element firstElement(Node parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getLocalName().equals(name))) return (Element) n;
		}
		return null;
	}

	/** The trimmed text of the first element named so below parent, "" when there is none. */
	static String text(Element parent, String name) {
		Node n = parent.getElementsByTagNameNS("*", name).item(0);
		return n == null ? "" : n.getTextContent().trim();
	}

	// ---- reply writing

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	/** OpResponse holding OpResult with the given inner XML. */
	static String reply(String op, String inner) {
		return envelope("<" + op + "Response><" + op + "Result>" + inner + "</" + op + "Result></" + op + "Response>");
	}

	/** A reply holding one field. */
	static String result(String op, String field, String value) {
		return reply(op, tag(field, value));
	}
}
