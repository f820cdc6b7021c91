// Stand-in for the home gateway device on 127.0.0.1: TCP data port 8899, UDP search 48899, UDP Wi-Fi setup 49999.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gateway {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final String PREFIX = "xcmd_req";
	public static volatile String mac = "ACCF23000001", ip = "127.0.0.1", ver = "1.0", cap = "smart", ext = "";
	/** Connected to the cloud: the cloud forwards to it and reports it online. */
	public static volatile boolean online = true;
	private static Gateway inst;
	private static ServerSocket tcp;
	private static final List<Socket> clients = new ArrayList<Socket>();
	private static final List<String> commands = new ArrayList<String>();
	// Wi-Fi setup decoder: vals[i] = value of pair i (-1 unknown); pos = place in the sender's sequence.
	private static final int[] vals = new int[64];
	private static int pos = -1, last = -1, ssidCrc = -1;
	private static String password;
	private static SocketAddress sender, answered;

	public static synchronized Gateway start() {
		if (inst == null) {
			try {
				InetAddress lo = InetAddress.getByName("127.0.0.1");
				final DatagramSocket search = new DatagramSocket(48899, lo), setup = new DatagramSocket(49999, lo);
				setup.setReceiveBufferSize(1 << 20);
				daemon(new Runnable() {
					public void run() {
						byte[] b = new byte[512];
						DatagramPacket p = new DatagramPacket(b, b.length);
						try {
							while (true) {
								p.setLength(b.length);
								search.receive(p);
								if (new String(b, 0, p.getLength(), UTF8).trim().equals("xlw-search"))
									send(search, mac + "," + ip + "," + ver + "," + cap + "," + ext, p.getSocketAddress());
							}
						} catch (IOException e) {
						}
					}
				});
				daemon(new Runnable() {
					public void run() {
						byte[] b = new byte[2048];
						DatagramPacket p = new DatagramPacket(b, b.length);
						try {
							while (true) {
								p.setLength(b.length);
								setup.receive(p);
								if (setupValue(p.getLength(), p.getSocketAddress()))
									send(setup, mac + "," + ip + "," + ver + "," + cap, new InetSocketAddress(p.getAddress(), 48900));
							}
						} catch (IOException e) {
						}
					}
				});
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			clearConfig();
			inst = new Gateway();
		}
		startTcp();
		return inst;
	}

	static synchronized boolean started() {
		return inst != null;
	}

	public static synchronized void startTcp() {
		if (tcp != null)
			return;
		try {
			tcp = new ServerSocket();
			tcp.setReuseAddress(true);
			tcp.bind(new InetSocketAddress("127.0.0.1", 8899));
		} catch (IOException e) {
			tcp = null;
			throw new RuntimeException(e);
		}
		final ServerSocket ss = tcp;
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket s = ss.accept();
						synchronized (clients) {
							clients.add(s);
						}
						daemon(serve(s));
					}
				} catch (IOException e) {
				}
			}
		});
	}

	/** Closes the data port and its connections: the gateway is unreachable on the LAN. */
	public static synchronized void stopTcp() {
		close(tcp);
		tcp = null;
		synchronized (clients) {
			for (Socket s : clients)
				close(s);
			clients.clear();
		}
	}

	private static Runnable serve(final Socket s) {
		return new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				StringBuilder pending = new StringBuilder();
				try {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					for (int n; (n = in.read(buf)) > 0;) {
						pending.append(new String(buf, 0, n, UTF8));
						if (in.available() > 0)
							continue;
						out.write(receive(pending.toString()).getBytes(UTF8));
						out.flush();
						pending.setLength(0);
					}
				} catch (IOException e) {
				}
				close(s);
			}
		};
	}

	/** Takes data from the data port or the cloud: keeps each xcmd_req command, returns one answer per command. */
	public static String receive(String data) {
		StringBuilder reply = new StringBuilder();
		for (int i = data.indexOf(PREFIX), j; i >= 0; i = j) {
			j = data.indexOf(PREFIX, i + PREFIX.length());
			synchronized (commands) {
				commands.add((j < 0 ? data.substring(i) : data.substring(i, j)).trim());
			}
			reply.append("xcmd_rsp:ok");
		}
		return reply.toString();
	}

	public static List<String> commands() {
		synchronized (commands) {
			return new ArrayList<String>(commands);
		}
	}

	public static void clearCommands() {
		synchronized (commands) {
			commands.clear();
		}
	}

	/**
	 * One datagram of the Wi-Fi setup, seen only by its length v (inverse of ConfigwlHelper.buildConfigPacket).
	 * A value of 279 and up is the marker that follows value j = 10k of the sequence (279 + 28k); values
	 * come in pairs: index i at place 2i, then value + 23 at place 2i+1. Pair 0 is the SSID CRC, 1 the
	 * password CRC, 2 its length, 3.. its bytes. True when a whole password with a good CRC is newly decoded.
	 */
	static synchronized boolean setupValue(int v, SocketAddress from) {
		if (!from.equals(sender)) {
			Arrays.fill(vals, -1);
			pos = -1;
			sender = from;
			answered = null;
		}
		if (v >= 279) {
			pos = (v - 279) / 28 * 10 + 1;
			return false;
		}
		if (pos > 0 && pos % 2 == 1 && last == (pos - 1) / 2 && pos / 2 < vals.length) {
			if (vals[pos / 2] != v - 23)
				answered = null;
			vals[pos / 2] = v - 23;
		}
		last = v;
		if (pos >= 0)
			pos++;
		int len = vals[2];
		if (answered != null || len < 0 || len + 3 > vals.length)
			return false;
		byte[] pass = new byte[len];
		for (int i = 0; i < len; i++) {
			if (vals[i + 3] < 0)
				return false;
			pass[i] = (byte) vals[i + 3];
		}
		if (vals[0] < 0 || crc8(pass) != vals[1])
			return false;
		password = new String(pass, UTF8);
		ssidCrc = vals[0];
		answered = from;
		return true;
	}

	/** CRC-8 of the setup (polynomial 0x07 reflected, start 0). */
	public static int crc8(byte[] b) {
		int c = 0;
		for (byte x : b) {
			c ^= x & 0xff;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? (c >> 1) ^ 0xE0 : c >> 1;
		}
		return c;
	}

	/** The password of the last Wi-Fi setup decoded, or null. */
	public static synchronized String password() {
		return password;
	}

	/** The CRC-8 of the SSID of the last Wi-Fi setup decoded (0..255), or -1. */
	public static synchronized int ssidCrc() {
		return ssidCrc;
	}

	public static synchronized void clearConfig() {
		Arrays.fill(vals, -1);
		pos = last = ssidCrc = -1;
		password = null;
		sender = answered = null;
	}

	static void send(DatagramSocket s, String text, SocketAddress to) throws IOException {
		byte[] b = text.getBytes(UTF8);
		s.send(new DatagramPacket(b, b.length, to));
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
