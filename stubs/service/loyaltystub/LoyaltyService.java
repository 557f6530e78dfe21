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
import java.util.LinkedHashMap;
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

	Map<String, Map<String, String>> table(String type) {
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
		card.put("balance", current.setScale(2, RoundingMode.HALF_UP).toPlainString());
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
