/*
 * Keeps at most one TCP socket per MAC in m_socks, connected to port m_port at the device's IP.
 * DoSend opens a socket on demand through DoConnect and writes raw bytes. Each connection's daemon
 * reader passes received chunks to onReceive, and removes its own socket from the map when the
 * stream ends or fails.
 */
package com.renrolor.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One TCP connection per MAC to the device's data port m_port. A reader thread per connection
 * passes what the device sends to the listener.
 */
public class XlwClientLocal {

	public volatile int m_port = 8899;

	private static XlwClientLocal m_inst = new XlwClientLocal();
	private XlwClientLocalListener m_listener = null;
	private final HashMap<String, Socket> m_socks = new HashMap<String, Socket>();

	public static XlwClientLocal getInstance() {
		return m_inst;
	}

	public void SetXlwLocalClientListener(XlwClientLocalListener val) {
		m_listener = val;
	}

	private static void Close(Socket m_s) {
		try {
			m_s.close();
		} catch (IOException e) {
		}
	}

	public synchronized int DoConnect(final String m_mac, String m_ip) {
		
		// A socket that is still open counts as connected, so it is reused.
		if (IsConnected(m_mac) == 1) return 0;
		final Socket m_s = new Socket();
		try {
			// The connect runs while holding the lock, so other calls on this object wait up to
			// its 3 s timeout.
			m_s.connect(new InetSocketAddress(m_ip, m_port), 3000);
		} catch (SocketTimeoutException e) {
			Close(m_s);
			return XlwDevice.ERR_TIMER_OUT;
		} catch (Exception e) {
			Close(m_s);
			return XlwDevice.ERR_DEVICE_OFFLINE;
		}
		m_socks.put(m_mac, m_s);
		Thread m_reader = new Thread() {
			public void run() {
				byte[] m_buf = new byte[1024];
				try {
					InputStream m_in = m_s.getInputStream();
					int n;
					while ((n = m_in.read(m_buf)) > 0) {
						// A copy of the n bytes read, since the buffer is reused for the next
						// read.
						if (m_listener != null) m_listener.onReceive(m_mac, Arrays.copyOf(m_buf, n), n);
					}
				} catch (IOException e) {
				}
				synchronized (XlwClientLocal.this) {
					// Removed only if the map still holds this socket, so a newer connection for
					// the same MAC stays.
					if (m_socks.get(m_mac) == m_s) m_socks.remove(m_mac);
				}
				Close(m_s);
			}
		};
		m_reader.setDaemon(true);
		m_reader.start();
		return 0;
	}

	public synchronized int IsConnected(String m_mac) {
		Socket m_s = m_socks.get(m_mac);
		return ((m_s != null) && !m_s.isClosed()) ? 1 : 0;
	}

	public int DoSend(String m_mac, String m_ip, byte[] m_data, int m_len) {
		
		int m_ret;
		// Connect and write share one lock, so the reader cannot remove the socket in between.
		synchronized (this) {
			m_ret = DoConnect(m_mac, m_ip);
			if (m_ret == 0) {
				try {
					m_socks.get(m_mac).getOutputStream().write(m_data, 0, m_len);
					m_ret = m_len;
				} catch (IOException e) {
					DoClose(m_mac);
					m_ret = XlwDevice.ERR_DEVICE_OFFLINE;
				}
			}
		}
		// Only a negative code reaches the listener, and the call is made outside the lock.
		if ((m_ret < 0) && (m_listener != null)) {
			m_listener.onSendError(m_mac, m_ret);
		}
		return m_ret;
	}

	public synchronized void DoClose(String m_mac) {
		Socket m_s = m_socks.remove(m_mac);
		if (m_s != null) Close(m_s);
	}

	public synchronized void DoInit() {
		for (Socket m_s : m_socks.values()) Close(m_s);
		m_socks.clear();
	}

	public interface XlwClientLocalListener {
		public void onSendError(String m_mac, int m_error);
		public void onReceive(String m_mac, byte[] m_data, int m_len);
	}
}
