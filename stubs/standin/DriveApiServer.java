/*
 * Stand-in for the cloud drive APIs (Dropbox API v2 and Google Drive v3), which can't be had
 * here: a small HTTP server on this machine serving the endpoints that JswDropboxModule and
 * JswGoogleDriveModule call from a folder of files (one sub-folder per camera DID).
 * Point the app at it with -Ddrive.dropbox.api, -Ddrive.dropbox.content, -Ddrive.google.api
 * (all = http://127.0.0.1:PORT). Run: java standin.DriveApiServer FOLDER [PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Dropbox v2 and Google Drive v3 calls from files under root, taking each drive path as a
 * path relative to it. Unlike the real services, it checks no token beyond its Bearer form. It
 * lists only plain files, in name order and in pages of 50. It keeps no metadata beyond name, size
 * and a MIME type guessed from the extension.
 */
public class DriveApiServer {
	private static final int PAGE = 50;
	private final File root;
	private final HttpServer server;

	public DriveApiServer(File root, int port) throws IOException {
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
		DriveApiServer s = new DriveApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("drive API stand-in on http://127.0.0.1:" + s.getPort() + " serving " + args[0]);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (path.equals("/oauth2/v4/token")) {
				String body = read(ex.getRequestBody());
				Matcher m = Pattern.compile("refresh_token=([^&]*)").matcher(body);
				if (!m.find() || m.group(1).isEmpty()) {
					json(ex, 400, new JSONObject().put("error", "invalid_grant"));
				} else {
					// Any non-empty refresh token is exchanged, unlike Google, which checks it;
					// the access token is just "at-" plus the refresh token.
					json(ex, 200, new JSONObject().put("access_token", "at-" + m.group(1)).put("expires_in", 3600));
				}
				return;
			}
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7 || auth.endsWith("null")) {
				json(ex, 401, new JSONObject().put("error", "invalid_access_token"));
				return;
			}
			if (path.startsWith("/2/")) {
				dropbox(ex, path);
			} else if (path.startsWith("/drive/v3/files")) {
				google(ex, path);
			} else {
				json(ex, 404, new JSONObject().put("error", "not_found"));
			}
		} catch (JSONException e) {
			json(ex, 400, new JSONObject());
		}
	}

	private File file(String drivePath) throws IOException {
		File f = new File(root, drivePath);
		if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			throw new IOException("outside " + drivePath);
		}
		return f;
	}

	private void dropbox(HttpExchange ex, String path) throws IOException, JSONException {
		if (path.equals("/2/files/download")) {
			File f = file(new JSONObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg")).getString("path"));
			if (!f.isFile()) {
				json(ex, 409, new JSONObject().put("error_summary", "path/not_found/"));
			} else {
				send(ex, f);
			}
			return;
		}
		JSONObject req = new JSONObject(read(ex.getRequestBody()));
		if (path.equals("/2/files/get_metadata")) {
			File f = file(req.getString("path"));
			if (!f.exists()) {
				json(ex, 409, new JSONObject().put("error_summary", "path/not_found/"));
			} else {
				json(ex, 200, new JSONObject().put(".tag", f.isDirectory() ? "folder" : "file").put("name", f.getName())
						.put("path_display", req.getString("path")));
			}
		} else if (path.equals("/2/files/list_folder") || path.equals("/2/files/list_folder/continue")) {
			String dir;
			int start = 0;
			if (req.has("cursor")) {
				String cursor = req.getString("cursor");
				// Cursors here are a readable offset and folder, where Dropbox's are opaque.
				dir = cursor.substring(cursor.indexOf('|') + 1);
				start = Integer.parseInt(cursor.substring(0, cursor.indexOf('|')));
			} else {
				dir = req.getString("path");
			}
			File[] files = list(file(dir));
			if (files == null) {
				json(ex, 409, new JSONObject().put("error_summary", "path/not_found/"));
				return;
			}
			JSONArray entries = new JSONArray();
			int end = Math.min(files.length, start + PAGE);
			for (int i = start; i < end; i++) {
				entries.put(new JSONObject().put(".tag", "file").put("name", files[i].getName())
						.put("path_display", dir + "/" + files[i].getName()).put("size", files[i].length()));
			}
			json(ex, 200, new JSONObject().put("entries", entries).put("cursor", end + "|" + dir).put("has_more", end < files.length));
		} else if (path.equals("/2/files/delete")) {
			File f = file(req.getString("path"));
			if (!f.isFile() || !f.delete()) {
				json(ex, 409, new JSONObject().put("error_summary", "path_lookup/not_found/"));
			} else {
				json(ex, 200, new JSONObject().put("metadata", new JSONObject().put("name", f.getName())));
			}
		} else {
			json(ex, 404, new JSONObject().put("error_summary", "not_found"));
		}
	}

	private void google(HttpExchange ex, String path) throws IOException, JSONException {
		if (path.startsWith("/drive/v3/files/")) {
			// File IDs are the file's path under root, not opaque Drive IDs.
			File f = file(URLDecoder.decode(path.substring("/drive/v3/files/".length()), "UTF-8"));
			if (!f.isFile()) {
				json(ex, 404, new JSONObject().put("error", "notFound"));
			} else if (ex.getRequestMethod().equals("DELETE")) {
				f.delete();
				ex.sendResponseHeaders(204, -1);
				ex.close();
			} else {
				// A GET returns the file's bytes whether or not alt=media is given, where Drive
				// returns metadata without it.
				send(ex, f);
			}
			return;
		}
		String query = ex.getRequestURI().getRawQuery();
		String q = "";
		int pageStart = 0;
		for (String part : query == null ? new String[0] : query.split("&")) {
			String value = URLDecoder.decode(part.substring(part.indexOf('=') + 1), "UTF-8");
			if (part.startsWith("q=")) q = value;
			if (part.startsWith("pageToken=")) pageStart = Integer.parseInt(value);
		}
		JSONArray out = new JSONArray();
		JSONObject resp = new JSONObject().put("files", out);
		Matcher folder = Pattern.compile("name='([^']*)' and mimeType='application/vnd.google-apps.folder'").matcher(q);
		Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(q);
		if (folder.find()) {
			File d = file(folder.group(1));
			if (d.isDirectory()) {
				out.put(new JSONObject().put("id", folder.group(1)).put("name", d.getName())
						.put("mimeType", "application/vnd.google-apps.folder"));
			}
		} else if (parent.find()) {
			File[] files = list(file(parent.group(1)));
			int end = files == null ? 0 : Math.min(files.length, pageStart + PAGE);
			for (int i = pageStart; i < end; i++) {
				String name = files[i].getName();
				out.put(new JSONObject().put("id", parent.group(1) + "/" + name).put("name", name)
						.put("mimeType", name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream"));
			}
			if (files != null && end < files.length) {
				resp.put("nextPageToken", String.valueOf(end));
			}
		}
		json(ex, 200, resp);
	}

	private static File[] list(File dir) {
		File[] files = dir.listFiles(File::isFile);
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}

	private static void send(HttpExchange ex, File f) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, f.length());
		try (InputStream in = new FileInputStream(f); OutputStream os = ex.getResponseBody()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
		}
	}

	private static void json(HttpExchange ex, int code, JSONObject obj) throws IOException {
		byte[] body = obj.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
