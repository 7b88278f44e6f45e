/*
 * Runs one handler on plain HTTP and, when https.port is set, also on HTTPS with the key from the
 * JKS settings; a port of 0 binds a free port, read back through getPort. Paths ending in /login
 * or /logout go to the browser pages, other POSTs go to the XML transactions, and anything else
 * gets a short text reply; a thrown exception becomes a 500 carrying its text. When the cryptotype
 * header is 1, the xml field is decrypted with SecAPI for the appsecuritynode header and
 * uass.node, and the reply is encrypted the same way. Browser and XML logins share one ticket map,
 * so either path can check or end a ticket; a plain service ticket is removed on its first check.
 */
package com.symetor.uass.stubs;

import cn.ccb.secapi.SecAPI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.symetor.uass.utils.IdGenerator;
import com.symetor.uass.utils.crypto.AesCipherService;
import com.symetor.uass.utils.crypto.CryptoUtil;
import com.symetor.uass.utils.xml.XmlReader;
import com.symetor.uass.utils.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the authentication server, which can't be had here. Written from what this
 * client sends and reads: form field "xml" holding a {@code <request>} with a transaction code,
 * answered by a {@code <response>} with returncode 1000 on success. Users come from a small file,
 * applications and their auth keys from the settings; tickets live in memory. It also serves the
 * browser login form ({@code /login}) and logout ({@code /logout}) that the bs filters redirect to.
 */
public class AuthServer {

	static final String OK = "1000", BAD_APP = "1001", BAD_PASSWORD = "1002", BAD_TICKET = "1003",
			BAD_ST = "1004", BAD_MOBILE = "1005", NO_USER = "1006", UNSUPPORTED = "1009", BAD_REQUEST = "1010";

	private static final String COOKIE = "UASS_TGT";

	private final Properties settings;

	private final Map<String, String[]> users = new HashMap<String, String[]>();

	/** ticket -> {loginname, clientip} */
	private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();

	/** service ticket -> {loginname, clientip, ticket} */
	private final Map<String, String[]> serviceTickets = new ConcurrentHashMap<String, String[]>();

	/** loginname -> mobile password last sent */
	private final Map<String, String> mobileCodes = new ConcurrentHashMap<String, String>();

	private final SecureRandom random = new SecureRandom();

	private HttpServer http;

	private HttpsServer https;

	public AuthServer(Properties settings) throws IOException {
		this.settings = settings;
		for (String line : Files.readAllLines(file("users").toPath(), StandardCharsets.UTF_8)) {
			String[] u = line.trim().split("\\s*,\\s*", -1);
			if (u.length == 9 && !line.trim().startsWith("#")) {
				users.put(u[0], u); // loginname, password, userid, username, mobile, orgcode, dynamic password, fingerprint, face
			}
		}
	}

	/** Reads the settings file; a system property of the same name overrides each setting. */
	public static Properties load(File file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		for (String key : p.stringPropertyNames()) {
			p.setProperty(key, System.getProperty(key, p.getProperty(key)).trim());
		}
		p.setProperty("dir", file.getAbsoluteFile().getParent());
		return p;
	}

	public static void main(String[] args) throws Exception {
		AuthServer server = new AuthServer(load(new File(args.length > 0 ? args[0] : "stubs/auth-server.properties")));
		server.start();
		System.out.println("auth server stand-in on http://127.0.0.1:" + server.getPort() + "/uass"
				+ (server.https == null ? "" : " and https://127.0.0.1:" + server.https.getAddress().getPort() + "/uass"));
		Thread.currentThread().join();
	}

