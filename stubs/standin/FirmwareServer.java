/*
 * Stand-in for the OV-series firmware server, which can't be had here: a small HTTP server on this
 * machine that serves a folder's files under the paths the app asks for (version.xml, the image
 * and its MD5 file below download/OV788/<DID prefix>/<device type>/). Point the app at it with
 * -Dfirmware.url=http://127.0.0.1:PORT/download/OV788/ . Run: java standin.FirmwareServer FOLDER [PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirmwareServer {
	private final File root;
	private final HttpServer server;

	public FirmwareServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		FirmwareServer s = new FirmwareServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("firmware stand-in on http://127.0.0.1:" + s.getPort() + "/download/OV788/ serving " + args[0]);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
		File file = new File(root, path);
		if (path.contains("..") || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
