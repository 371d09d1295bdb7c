/*
 * Stand-in camera (a device that can't be had): a plain program on this machine that speaks what
 * P2PDev speaks over the P2P transport replacement (com.p2p.pppp_api): the log-in (challenge, AES
 * answer against the view password, session key), IOCTRL requests and responses (a set is stored
 * and acknowledged, a get returns what was stored or a zeroed answer; password changes, the admin
 * check and the door lock are checked against its view and admin passwords), H.264 video encoded here by
 * jcodec and PCM audio, the event list / playback / download of the files in a folder, intercom
 * audio (counted), the LAN search (UDP "WAI0" -> "WAI1") and the camera's HTTP endpoints (setsta,
 * wake-up), the firmware image it is sent. Base series and OV series (DIDs starting with CO or DO). It prints each request.
 *
 * mvn -q exec:java@camera -Dcamera.did=ABCD-123456-ABCDE -Dcamera.password=123456
 * Settings (system properties): camera.did, camera.password, camera.port (32100),
 * camera.model (WAPP-CS), camera.admin (admin password; the view password), camera.events (folder of event files), camera.lan.port (7200),
 * camera.http.port (8080). The app finds it with -Dpppp.host=127.0.0.1:<camera.port>.
 */
package standin;

import com.decoder.util.AESCodec;
import com.p2p.pppp_api.PPPP_APIs;
import com.sun.net.httpserver.HttpServer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StandInCamera {
	// stream IO types of the 4-byte stream head
	static final int TYPE_AUTH = 1, TYPE_VIDEO = 2, TYPE_AUDIO = 3, TYPE_IOCTRL = 4, TYPE_FILE = 5, TYPE_AUTH_REQ = 6;
	static final int AUTH_REQ = 1, AUTH_RESP = 2, AUTH_OK = 3, AUTH_FAILED = 4;
	static final int CODEC_H264 = 3, CODEC_PCM = 1279;
	// stream commands: answered with no IOCTRL in the base series
	static final List<Integer> NO_REPLY = Arrays.asList(0x00, 0x01, 0x02, 0x03, 0x04, 0x09, 0x0d, 0x0f, 0x13, 0x14, 0x29, 0x35);
	// OV series replies to the stream commands
	static final Map<Integer, Integer> OV_REPLY = new HashMap<>();
	// get request -> the set request whose payload it returns
	static final Map<Integer, Integer> GET_OF_SET = new HashMap<>();
	// response -> size its parser reads (default 8)
	static final Map<Integer, Integer> RESP_SIZE = new HashMap<>();

	static {
		int[][] ov = {{0x01, 0xc0}, {0x02, 0xc1}, {0x03, 0xc2}, {0x04, 0xc3}, {0x13, 0xc4}, {0x14, 0xc5}};
		for (int[] p : ov) OV_REPLY.put(p[0], p[1]);
		int[][] pairs = {{0x2d, 0x2b}, {0x43, 0x41}, {0x47, 0x45}, {0x4d, 0x4b}, {0x98, 0x61}, {0x72, 0x70},
				{0xa2, 0xa0}, {0xae, 0xac}, {0xbc, 0xba}, {0xc4, 0xc2}, {0xc8, 0xc6}, {0xcc, 0xca}, {0xd2, 0xd0}, {0x53, 0x51}, {0x38, 0x36},
				{0x19, 0x17}};
		for (int[] p : pairs) GET_OF_SET.put(p[0], p[1]);
		int[][] sizes = {{0x06, 88}, {0x2e, 264}, {0x56, 40}, {0x39, 16}, {0x65, 32}, {0xa1, 16}, {0xa3, 16},
				{0xbb, 44}, {0xbd, 44}, {0xc9, 16}, {0x0b, 12}, {0x6b, 12}, {0x6d, 12}, {0x08, 12}, {0x54, 128}, {0x52, 128}, {0xeb, 778}};
		for (int[] s : sizes) RESP_SIZE.put(s[0], s[1]);
	}

	final String did;
	/** the view password; a password change (0x15) replaces it */
	volatile String password;
	/** the admin password: camera.admin, else the view password */
	volatile String adminPassword;
	final String model;
	final File events;
	final int lanPort;
	final int httpPort;
	private ServerSocket server;
	private DatagramSocket lan;
	private HttpServer http;
	final boolean ov;
	/** payloads of the requests, by IOCTRL type */
	public final Map<Integer, byte[]> stored = new ConcurrentHashMap<>();
	public final AtomicLong intercomBytes = new AtomicLong();
	public final AtomicLong wakeUps = new AtomicLong();
	/** the firmware image the app sent (file packets on channel 1), in order */
	public final java.io.ByteArrayOutputStream firmware = new java.io.ByteArrayOutputStream();
	public final Map<String, String> wifi = new ConcurrentHashMap<>();
	/** schedules (52-byte records) and the sensor list (23 records of 28 bytes, one per slot) */
	public final List<byte[]> schedules = new ArrayList<>();
	public final byte[] sensors = new byte[23 * 28];
	private final AtomicLong scheduleIds = new AtomicLong(), sensorIds = new AtomicLong();
	private List<byte[]> videoFrames;
	private List<Boolean> keyFrames;

	public StandInCamera(String did, String password, int port) throws IOException {
		this.did = did;
		this.password = password;
		this.adminPassword = System.getProperty("camera.admin", password);
		this.ov = did.startsWith("CO") || did.startsWith("DO");
		this.model = System.getProperty("camera.model", "WAPP-CS");
		String dir = System.getProperty("camera.events");
		this.events = dir == null ? null : new File(dir);
		this.lanPort = Integer.getInteger("camera.lan.port", 7200);
		this.httpPort = Integer.getInteger("camera.http.port", 8080);
		server = new ServerSocket(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		String did = System.getProperty("camera.did");
		String password = System.getProperty("camera.password");
		if (did == null || password == null) {
			System.err.println("usage: -Dcamera.did=<DID> -Dcamera.password=<view password> [-Dcamera.port=32100]");
			System.exit(2);
		}
		StandInCamera camera = new StandInCamera(did, password, Integer.getInteger("camera.port", 32100));
		camera.startLanSearch();
		camera.startHttp();
		System.out.println("camera " + did + (camera.ov ? " (OV series)" : " (base series)") + " on port "
				+ camera.getPort() + "; the app finds it with -Dpppp.host=127.0.0.1:" + camera.getPort());
		camera.serve();
	}

	/** Accepts sessions on a background thread. */
	public StandInCamera start() {
		Thread t = new Thread(this::serve, "camera");
		t.setDaemon(true);
		t.start();
		return this;
	}

	void serve() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread(() -> session(socket), "camera-session").start();
			} catch (IOException e) {
				break;
			}
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		if (lan != null) lan.close();
		if (http != null) http.stop(0);
	}

	void log(String s) {
		System.out.println("[camera " + did + "] " + s);
	}

	// ---------------------------------------------------------------- one session

	class Session {
		final PPPP_APIs.Link link;
		final byte[] challenge = new byte[16];
		final byte[] sessionKey = new byte[16];
		boolean authorized = false;
		volatile boolean video = false, audio = false, playing = false;
		List<byte[]> download;
		Thread streamer;

		Session(PPPP_APIs.Link link) {
			this.link = link;
		}

		// reads one packet (stream head + data) of the channel; null when the session is gone
		byte[] readPacket(int channel, int[] type) {
			byte[] head = read(channel, 4);
			if (head == null) return null;
			type[0] = head[3] & 0xFF;
			int size = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16;
			return read(channel, size);
		}

		byte[] read(int channel, int n) {
			byte[] buf = new byte[n];
			int got = 0;
			while (got < n) {
				byte[] part = new byte[n - got];
				int[] size = {n - got};
				int ret = link.read(channel, part, size, 1000);
				System.arraycopy(part, 0, buf, got, size[0]);
				got += size[0];
				if (ret < 0 && ret != -3) return null;
			}
			return buf;
		}

		int send(int channel, int type, byte[] head16, byte[] data, boolean encrypt) {
			int n = 16 + (data == null ? 0 : data.length);
			byte[] pkt = new byte[4 + n];
			pkt[0] = (byte) n;
			pkt[1] = (byte) (n >> 8);
			pkt[2] = (byte) (n >> 16);
			pkt[3] = (byte) type;
			byte[] head = new byte[32];
			if (!encrypt || AESCodec.AES_Encrypt(128, head16, 16, sessionKey, 16, head) <= 0) {
				head = head16;
			}
			System.arraycopy(head, 0, pkt, 4, 16);
			if (data != null) System.arraycopy(data, 0, pkt, 20, data.length);
			return link.write(channel, pkt, pkt.length);
		}

		void sendAuth(int authType, byte[] data) {
			byte[] head = new byte[16];
			head[0] = (byte) authType;
			head[2] = (byte) (data == null ? 0 : data.length);
			send(0, TYPE_AUTH, head, data, false);
		}

		void sendIOCtrl(int ioType, byte[] data) {
			byte[] head = new byte[16];
			head[0] = (byte) ioType;
			head[1] = (byte) (ioType >> 8);
			head[2] = (byte) data.length;
			head[3] = (byte) (data.length >> 8);
			send(0, TYPE_IOCTRL, head, data, true);
			log("  -> IOCTRL 0x" + Integer.toHexString(ioType) + " (" + data.length + " bytes)");
		}

		int sendFrame(int channel, int type, int codec, int flag, byte[] data, long timestamp, int percent) {
			byte[] head = new byte[16];
			head[0] = (byte) codec;
			head[1] = (byte) (codec >> 8);
			head[2] = (byte) flag;
			head[5] = (byte) percent;
			System.arraycopy(le(data.length), 0, head, 8, 4);
			System.arraycopy(le((int) timestamp), 0, head, 12, 4);
			return send(channel, type, head, data, true);
		}

		void challenge() {
			new SecureRandom().nextBytes(challenge);
			log("log-in: challenge sent");
			sendAuth(AUTH_REQ, challenge);
		}

		void run() {
			if (!ov) challenge();
			Thread intercom = new Thread(this::intercom, "camera-intercom");
			intercom.setDaemon(true);
			intercom.start();
			int[] type = new int[1];
			byte[] pkt;
			while ((pkt = readPacket(0, type)) != null) {
				if (type[0] == TYPE_AUTH_REQ) {
					log("log-in: AUTH_REQ");
					challenge();
				} else if (type[0] == TYPE_AUTH && pkt.length >= 32 && (pkt[0] & 0xFF) == AUTH_RESP) {
					byte[] expect = new byte[32];
					byte[] key = password.getBytes(StandardCharsets.UTF_8);
					AESCodec.AES_Encrypt(128, challenge, 16, key, key.length, expect);
					authorized = Arrays.equals(Arrays.copyOfRange(pkt, 16, 32), Arrays.copyOf(expect, 16));
					if (authorized) {
						new SecureRandom().nextBytes(sessionKey);
						byte[] wrapped = new byte[16];
						AESCodec.AES_Encrypt(128, sessionKey, 16, key, key.length, wrapped);
						log("log-in: password right, session key sent");
						sendAuth(AUTH_OK, wrapped);
					} else {
						log("log-in: wrong password");
						sendAuth(AUTH_FAILED, new byte[16]);
					}
				} else if (type[0] == TYPE_IOCTRL && authorized && pkt.length >= 16) {
					byte[] head = new byte[32];
					AESCodec.AES_Decrypt(128, pkt, 16, sessionKey, 16, head);
					int ioType = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
					int size = Math.min((head[2] & 0xFF) | (head[3] & 0xFF) << 8, pkt.length - 16);
					byte[] data = Arrays.copyOfRange(pkt, 16, 16 + size);
					for (int i = 0; i < data.length; i++) data[i] ^= head[4];
					ioctrl(ioType, data);
				} else {
					log("ignored packet type " + type[0] + (authorized ? "" : " (not logged in)"));
				}
			}
			video = audio = false;
			log("session closed; intercom audio received: " + intercomBytes.get() + " bytes");
		}

		// the app's intercom audio comes on channel 1 (ADPCM) or 2 (PCM)
		void intercom() {
			int[] type = new int[1];
			while (!link.isClosed()) {
				for (int ch = 1; ch <= 2; ch++) {
					while (link.available(ch) >= 4) {
						byte[] pkt = readPacket(ch, type);
						if (pkt == null) return;
						if (type[0] == TYPE_FILE && pkt.length > 16) { // a firmware image packet
							firmware.write(pkt, 16, pkt.length - 16);
							continue;
						}
						int n = Math.max(0, pkt.length - 16);
						long total = intercomBytes.addAndGet(n);
						if ((total - n) / 8000 != total / 8000) log("intercom audio: " + total + " bytes");
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		void ioctrl(int type, byte[] data) {
			log("IOCTRL 0x" + Integer.toHexString(type) + " " + hex(data));
			if (ov && OV_REPLY.containsKey(type)) {
				stream(type);
				sendIOCtrl(OV_REPLY.get(type), new byte[8]);
				return;
			}
			if (NO_REPLY.contains(type)) {
				stored.put(type, data);
				stream(type);
				return;
			}
			switch (type) {
				case 0x05: // GET_DEVINFO
					sendIOCtrl(0x06, deviceInfo());
					return;
				case 0x1b: // LISTWIFIAP: the one network it sees (camera.wifi, default HomeNet), WPA2 AES, 80 %
					byte[] aps = new byte[40];
					aps[0] = 1;
					byte[] ssid = System.getProperty("camera.wifi", "HomeNet").getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(ssid, 0, aps, 4, Math.min(31, ssid.length));
					aps[37] = 6;
					aps[38] = 80;
					sendIOCtrl(0x1c, aps);
					return;
				case 0x0a: // LIST_EVENT
					sendIOCtrl(0x0b, eventList(data));
					return;
				case 0x07: // PLAYBACK_CONTROL
					playback(data);
					return;
				case 0xbc: // OV: DOWNLOAD_EVENT, answered with the frame count
				case 0xad: // OV: start of the download
					if (ov) {
						downloadEvent(type, data);
						return;
					}
					break;
				case 0x15: // SETPASSWORD: old view password at 0, new at 32; refused (1) unless the old one is right
				case 0x31: { // SET_ADMIN_PASSWORD: the same with the admin password
					stored.put(type, data);
					boolean granted = text(data, 0).equals(type == 0x15 ? password : adminPassword);
					if (granted && type == 0x15) password = text(data, 32);
					else if (granted) adminPassword = text(data, 32);
					byte[] result = new byte[8];
					result[0] = (byte) (granted ? 0 : 1);
					sendIOCtrl(type + 1, result);
					return;
				}
				case 0x2f: { // AUTH_ADMIN_PASSWORD: 0 the admin password at 0 is right, else 1 with 0 at byte 1 (wrong)
					byte[] result = new byte[8];
					result[0] = (byte) (text(data, 0).equals(adminPassword) ? 0 : 1);
					sendIOCtrl(0x30, result);
					return;
				}
				case 0x8e: { // SET_RVDP_GATE_DOOR: lock number at 0, admin password at 8; byte 2 of the answer 1 granted, 0 refused
					stored.put(type, data);
					byte[] result = new byte[8];
					result[0] = data[0];
					result[2] = (byte) (text(data, 8).equals(adminPassword) ? 1 : 0);
					sendIOCtrl(0x8f, result);
					return;
				}
				case 0x17: { // SET_VIDEO_PARAMETER: bit i of byte 1 sets byte 2 + i (quality, orientation, environment)
					byte[] video = stored.getOrDefault(type, new byte[8]).clone();
					for (int i = 0; i < 3 && data.length >= 5; i++) {
						if ((data[1] >> i & 1) != 0) video[2 + i] = data[2 + i];
					}
					video[1] |= data.length >= 5 ? data[1] : 0;
					stored.put(type, video);
					sendIOCtrl(0x18, new byte[8]);
					return;
				}
				case 0x6c: // REMOVE_EVENT
				case 0x6a: // REMOVE_EVENT_LIST
					removeEvents(type, data);
					sendIOCtrl(type + 1, new byte[12]);
					return;
				case 0x204: // schedule CREATE: the camera gives the id
				case 0x206: // READ: 8-byte head, count at byte 4, then the 52-byte records
				case 0x208: // UPDATE
				case 0x20a: // DELETE
					stored.put(type, data);
					sendIOCtrl(type + 1, schedule(type, data));
					return;
				case 0xb0: // RF_PAIRING: a sensor of the asked type answers at once (result 0)
					stored.put(type, data);
					byte[] paired = new byte[16];
					System.arraycopy(le(0x5e000000 + (int) sensorIds.incrementAndGet()), 0, paired, 0, 4);
					paired[5] = data.length > 5 ? data[5] : 0;
					paired[8] = 1;
					sendIOCtrl(0xb1, paired);
					return;
				case 0xb2: // RF_ADD_DEVICE: index 0-3, then the 28-byte list record
					stored.put(type, data);
					int slot = data.length >= 32 ? (data[0] & 0xFF) : -1;
					if (slot >= 0 && slot < sensors.length / 28) System.arraycopy(data, 4, sensors, slot * 28, 28);
					log("  sensor slot " + slot + (data.length >= 32 && data[8] != 0 ? " added" : " removed"));
					sendIOCtrl(0xb3, new byte[32]);
					return;
				case 0xb4: // RF_DEVICE_LIST
					sendIOCtrl(0xb5, sensors.clone());
					return;
				default:
			}
			Integer set = GET_OF_SET.get(type);
			int size = RESP_SIZE.getOrDefault(type + 1, 8);
			if (set != null && !(ov && type == 0xd2)) {
				byte[] value = stored.get(set);
				byte[] answer = Arrays.copyOf(value == null ? new byte[0] : value, Math.max(size, value == null ? 0 : value.length));
				log("  get: returns " + (value == null ? "zeroed answer" : "stored value of 0x" + Integer.toHexString(set)));
				sendIOCtrl(type + 1, answer);
			} else if (data.length == 0) {
				log("  query: zeroed answer");
				sendIOCtrl(type + 1, new byte[Math.max(size, 8)]);
			} else {
				stored.put(type, data);
				log("  set: stored " + data.length + " bytes");
				sendIOCtrl(type + 1, new byte[Math.max(size, 8)]);
			}
		}

		// VIDEO_START/STOP, AUDIO_START/STOP
		void stream(int type) {
			if (type == 0x01) video = true;
			else if (type == 0x02) video = false;
			else if (type == 0x03) audio = true;
			else if (type == 0x04) audio = false;
			else return;
			if ((video || audio) && (streamer == null || !streamer.isAlive())) {
				streamer = new Thread(this::streamLive, "camera-stream");
				streamer.setDaemon(true);
				streamer.start();
			}
		}

		void streamLive() {
			List<byte[]> frames = frames();
			long start = System.currentTimeMillis();
			int rate = ov ? 16000 : 8000;
			byte[] pcm = new byte[rate * 2 / 25]; // 40 ms a tick, a video frame every third tick
			int n = 0;
			double phase = 0;
			while ((video || audio) && !link.isClosed()) {
				long ts = System.currentTimeMillis() - start;
				if (video && n % 3 == 0) {
					int i = (n / 3) % frames.size();
					sendFrame(1, TYPE_VIDEO, CODEC_H264, keyFrames.get(i) ? 0 : 1, frames.get(i), ts, 0);
				}
				if (audio) {
					for (int s = 0; s < pcm.length / 2; s++, phase += 2 * Math.PI * 440 / rate) {
						short v = (short) (3000 * Math.sin(phase));
						pcm[2 * s] = (byte) v;
						pcm[2 * s + 1] = (byte) (v >> 8);
					}
					sendFrame(1, TYPE_AUDIO, CODEC_PCM, 0, pcm, ts, 0);
				}
				n++;
				sleepUntil(start + n * 40L);
			}
		}

		// ------------------------------------------------------------ events

		List<File> eventFiles() {
			List<File> list = new ArrayList<>();
			File[] files = events == null ? null : events.listFiles(File::isFile);
			if (files != null) {
				list.addAll(Arrays.asList(files));
				list.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
			}
			return list;
		}

		byte[] eventList(byte[] req) {
			List<File> files = eventFiles();
			if (req.length >= 24) { // the events from the request's start (8) to its end (16)
				files.removeIf(f -> dayKey(dayTime(f.lastModified()), 0) < dayKey(req, 8)
						|| dayKey(dayTime(f.lastModified()), 0) > dayKey(req, 16));
			} else if (req.length >= 8) { // OV series: the events of the request's hour
				files.removeIf(f -> dayKey(dayTime(f.lastModified()), 0) / 10000 != dayKey(req, 0) / 10000);
			}
			byte[] resp = new byte[12 + 12 * files.size()];
			System.arraycopy(req, 0, resp, 0, Math.min(4, req.length)); // camera index
			resp[8] = (byte) (files.size() >> 8);
			resp[9] = 1; // end of list
			resp[10] = (byte) files.size();
			resp[11] = (byte) (ov ? 0 : 1); // UTC times
			for (int i = 0; i < files.size(); i++) {
				System.arraycopy(dayTime(files.get(i).lastModified()), 0, resp, 12 + 12 * i, 8);
				// motion; the OV series reads this byte as 0 a video (.mp4), 1 a photo (.jpg)
				resp[12 + 12 * i + 8] = (byte) (!ov || files.get(i).getName().toLowerCase().endsWith(".jpg") ? 1 : 0);
			}
			log("  event list: " + files.size() + " files");
			return resp;
		}

		// the event at the request's day-time (bytes 12..19 of the playback request)
		File eventAt(byte[] req, int offset) {
			for (File f : eventFiles()) {
				if (req.length >= offset + 8 && Arrays.equals(Arrays.copyOfRange(dayTime(f.lastModified()), 0, 8),
						Arrays.copyOfRange(req, offset, offset + 8))) {
					return f;
				}
			}
			return null;
		}

		// REMOVE_EVENT: channel, type, status, 2 reserved, the event's day-time at 8 (OV series: the
		// 24-byte playback-record layout, day-time at 12); REMOVE_EVENT_LIST: the range at 8 and 16
		void removeEvents(int type, byte[] req) {
			int at = req.length >= 24 ? 12 : 8;
			for (File f : eventFiles()) {
				long t = dayKey(dayTime(f.lastModified()), 0);
				if (type == 0x6c ? req.length >= at + 8 && t == dayKey(req, at)
						: req.length >= 24 && t >= dayKey(req, 8) && t <= dayKey(req, 16)) {
					log("  removed event " + f.getName() + ": " + f.delete());
				}
			}
		}

		void downloadEvent(int type, byte[] req) {
			if (type == 0xbc) {
				File f = eventAt(req, 12);
				try {
					download = f == null ? new ArrayList<>() : chunks(Files.readAllBytes(f.toPath()));
				} catch (IOException e) {
					download = new ArrayList<>();
				}
				log("  download of " + (f == null ? "no event file" : f.getName()) + ": " + download.size() + " frames");
				sendIOCtrl(0x01, new byte[] {0, (byte) download.size(), (byte) (download.size() >> 8), 0, 0, 0, 0, 0});
			} else if (download != null) {
				final List<byte[]> parts = download;
				download = null;
				new Thread(() -> {
					for (int i = 0; i < parts.size() && !link.isClosed(); i++) {
						sendFrame(1, TYPE_FILE, CODEC_H264, i == 0 ? 0 : 1, parts.get(i), i * 40L, (i + 1) * 100 / parts.size());
					}
					log("  download sent: " + parts.size() + " frames on channel 1");
				}, "camera-download").start();
			}
		}

		void playback(byte[] req) {
			int cmd = req.length >= 8 ? (req[4] & 0xFF) : -1;
			File f = eventAt(req, 12);
			log("  playback command " + cmd + (f == null ? ", no event file" : " for " + f.getName()));
			if (cmd != 0 && cmd != 16) {
				playing = false; // stop, cancel and the rest end a running transfer
			}
			byte[] content = null;
			try {
				content = f == null || (cmd != 0 && cmd != 16) ? null : Files.readAllBytes(f.toPath());
			} catch (IOException ignored) {
			}
			if (content == null) {
				sendIOCtrl(0x08, playResp(cmd, 0));
				return;
			}
			// playback: one H.264 access unit a frame on channel 3; download: the file on channel 4
			final List<byte[]> parts = cmd == 16 ? chunks(content) : accessUnits(content);
			final int channel = cmd == 16 ? 4 : 3, length = content.length;
			sendIOCtrl(0x08, playResp(cmd, length));
			playing = true;
			new Thread(() -> {
				for (int i = 0; i < parts.size() && playing && !link.isClosed(); i++) {
					byte[] part = parts.get(i);
					boolean key = part.length > 4 && (part[4] & 0x1f) != 1;
					sendFrame(channel, cmd == 16 ? TYPE_FILE : TYPE_VIDEO, CODEC_H264, key ? 0 : 1, part,
							i * 120L, (i + 1) * 100 / parts.size());
					sleepUntil(System.currentTimeMillis() + (cmd == 16 ? 5 : 120));
				}
				sendIOCtrl(0x08, playResp(20, length));
				log("  sent " + f.getName() + " (" + length + " bytes) on channel " + channel);
			}, "camera-playback").start();
		}
	}

	static List<byte[]> chunks(byte[] content) {
		List<byte[]> list = new ArrayList<>();
		for (int i = 0; i < content.length; i += 32 * 1024) {
			list.add(Arrays.copyOfRange(content, i, Math.min(content.length, i + 32 * 1024)));
		}
		return list;
	}

	// splits an Annex-B H.264 stream after each slice NAL (types 1 and 5); other files in chunks
	static List<byte[]> accessUnits(byte[] content) {
		List<byte[]> list = new ArrayList<>();
		int start = 0;
		for (int i = 0; i + 4 < content.length; i++) {
			if (content[i] == 0 && content[i + 1] == 0 && content[i + 2] == 0 && content[i + 3] == 1) {
				int type = content[i + 4] & 0x1f;
				int end = i + 4;
				while (end + 3 < content.length && !(content[end] == 0 && content[end + 1] == 0 && content[end + 2] == 0 && content[end + 3] == 1)) end++;
				if (end + 3 >= content.length) end = content.length;
				if (type == 1 || type == 5) {
					list.add(Arrays.copyOfRange(content, start, end));
					start = end;
				}
				i = end - 1;
			}
		}
		return list.isEmpty() ? chunks(content) : list;
	}

	static byte[] playResp(int cmd, int size) {
		byte[] r = new byte[12];
		r[0] = (byte) cmd;
		System.arraycopy(le(size), 0, r, 8, 4);
		return r;
	}

	byte[] deviceInfo() {
		if (ov) {
			// OV-series layout: firmware digits as text at 68, sizes in KB at 144/148, video at 154
			byte[] info = new byte[304];
			System.arraycopy("1500".getBytes(StandardCharsets.US_ASCII), 0, info, 68, 4);
			System.arraycopy(le(8 * 1024 * 1024), 0, info, 144, 4);
			System.arraycopy(le(4 * 1024 * 1024), 0, info, 148, 4);
			System.arraycopy(le(320 | 240 << 16), 0, info, 154, 4);
			info[162] = 8; // frames a second
			return info;
		}
		byte[] info = new byte[88];
		byte[] m = model.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(m, 0, info, 0, Math.min(16, m.length));
		byte[] vendor = "stand-in".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(vendor, 0, info, 16, vendor.length);
		info[32] = 0; // firmware 1.5.0.0, stored lowest part first
		info[33] = 0;
		info[34] = 5;
		info[35] = 1;
		info[36] = 1; // api version
		System.arraycopy(le(8 * 1024), 0, info, 40, 4); // total MB
		System.arraycopy(le(4 * 1024), 0, info, 44, 4); // free MB
		return info;
	}

	// a day-time as one ordered number (the week day left out)
	static long dayKey(byte[] b, int off) {
		long key = (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
		for (int i : new int[] {2, 3, 5, 6, 7}) key = key * 100 + (b[off + i] & 0xFF);
		return key;
	}

	// event times: UTC in the base series (flagged in the list), local time in the OV series
	byte[] dayTime(long millis) {
		Calendar c = ov ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		c.setTimeInMillis(millis);
		int y = c.get(Calendar.YEAR);
		return new byte[] {(byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DATE),
				(byte) c.get(Calendar.DAY_OF_WEEK), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND)};
	}

	// 10 frames of 320x240 video (a moving bar), sent in a loop; the first is an I-frame
	synchronized List<byte[]> frames() {
		if (videoFrames == null) {
			videoFrames = new ArrayList<>();
			keyFrames = new ArrayList<>();
			H264Encoder encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(10);
			Picture pic = Picture.create(320, 240, ColorSpace.YUV420J);
			ByteBuffer buf = ByteBuffer.allocate(320 * 240 * 3);
			for (int n = 0; n < 10; n++) {
				byte[] y = pic.getPlaneData(0);
				for (int i = 0; i < y.length; i++) {
					int x = i % 320;
					y[i] = (byte) ((x / 32 + n) % 10 == 0 ? 100 : x * 200 / 320 - 100);
				}
				buf.clear();
				VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(pic, buf);
				ByteBuffer out = encoded.getData();
				byte[] frame = new byte[out.remaining()];
				out.get(frame);
				videoFrames.add(frame);
				keyFrames.add(encoded.isKeyFrame());
			}
		}
		return videoFrames;
	}

	// ---------------------------------------------------------------- transport, LAN, HTTP

	void session(Socket socket) {
		try {
			String asked = PPPP_APIs.Link.readHello(socket);
			if (asked == null || !asked.equalsIgnoreCase(did)) {
				log("connect for " + asked + " refused (this is " + did + ")");
				socket.getOutputStream().write(6); // device not online
				socket.close();
				return;
			}
			socket.getOutputStream().write(0);
			log("connected from " + socket.getRemoteSocketAddress());
			new Session(new PPPP_APIs.Link(socket)).run();
		} catch (IOException e) {
			log("session: " + e);
		}
	}

	/** Answers the LAN search probe "WAI0" with "WAI1", the DID at 16 and the model at 48. */
	public void startLanSearch() throws IOException {
		lan = new DatagramSocket(null);
		lan.setReuseAddress(true);
		lan.bind(new InetSocketAddress(lanPort));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[128];
			while (!lan.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					lan.receive(p);
					if (p.getLength() < 4 || !new String(buf, 0, 4, StandardCharsets.US_ASCII).equals("WAI0")) continue;
					log("LAN search from " + p.getSocketAddress());
					byte[] r = new byte[124];
					System.arraycopy("WAI1".getBytes(StandardCharsets.US_ASCII), 0, r, 0, 4);
					byte[] id = did.getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(id, 0, r, 16, Math.min(17, id.length));
					byte[] m = model.getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(m, 0, r, 48, Math.min(16, m.length));
					lan.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				} catch (IOException e) {
					break;
				}
			}
		}, "camera-lan");
		t.setDaemon(true);
		t.start();
	}

	/** The camera's HTTP endpoints: Wi-Fi set-up (setsta) and wake-up. */
	public void startHttp() throws IOException {
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/setsta", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] parts = body.split("\r\n");
			for (int i = 0; i + 2 < parts.length; i++) {
				if (parts[i].contains("name=\"ssid_name\"")) wifi.put("ssid", parts[i + 2]);
				if (parts[i].contains("name=\"password\"")) wifi.put("password", parts[i + 2]);
			}
			log("HTTP setsta: " + wifi);
			reply(ex, "SUCCESS");
		});
		http.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			log("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " (wake-up) " + body);
			wakeUps.incrementAndGet();
			reply(ex, "OK");
		});
		http.start();
	}

	static void reply(com.sun.net.httpserver.HttpExchange ex, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static void sleepUntil(long t) {
		long d = t - System.currentTimeMillis();
		if (d > 0) {
			try {
				Thread.sleep(d);
			} catch (InterruptedException ignored) {
			}
		}
	}

	synchronized byte[] schedule(int type, byte[] data) {
		int id = data.length >= 4 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24 : 0;
		byte[] resp = new byte[8];
		if (type == 0x204 && data.length >= 52) {
			byte[] rec = Arrays.copyOf(data, 52);
			System.arraycopy(le((int) scheduleIds.incrementAndGet()), 0, rec, 0, 4);
			schedules.add(rec);
			System.arraycopy(rec, 0, resp, 0, 4);
		} else if (type == 0x206) {
			resp = new byte[8 + 52 * schedules.size()];
			resp[4] = (byte) schedules.size();
			for (int i = 0; i < schedules.size(); i++) System.arraycopy(schedules.get(i), 0, resp, 8 + 52 * i, 52);
		} else {
			for (int i = 0; i < schedules.size(); i++) {
				if (Arrays.equals(Arrays.copyOf(schedules.get(i), 4), le(id))) {
					if (type == 0x20a) schedules.remove(i);
					else if (data.length >= 52) schedules.set(i, Arrays.copyOf(data, 52));
					break;
				}
			}
		}
		log("  schedules: " + schedules.size());
		return resp;
	}

	static byte[] le(int v) {
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}

	/** the zero-terminated text at off of a 32-byte field */
	static String text(byte[] b, int off) {
		int end = off;
		while (end < Math.min(b.length, off + 32) && b[end] != 0) end++;
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < Math.min(b.length, 32); i++) s.append(String.format("%02x", b[i]));
		return b.length > 32 ? s + "..." : s.toString();
	}
}