	public void start() throws Exception {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					String path = ex.getRequestURI().getPath();
					if (path.endsWith("/login")) {
						login(ex);
					} else if (path.endsWith("/logout")) {
						logout(ex);
					} else if ("POST".equals(ex.getRequestMethod())) {
						transaction(ex);
					} else {
						send(ex, 200, "text/plain", "HEAD".equals(ex.getRequestMethod()) ? null : "auth server stand-in");
					}
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e));
				} finally {
					ex.close();
				}
			}
		};
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port", "0"))), 0);
		http.createContext("/", handler);
		http.start();
		String httpsPort = settings.getProperty("https.port", "");
		if (httpsPort.length() > 0) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore(), settings.getProperty("jks.keyalias.pass").toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(httpsPort)), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", handler);
			https.start();
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getHttpsPort() {
		return https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
	}

	/** The XML transactions of the client API and of the ST validation. */
	private void transaction(HttpExchange ex) throws Exception {
		String appNode = ex.getRequestHeaders().getFirst("appsecuritynode");
		boolean cssp = "1".equals(ex.getRequestHeaders().getFirst("cryptotype"));
		String xml = form(body(ex)).get("xml");
		if (cssp && xml != null) {
			xml = new String(SecAPI.pkgDecrypt(appNode, settings.getProperty("uass.node"), xml.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
		}
		XmlWriter w = new XmlWriter();
		try {
			answer(new XmlReader(xml, "request"), w);
		} catch (IllegalArgumentException | NullPointerException e) {
			w = new XmlWriter();
			fail(w, BAD_REQUEST, "bad request: " + e.getMessage());
		}
		String out = w.asXML();
		if (cssp) {
			out = new String(SecAPI.pkgEncrypt(appNode, settings.getProperty("uass.node"), out.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
		}
		send(ex, 200, "text/xml", out);
	}

	private void answer(XmlReader r, XmlWriter w) throws Exception {
		String code = r.read("transaction");
		String appCode = r.read("appcode");
		if (!knownApp(appCode, r.read("securitykey"))) {
			fail(w, BAD_APP, "unknown application or wrong securitykey: " + appCode);
			return;
		}
		String clientIp = r.read("clientip");
		if (Arrays.asList("11", "15", "TS1101115", "22", "TS1102226", "21", "TS1102101", "TS1102801", "31", "32", "33", "35", "36", "37").contains(code)) {
			String[] user = login(code, r);
			if (user == null) {
				fail(w, BAD_PASSWORD, "wrong login name, password, fingerprint or face");
				return;
			}
			success(w, user);
			if ("true".equals(r.read("isCreateTicket"))) {
				w.write("ticket", newTicket(user[0], clientIp));
			}
		} else if ("51".equals(code)) {
			String[] t = ticket(r.read("ticket"), clientIp);
			if (t == null) {
				fail(w, BAD_TICKET, "ticket not valid");
			} else {
				success(w, users.get(t[0]));
			}
		} else if ("61".equals(code)) {
			String[] t = ticket(r.read("ticket"), clientIp);
			if (t == null) {
				fail(w, BAD_TICKET, "ticket not valid");
			} else {
				success(w, null);
				w.write("serviceticket", newServiceTicket(r.read("ticket"), t[0], clientIp, appCode));
			}
		} else if ("62".equals(code)) {
			String[] st = serviceTickets.remove(String.valueOf(r.read("serviceticket")));
			if (st == null || !sameIp(st[1], clientIp) || !tickets.containsKey(st[2])) {
				fail(w, BAD_ST, "service ticket not valid");
			} else {
				success(w, users.get(st[0]));
			}
		} else if ("99".equals(code)) {
			String ticket = String.valueOf(r.read("ticket"));
			if (tickets.remove(ticket) == null) {
				fail(w, BAD_TICKET, "ticket not valid");
			} else {
				success(w, null);
			}
		} else if ("23".equals(code)) {
			String[] user = find(r.read("logintype"), r.read("loginname"));
			if (user == null || !user[4].equals(r.read("mobile"))) {
				fail(w, BAD_MOBILE, "login name and mobile do not match");
				return;
			}
			String password = String.format("%06d", random.nextInt(1000000));
			mobileCodes.put(user[0], password);
			System.out.println("mobile password for " + user[0] + " to " + user[4] + ": " + password);
			success(w, null);
		} else if ("82".equals(code)) {
			String[] user = find(r.read("logintype"), r.read("loginname"));
			if (user == null) {
				fail(w, NO_USER, "no such user");
			} else {
				success(w, user);
			}
		} else {
			fail(w, UNSUPPORTED, "transaction not served by the stand-in: " + code);
		}
	}

	/**
	 * The user of a login transaction whose password, dynamic or mobile password, fingerprint or
	 * face matches the user file, else null. Templates are plain strings, compared exactly.
	 */
	private String[] login(String code, XmlReader r) throws Exception {
		String password = r.read("password"), finger = r.read("finger");
		if ("31".equals(code)) {
			String orgCode = r.read("orgcode");
			for (String[] u : users.values()) {
				if (u[5].equals(orgCode) && matches(u[7], finger)) {
					return u;
				}
			}
			return null;
		}
		String[] user = find(r.read("logintype"), r.read("loginname"));
		if (user == null) {
			return null;
		}
		if ("33".equals(code) || "37".equals(code)) {
			String[] proxy = find(r.read("loginTypeOfProxy"), r.read("loginNameOfProxy"));
			if (proxy == null || !matches(proxy[7], finger)) {
				return null;
			}
			if ("33".equals(code)) {
				return user;
			}
		}
		if ("35".equals(code) && user[8].isEmpty() && password != null) {
			user[8] = password; // registers the face
		}
		if ("TS1102801".equals(code)) { // mobile token: hex MD5 of login name + password, then the dynamic password
			byte[] md5 = MessageDigest.getInstance("MD5").digest((r.read("loginname") + user[1]).getBytes(StandardCharsets.UTF_8));
			return matches(CryptoUtil.parseByte2HexStr(md5).toLowerCase() + user[6], password) ? user : null;
		}
		String expected = "22".equals(code) || "TS1102226".equals(code) ? mobileCodes.remove(user[0])
				: "21".equals(code) || "TS1102101".equals(code) ? user[6]
				: "32".equals(code) ? user[7] : code.startsWith("3") ? user[8] : user[1];
		return matches(expected, "32".equals(code) ? finger : password) ? user : null;
	}

	private static boolean matches(String expected, String given) {
		return expected != null && !expected.isEmpty() && expected.equals(given);
	}

	private boolean knownApp(String appCode, String securityKey) {
		String authKey = settings.getProperty("app." + appCode);
		try {
			return authKey != null && AesCipherService.decryptAndParseStr(securityKey, authKey).startsWith(appCode + "|");
		} catch (Exception e) {
			return false;
		}
	}

	/** By mobile (07), user id (02, 04) or login name. */
	private String[] find(String loginType, String name) {
		int field = "07".equals(loginType) ? 4 : "02".equals(loginType) || "04".equals(loginType) ? 2 : 0;
		for (String[] u : users.values()) {
			if (u[field].equals(name)) {
				return u;
			}
		}
		return null;
	}

	private static boolean sameIp(String issuedTo, String clientIp) {
		return issuedTo == null || issuedTo.isEmpty() || clientIp == null || clientIp.isEmpty() || issuedTo.equals(clientIp);
	}

	private String[] ticket(String ticket, String clientIp) {
		String[] t = ticket == null ? null : tickets.get(ticket);
		return t != null && sameIp(t[1], clientIp) ? t : null;
	}

	private String newTicket(String loginName, String clientIp) {
		String ticket = "TGT-" + IdGenerator.id();
		tickets.put(ticket, new String[] { loginName, clientIp });
		return ticket;
	}

	/** A "pk-" ticket, checked by the client with the public key, for apps named in pk.apps. */
	private String newServiceTicket(String ticket, String loginName, String clientIp, String appCode) throws Exception {
		if (Arrays.asList(settings.getProperty("pk.apps", "").split("\\s*,\\s*")).contains(appCode)) {
			String json = "{\"intervalTotoalUseTimeSec\":0,\"startTime\":" + System.currentTimeMillis()
					+ ",\"userName\":\"" + users.get(loginName)[3] + "\"}";
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, (PrivateKey) keyStore().getKey(settings.getProperty("jks.keyalias"),
					settings.getProperty("jks.keyalias.pass").toCharArray()));
			return "pk-" + CryptoUtil.parseByte2HexStr(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
		}
		String st = "ST-" + IdGenerator.id();
		serviceTickets.put(st, new String[] { loginName, clientIp, ticket });
		return st;
	}

	private KeyStore keyStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(file("jks.path"));
		try {
			ks.load(in, settings.getProperty("jks.pass").toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	private static void success(XmlWriter w, String[] user) {
		w.write("returncode", OK);
		w.write("returnmsg", "success");
		if (user != null) {
			w.write("loginname", user[0]);
			w.write("userid", user[2]);
			w.write("username", user[3]);
			w.write("mobile", user[4]);
		}
	}

	private static void fail(XmlWriter w, String code, String msg) {
		w.write("returncode", code);
		w.write("returnmsg", msg);
	}

	/**
	 * GET: the login form, or straight back with a new st when the browser holds a live ticket.
	 * POST: login name and password from the form, or the urlTicket of an auto-commit page.
	 */
	private void login(HttpExchange ex) throws Exception {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(form(body(ex)));
		}
		String url = p.get("url");
		int at = url == null ? -1 : url.indexOf("&P=");
		String[] app = at < 0 ? new String[0] : url.substring(at + 3).split("\\|");
		if (app.length != 3 || !knownApp(app[0], app[2])) {
			send(ex, 400, "text/html", "<html><body>unknown application</body></html>");
			return;
		}
		String appUrl = url.substring(0, at);
		String clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
		String ticket = p.containsKey("urlTicket") ? p.get("urlTicket") : cookie(ex);
		String error = "";
		if (p.containsKey("loginname")) {
			String[] user = users.get(p.get("loginname"));
			if (user != null && user[1].equals(p.get("password"))) {
				ticket = newTicket(user[0], clientIp);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + ticket + "; Path=/; HttpOnly");
			} else {
				error = "<p>wrong login name or password</p>";
			}
		}
		String[] t = error.isEmpty() ? ticket(ticket, clientIp) : null;
		if (t != null) {
			String st = newServiceTicket(ticket, t[0], clientIp, "");
			ex.getResponseHeaders().add("Location", appUrl + (appUrl.contains("?") ? "&" : "?") + "st=" + st);
			send(ex, 302, "text/plain", null);
			return;
		}
		send(ex, 200, "text/html", "<html><body><h1>Sign in</h1>" + error + "<form method=\"post\" action=\"login\">"
				+ "<input type=\"hidden\" name=\"url\" value=\"" + url.replace("&", "&amp;").replace("\"", "&quot;") + "\"/>"
				+ "<p>Login name <input name=\"loginname\"/></p><p>Password <input type=\"password\" name=\"password\"/></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"/></p></form></body></html>");
	}

	/** Ends the browser's ticket and goes back to the app URL, if one is given. */
	private void logout(HttpExchange ex) throws IOException {
		String ticket = cookie(ex);
		if (ticket != null) {
			tickets.remove(ticket);
		}
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
		String url = form(ex.getRequestURI().getRawQuery()).get("url");
		if (url == null) {
			send(ex, 200, "text/html", "<html><body>signed out</body></html>");
			return;
		}
		ex.getResponseHeaders().add("Location", url.contains("&P=") ? url.substring(0, url.indexOf("&P=")) : url);
		send(ex, 302, "text/plain", null);
	}

	private static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		for (String c : header == null ? new String[0] : header.split(";\\s*")) {
			if (c.startsWith(COOKIE + "=")) {
				return c.substring(COOKIE.length() + 1);
			}
		}
		return null;
	}

	private File file(String key) {
		File f = new File(settings.getProperty(key));
		return f.isAbsolute() ? f : new File(settings.getProperty("dir", "."), f.getPath());
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
