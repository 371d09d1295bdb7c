/*
 * Stand-in for the P2P transport library (native, not to be had): a small working replacement
 * over TCP. A DID resolves to host:port through a setting that points at this machine:
 * the system property "pppp.<DID>", else a line "<DID>=host:port" in the properties file named by
 * the system property "pppp.hosts", else the system property "pppp.host" (any DID).
 * One socket per session carries channels 0-4, each packet as [channel:1][length:4][data];
 * channel 0xFF closes the session. Return codes are the library's (0 ok, negative errors).
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PPPP_APIs {
	public static final int ERROR_PPPP_SUCCESSFUL = 0;
	public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
	public static final int ERROR_PPPP_ALREADY_INITIALIZED = -2;
	public static final int ERROR_PPPP_TIME_OUT = -3;
	public static final int ERROR_PPPP_INVALID_ID = -4;
	public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
	public static final int ERROR_PPPP_DEVICE_NOT_ONLINE = -6;
	public static final int ERROR_PPPP_FAIL_TO_RESOLVE_NAME = -7;
	public static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;
	public static final int ERROR_PPPP_SESSION_CLOSED_REMOTE = -12;
	public static final int ERROR_PPPP_SESSION_CLOSED_CALLED = -14;
	public static final int ERROR_PPPP_USER_CONNECT_BREAK = -19;

	/** Version of this replacement, 1.0.0.0. */
	public static int ms_verAPI = 0x01000000;

	static final byte[] MAGIC = "PPPP".getBytes(StandardCharsets.US_ASCII);
	static final int CLOSE_CHANNEL = 0xFF;

	private static boolean initialized = false;
	private static int nextHandle = 0;
	private static final Map<Integer, Link> sessions = new HashMap<>();
	private static final Set<Socket> connecting = new HashSet<>();

	public static synchronized int PPPP_Initialize(byte[] serverString) {
		if (initialized) {
			return ERROR_PPPP_ALREADY_INITIALIZED;
		}
		initialized = true;
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_DeInitialize() {
		Link[] all;
		synchronized (PPPP_APIs.class) {
			if (!initialized) {
				return ERROR_PPPP_NOT_INITIALIZED;
			}
			initialized = false;
			all = sessions.values().toArray(new Link[0]);
			sessions.clear();
		}
		for (Link link : all) {
			link.close(true);
		}
		return ERROR_PPPP_SUCCESSFUL;
	}

	/** Returns a session handle (>= 0) or an error. */
	public static int PPPP_Connect(String did, byte bEnableLanSearch, int udpPort) {
		synchronized (PPPP_APIs.class) {
			if (!initialized) {
				return ERROR_PPPP_NOT_INITIALIZED;
			}
		}
		if (did == null || did.trim().isEmpty() || did.indexOf('-') < 0) {
			return ERROR_PPPP_INVALID_ID;
		}
		did = did.trim();
		String address = resolve(did);
		if (address == null || address.lastIndexOf(':') < 0) {
			return ERROR_PPPP_FAIL_TO_RESOLVE_NAME;
		}
		int colon = address.lastIndexOf(':');
		Socket socket = new Socket();
		synchronized (connecting) {
			connecting.add(socket);
		}
		try {
			socket.connect(new InetSocketAddress(address.substring(0, colon).trim(),
					Integer.parseInt(address.substring(colon + 1).trim())), 3000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] id = did.getBytes(StandardCharsets.US_ASCII);
			out.write(MAGIC);
			out.writeShort(id.length);
			out.write(id);
			out.flush();
			socket.setSoTimeout(5000);
			int answer = socket.getInputStream().read();
			socket.setSoTimeout(0);
			if (answer != 0) {
				socket.close();
				return answer < 0 ? ERROR_PPPP_DEVICE_NOT_ONLINE : -answer;
			}
			Link link = new Link(socket);
			synchronized (PPPP_APIs.class) {
				int handle = nextHandle++;
				sessions.put(handle, link);
				return handle;
			}
		} catch (IOException | RuntimeException e) {
			boolean broken = socket.isClosed();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return broken ? ERROR_PPPP_USER_CONNECT_BREAK : ERROR_PPPP_DEVICE_NOT_ONLINE;
		} finally {
			synchronized (connecting) {
				connecting.remove(socket);
			}
		}
	}

	/** Breaks off the connects now running; they return ERROR_PPPP_USER_CONNECT_BREAK. */
	public static int PPPP_Connect_Break() {
		synchronized (connecting) {
			for (Socket s : connecting) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_Check(int handle, st_PPPP_Session session) {
		Link link = get(handle);
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		if (link.closedCode != 0) {
			return link.closedCode;
		}
		if (session != null) {
			session.bMode = 0; // direct link, no relay
		}
		return ERROR_PPPP_SUCCESSFUL;
	}

	/**
	 * Reads size[0] bytes of the channel within timeoutMs. On a time-out it returns -3 with size[0]
	 * set to the bytes read so far.
	 */
	public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		Link link = get(handle);
		if (link == null) {
			size[0] = 0;
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		return link.read(channel, buf, size, timeoutMs);
	}

	/** Returns the bytes written or an error. */
	public static int PPPP_Write(int handle, byte channel, byte[] data, int len) {
		Link link = get(handle);
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		return link.write(channel, data, len);
	}

	/** writeSize: bytes not yet sent (writes go out at once here); readSize: bytes waiting. */
	public static int PPPP_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
		Link link = get(handle);
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		if (channel < 0 || channel >= Link.CHANNELS) {
			return ERROR_PPPP_INVALID_PARAMETER;
		}
		if (writeSize != null) {
			writeSize[0] = 0;
		}
		if (readSize != null) {
			readSize[0] = link.available(channel);
		}
		return link.closedCode;
	}

	public static int PPPP_Close(int handle) {
		return close(handle);
	}

	public static int PPPP_ForceClose(int handle) {
		return close(handle);
	}

	private static int close(int handle) {
		Link link;
		synchronized (PPPP_APIs.class) {
			link = sessions.remove(handle);
		}
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		link.close(true);
		return ERROR_PPPP_SUCCESSFUL;
	}

	private static synchronized Link get(int handle) {
		return sessions.get(handle);
	}

	static String resolve(String did) {
		String address = System.getProperty("pppp." + did);
		if (address != null) {
			return address;
		}
		String file = System.getProperty("pppp.hosts");
		if (file != null) {
			Properties hosts = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				hosts.load(in);
				address = hosts.getProperty(did);
			} catch (IOException ignored) {
			}
			if (address != null) {
				return address;
			}
		}
		return System.getProperty("pppp.host");
	}

	/**
	 * One end of a session: the socket, a thread that sorts incoming packets into the channels'
	 * buffers, and framed writes. The stand-in camera uses the same class for its end.
	 */
	public static class Link {
		static final int CHANNELS = 5;
		final Socket socket;
		private final DataOutputStream out;
		private final Buffer[] channels = new Buffer[CHANNELS];
		volatile int closedCode = 0;

		/** Reads the DID a connecting client sends; null if it speaks something else. */
		public static String readHello(Socket socket) throws IOException {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] magic = new byte[4];
			in.readFully(magic);
			if (!java.util.Arrays.equals(magic, MAGIC)) {
				return null;
			}
			byte[] id = new byte[in.readUnsignedShort()];
			in.readFully(id);
			return new String(id, StandardCharsets.US_ASCII);
		}

		public Link(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			out = new DataOutputStream(socket.getOutputStream());
			for (int i = 0; i < CHANNELS; i++) {
				channels[i] = new Buffer();
			}
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread("PPPP-link") {
				@Override
				public void run() {
					try {
						while (true) {
							int ch = in.readUnsignedByte();
							if (ch == CLOSE_CHANNEL) {
								break;
							}
							byte[] data = new byte[in.readInt()];
							in.readFully(data);
							if (ch < CHANNELS) {
								channels[ch].put(data);
							}
						}
					} catch (IOException ignored) {
					}
					close(false);
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		public int read(int channel, byte[] buf, int[] size, int timeoutMs) {
			if (channel < 0 || channel >= CHANNELS || size[0] < 0 || size[0] > buf.length) {
				size[0] = 0;
				return ERROR_PPPP_INVALID_PARAMETER;
			}
			int want = size[0];
			size[0] = channels[channel].take(buf, want, timeoutMs, this);
			if (size[0] == want) {
				return ERROR_PPPP_SUCCESSFUL;
			}
			return closedCode != 0 ? closedCode : ERROR_PPPP_TIME_OUT;
		}

		public int write(int channel, byte[] data, int len) {
			if (closedCode != 0) {
				return closedCode;
			}
			if (channel < 0 || channel >= CHANNELS || len < 0 || len > data.length) {
				return ERROR_PPPP_INVALID_PARAMETER;
			}
			try {
				synchronized (out) {
					out.writeByte(channel);
					out.writeInt(len);
					out.write(data, 0, len);
					out.flush();
				}
				return len;
			} catch (IOException e) {
				close(false);
				return closedCode;
			}
		}

		public int available(int channel) {
			return channels[channel].size();
		}

		public boolean isClosed() {
			return closedCode != 0;
		}

		/** byUs: this end called close (-14 for later calls), else the far end went (-12). */
		public void close(boolean byUs) {
			synchronized (this) {
				if (closedCode != 0) {
					return;
				}
				closedCode = byUs ? ERROR_PPPP_SESSION_CLOSED_CALLED : ERROR_PPPP_SESSION_CLOSED_REMOTE;
			}
			if (byUs) {
				try {
					synchronized (out) {
						out.writeByte(CLOSE_CHANNEL);
						out.flush();
					}
				} catch (IOException ignored) {
				}
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			for (Buffer b : channels) {
				b.wake();
			}
		}
	}

	/** The bytes received on one channel, in order. */
	static class Buffer {
		private byte[] data = new byte[64 * 1024];
		private int head = 0;
		private int count = 0;

		synchronized void put(byte[] src) {
			if (count + src.length > data.length) {
				byte[] bigger = new byte[Math.max(data.length * 2, count + src.length)];
				for (int i = 0; i < count; i++) {
					bigger[i] = data[(head + i) % data.length];
				}
				data = bigger;
				head = 0;
			}
			for (int i = 0; i < src.length; i++) {
				data[(head + count + i) % data.length] = src[i];
			}
			count += src.length;
			notifyAll();
		}

		/** Waits up to timeoutMs for want bytes; takes what is there then. */
		synchronized int take(byte[] dst, int want, int timeoutMs, Link link) {
			long end = System.currentTimeMillis() + Math.max(timeoutMs, 0);
			while (count < want && !link.isClosed()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			int n = Math.min(want, count);
			for (int i = 0; i < n; i++) {
				dst[i] = data[(head + i) % data.length];
			}
			head = (head + n) % data.length;
			count -= n;
			return n;
		}

		synchronized int size() {
			return count;
		}

		synchronized void wake() {
			notifyAll();
		}
	}
}
