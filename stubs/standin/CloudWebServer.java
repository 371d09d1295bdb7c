/*
 * Stand-in for the cloud web service (account sign-in pages and the DID/drive binding API), which
 * can't be had here: a small HTTP server on this machine serving what JswOmgWebController calls and
 * the pages the cloud web screens load. Accounts are given on the command line; a signed-in account
 * binds a camera's DID to a drive (1 Google Drive, 2 Dropbox) on its device list page, or a DID is
 * bound at start with DID=TYPE. The drive tokens it hands out ("rt-" + DID) are what the drive
 * stand-in (DriveApiServer) accepts.
 * Point the app at it with -Dcloud.web.base=http://127.0.0.1:PORT.
 * Run: java standin.CloudWebServer PORT ACCOUNT:PASSWORD [DID=TYPE ...]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the account sign-in pages and the DID-to-drive binding endpoints from in-memory maps, so
 * nothing survives a restart. A sign-in whose password matches stores a random token for the
 * account. A request counts as signed in only when its account and token query parameters match
 * that stored pair. Binding records drive type 1 or 2 for a DID. /api/did_status then answers with
 * access and refresh tokens built from the DID itself, not issued by any drive, and an unbound DID
 * gives result -1.
 */
public class CloudWebServer {
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Map<String, Integer> bindings = new ConcurrentHashMap<>();
	private final Map<String, String> deviceNames = new ConcurrentHashMap<>();
	private final HttpServer server;

	public CloudWebServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void addAccount(String account, String password) {
		passwords.put(account, password);
	}

	public void bind(String did, int driveType) {
		bindings.put(did, driveType);
	}

	public String getDeviceName(String did) {
		return deviceNames.get(did);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CloudWebServer s = new CloudWebServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			if (args[i].contains(":")) {
				s.addAccount(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
			} else {
				s.bind(args[i].substring(0, args[i].indexOf('=')), Integer.parseInt(args[i].substring(args[i].indexOf('=') + 1)));
			}
		}
		System.out.println("cloud web stand-in on http://127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String account = q.getOrDefault("account", "");
		boolean signedIn = account.equals(tokens.get(q.getOrDefault("token", "")));
		String did = q.getOrDefault("did", "");
		String wapp = path.startsWith("/wapp/") ? "/wapp" : "/web";
		switch (path) {
		case "/api/login":
			send(ex, 200, "application/json", "{\"result\":" + (signedIn ? 0 : 1) + "}");
			return;
		case "/api/did_status":
			Integer type = bindings.get(did);
			send(ex, 200, "application/json", type == null ? "{\"result\":-1}"
					: "{\"result\":0,\"drive_type\":" + type + ",\"access_token\":\"at-" + did + "\",\"refresh_token\":\"rt-" + did
							+ "\",\"expire_date\":\"2099-12-31\"}");
			return;
		case "/api/edit_did":
			if (signedIn)
				deviceNames.put(did, q.getOrDefault("name", ""));
			send(ex, 200, "application/json", "{\"result\":" + (signedIn ? 0 : 1) + "}");
			return;
		case "/web/login":
		case "/wapp/login":
			page(ex, "Sign in", "<form action='/web/signin'>" + hidden("did", did) + hidden("name", q.get("name"))
					+ hidden("from", wapp) + "Account <input name='account'><br>Password <input name='pw' type='password'><br>"
					+ "<input type='submit' value='Sign in'></form>");
			return;
		case "/web/signin":
			String pw = passwords.get(account);
			if (pw == null || !pw.equals(q.get("pw"))) {
				page(ex, "Sign in", "Wrong account or password. <a href='/web/login?did=" + enc(did) + "'>Again</a>");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, account);
			redirect(ex, ("/wapp".equals(q.get("from")) ? "/wapp" : "/web") + "/devlist?account=" + enc(account) + "&token=" + token + "&did=" + enc(did));
			return;
		case "/web/devlist":
		case "/wapp/devlist":
			if (!signedIn) {
				redirect(ex, wapp + "/login?did=" + enc(did));
				return;
			}
			String auth = "account=" + enc(account) + "&token=" + enc(q.get("token")) + "&did=" + enc(did);
			page(ex, "Cloud storage", "Camera " + did + ": " + (bindings.containsKey(did) ? "drive " + bindings.get(did) : "no drive")
					+ "<br><a href='/web/bind?" + auth + "&drive=1'>Google Drive</a> <a href='/web/bind?" + auth
					+ "&drive=2'>Dropbox</a><br><a href='/web/later?" + auth + "'>Later</a> <a href='/web/close'>Close</a>");
			return;
		case "/web/bind":
			if (signedIn && !did.isEmpty())
				bindings.put(did, Integer.parseInt(q.getOrDefault("drive", "2")));
			redirect(ex, "/web/done?account=" + enc(account) + "&token=" + enc(q.get("token")) + "&did=" + enc(did));
			return;
		case "/web/done":
		case "/web/later":
		case "/web/close":
			page(ex, "Cloud storage", path.substring(5));
			return;
		default:
			send(ex, 404, "text/plain", "not found");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static String hidden(String name, String value) {
		return "<input type='hidden' name='" + name + "' value='" + (value == null ? "" : value.replace("'", "&#39;")) + "'>";
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
