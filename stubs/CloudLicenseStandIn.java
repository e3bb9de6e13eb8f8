/*
 * Stand-in servers, for running the library and its tests here. The sign-in server, the portal and
 * the licence server that CloudLicense talks to cannot be had, so this one program plays all three
 * on this machine: the sign-in server and the portal only issue tickets and sessions, and the
 * licence server always refuses, whoever asks.
 *
 * It listens on one loopback port as an HTTP proxy: a CONNECT is tunnelled to its own TLS server
 * (certificate stubs/standin.p12, password "standin", self-signed for sso.vendor.example and
 * license.vendor.example), a plain request goes to its HTTP server. From the project's root:
 *     java stubs/CloudLicenseStandIn.java PORT      (PORT 0 takes a free one)
 * It prints "listening on port N", then a line for each request it serves.
 */

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CloudLicenseStandIn {
	private static final String LICENSE_PATH = "/api/web/v1/ilicense/license"; //license服务器的路径
	private static final Set<String> g_loginTickets = ConcurrentHashMap.newKeySet(); //登陆页发出的lt
	private static final Set<String> g_serviceTickets = ConcurrentHashMap.newKeySet(); //登陆后发出的ticket，只能用一次
	private static final Set<String> g_sessions = ConcurrentHashMap.newKeySet(); //门户发出的JSESSIONID

	public static void main(String[] args) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/standin.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer tlsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		HttpServer plainServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		for (HttpServer server : new HttpServer[] { tlsServer, plainServer }) {
			server.createContext("/", CloudLicenseStandIn::serve);
			server.start();
		}
		ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, loopback);
		System.out.println("listening on port " + proxy.getLocalPort());
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, tlsServer.getAddress().getPort(), plainServer.getAddress().getPort())).start();
		}
	}

	/**
	 * Reads the head of the client's first request: a CONNECT is answered and tunnelled to the TLS
	 * server, any other request goes on, head and all, to the HTTP server.
	 */
	private static void tunnel(Socket client, int tlsPort, int plainPort) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					client.close();
					return;
				}
				head.append((char) b);
			}
			boolean connect = head.toString().startsWith("CONNECT ");
			Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? tlsPort : plainPort);
			if (connect) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} else {
				server.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			}
			new Thread(() -> pipe(server, client)).start();
			pipe(client, server);
		} catch (IOException e) {
			System.out.println("proxy: " + e);
		}
	}

	/** Copies one way until either side closes, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other way closed the tunnel
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(method + " " + path + (query == null ? "" : "?" + query) + " " + body);
		if (path.equals("/login")) {
			signIn(exchange, method, form(query).getOrDefault("service", ""), form(body));
		} else if (path.equals("/shiro-cas") && g_serviceTickets.remove(form(query).getOrDefault("ticket", ""))) {
			String session = UUID.randomUUID().toString();
			g_sessions.add(session);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			send(exchange, 200, "");
		} else if (path.startsWith(LICENSE_PATH)) {
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			send(exchange, 200, licence(method, path, exchange.getRequestHeaders().getFirst("Cookie"), body));
		} else {
			send(exchange, 403, "");
		}
	}

	/**
	 * A POST with an lt this page gave and a user name and password redirects to the service with a
	 * ticket; anything else gets the login page, with a new lt.
	 */
	private static void signIn(HttpExchange exchange, String method, String service, Map<String, String> form) throws IOException {
		if (method.equals("POST") && g_loginTickets.remove(form.getOrDefault("lt", ""))
				&& !form.getOrDefault("username", "").isEmpty() && !form.getOrDefault("password", "").isEmpty()) {
			String ticket = "ST-" + UUID.randomUUID();
			g_serviceTickets.add(ticket);
			exchange.getResponseHeaders().add("Location", service + "?ticket=" + ticket);
			send(exchange, 302, "");
			return;
		}
		String lt = "LT-" + UUID.randomUUID();
		g_loginTickets.add(lt);
		send(exchange, 200, "<html><body><form id=\"fm1\" action=\"/login?service=" + URLEncoder.encode(service, StandardCharsets.UTF_8)
				+ "\" method=\"post\"><input type=\"hidden\" name=\"lt\" value=\"" + lt + "\"></form></body></html>");
	}

	/** The licence server's JSON answer: it lists licences to a session, but grants and takes back none. */
	private static String licence(String method, String path, String cookie, String body) {
		if (cookie == null || !g_sessions.contains(cookie.substring(cookie.indexOf('=') + 1))) {
			return answer(401, "not signed in");
		}
		if (method.equals("GET") && path.endsWith("/formal")) {
			return "{\"code\":0,\"data\":{\"formal\":true,\"licenseCount\":1,\"licenses\":[{\"id\":\"F-" + UUID.randomUUID() + "\"}]}}";
		}
		if (method.equals("GET") && path.endsWith("/trial")) {
			return "{\"code\":0,\"data\":{\"trial\":true}}";
		}
		if (method.equals("POST")) {
			return answer(403, "refused: no licence for product " + field(body, "productType") + " " + field(body, "version")
					+ " on " + field(body, "ipAddr"));
		}
		if (method.equals("PUT")) {
			return answer(404, "licence " + path.substring(path.lastIndexOf('/') + 1) + " was never lent");
		}
		return answer(404, "no such call");
	}

	private static String answer(int code, String des) {
		return "{\"code\":" + code + ",\"des\":\"" + des + "\"}";
	}

	/** A string field of the posted JSON, by name; null when it has none. */
	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"\\\\]*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
