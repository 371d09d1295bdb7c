/*
 * Stand-in for the push server, which can't be had here: a small HTTP server on this machine
 * answering the registration calls of ServerUtilities on /apns.php. It records each request:
 * reg_client (token, app id, client id) is answered "Success to register", reg_mapping (token,
 * comma-joined DIDs and names) with one "[service]Device(DID) mapping is OK" line a DID.
 * Point the app at it with -Dpush.server.url=http://127.0.0.1:PORT.
 * Run: java standin.PushServer PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apns.php", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The recorded requests, oldest first, each as its query parameters. */
	public List<Map<String, String>> getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PushServer s = new PushServer(Integer.parseInt(args[0]));
		System.out.println("push server stand-in on http://127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		requests.add(q);
		System.out.println("push server: " + q);
		StringBuilder answer = new StringBuilder();
		int status = 200;
		if ("reg_client".equals(q.get("cmd")) && q.containsKey("token")) {
			answer.append("Success to register client ").append(q.get("cuid"));
		} else if ("reg_mapping".equals(q.get("cmd")) && q.containsKey("token")) {
			answer.append("reg_mapping");
			for (String did : q.getOrDefault("did", "").split(",")) {
				if (!did.isEmpty()) {
					answer.append("[service]Device(").append(did).append(") mapping is OK\n");
				}
			}
		} else {
			status = 400;
			answer.append("unknown command");
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
