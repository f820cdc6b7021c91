/*
 * Keeps one line-based TCP session to the server in m_server and pairs each command with its
 * answer by serial number. start() runs a daemon thread that loops Session() and CheckTimeout()
 * with a one-second pause. Session connects, publishes the socket and stream under the instance
 * lock for DoSend, and passes each received line to OnLine. DoSend files each serial with its MAC
 * and deadline in m_wait; an ok or err answer removes it, and CheckTimeout reports expired ones as
 * ERR_TIMER_OUT. Changing m_server ends the session after the next read, and the loop reconnects
 * to the new address.
 */
package com.renrolor.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Line connection to the server m_server ("host:port"), kept up by a daemon thread. Sends
 * "send <mac> <sn> <hex>", reads "ok <sn>", "err <sn> <code>" and "recv <mac> <hex>".
 */
public class XlwClientApp {

	/**
	 * The port is what follows the last colon. With no colon, or one at the start (e.g. "" or
	 * ":80"), Session returns without connecting.
	 */
	public volatile String m_server = "";
	public volatile int m_sendTimerout = 5000;

	private static XlwClientApp m_inst = new XlwClientApp();
	private XlwClientAppListener m_listener = null;
	/**
	 * The thread loop runs only while this field holds that thread, so clearing or replacing it
	 * stops the old loop after its current pass.
	 */
	private volatile Thread m_thread = null;
	private Socket m_sock = null;
	private OutputStream m_out = null;
	private int m_sn = 0;
	// sn -> {mac, deadline}
	private final LinkedHashMap<Integer, Object[]> m_wait = new LinkedHashMap<Integer, Object[]>();

	public static XlwClientApp getInstance() {
		return m_inst;
	}

	public void SetAppClientListener(XlwClientAppListener val) {
		m_listener = val;
	}

	// Forgets the sends waiting for an answer and drops the connection (the thread reconnects).
	public synchronized void DoInit() {
		// Pending sends are dropped without any error callback. Closing the socket makes the
		// reader's read fail, which ends Session.
		m_wait.clear();
		if (m_sock != null) Close(m_sock);
	}

	// Ends the connection thread; start() makes a new one.
	public synchronized void cancel() {
		// Cleared before DoInit closes the socket, so the woken loop sees it is no longer current
		// and exits instead of reconnecting.
		m_thread = null;
		DoInit();
	}

	private static void Close(Socket m_s) {
		try {
			m_s.close();
		} catch (IOException e) {
		}
	}

	public synchronized void start() {
		
		if (m_thread != null) return;
		m_thread = new Thread() {
			public void run() {
				while (m_thread == this) {
					Session();
					CheckTimeout();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		m_thread.setDaemon(true);
		m_thread.start();
	}

	private void Session() {
		
		String m_srv = m_server;
		int m_colon = m_srv.lastIndexOf(':');
		if (m_colon <= 0) return;
		Socket m_s = new Socket();
		try {
			m_s.connect(new InetSocketAddress(m_srv.substring(0, m_colon), Integer.parseInt(m_srv.substring(m_colon + 1))), 3000);
			m_s.setSoTimeout(500);
			InputStream m_in = new BufferedInputStream(m_s.getInputStream());
			synchronized (this) {
				m_sock = m_s;
				m_out = m_s.getOutputStream();
			}
			Log.v("xlw","server connected "+m_srv);
			ByteArrayOutputStream m_line = new ByteArrayOutputStream();
			while (m_srv.equals(m_server) && (m_thread == Thread.currentThread())) {
				int c;
				try {
					c = m_in.read();
				} catch (SocketTimeoutException e) {
					CheckTimeout();
					continue;
				}
				if (c < 0) break;
				if (c != '\n') {
					m_line.write(c);
					continue;
				}
				// Bytes are gathered up to the newline and decoded as a whole, so a UTF-8
				// character split across reads stays intact. trim drops a trailing carriage
				// return.
				OnLine(m_line.toString("UTF-8").trim());
				m_line.reset();
			}
		} catch (Exception e) {
			Log.v("xlw","server connection: "+e);
		}
		synchronized (this) {
			// DoSend may already have cleared these after a failed write.
			if (m_sock == m_s) {
				m_sock = null;
				m_out = null;
			}
		}
		Close(m_s);
	}

	private synchronized String Answered(int m_sn) {
		Object[] m_w = m_wait.remove(m_sn);
		return (m_w == null) ? null : (String)m_w[0];
	}

	private void OnLine(String m_line) {
		
		String[] f = m_line.split(" ");
		if (f[0].equals("ok") && (f.length >= 2)) {
			Answered(Integer.parseInt(f[1]));
		} else if (f[0].equals("err") && (f.length >= 3)) {
			int m_sn = Integer.parseInt(f[1]);
			String m_mac = Answered(m_sn);
			// An err for a serial that already timed out finds no MAC and is dropped, so each send
			// gets at most one error callback.
			if ((m_mac != null) && (m_listener != null)) m_listener.onSendError(m_mac, m_sn, Integer.parseInt(f[2]));
		} else if (f[0].equals("recv") && (f.length >= 2)) {
			String m_hex = (f.length >= 3) ? f[2] : "";
			// Hex pairs become bytes: "0AFF" gives {0x0A, (byte)0xFF}. An odd last digit is
			// ignored.
			byte[] m_data = new byte[m_hex.length() / 2];
			for (int i = 0; i < m_data.length; i++) {
				m_data[i] = (byte)Integer.parseInt(m_hex.substring(i * 2, i * 2 + 2), 16);
			}
			if (m_listener != null) m_listener.onReceive(f[1], m_data, m_data.length);
		}
	}

	private void CheckTimeout() {
		
		ArrayList<Object[]> m_late = new ArrayList<Object[]>();
		long m_now = System.currentTimeMillis();
		synchronized (this) {
			Iterator<Map.Entry<Integer, Object[]>> it = m_wait.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Object[]> m_e = it.next();
				if ((Long)m_e.getValue()[1] <= m_now) {
					m_late.add(new Object[] { m_e.getValue()[0], m_e.getKey() });
					it.remove();
				}
			}
		}
		for (Object[] m_l : m_late) {
			if (m_listener != null) m_listener.onSendError((String)m_l[0], (Integer)m_l[1], XlwDevice.ERR_TIMER_OUT);
		}
	}

	public synchronized int DoSend(String m_mac, byte[] m_data, int m_len) {
		
		if (m_out == null) return XlwDevice.ERR_DEVICE_OFFLINE;
		// Serials run 1, 2, … Integer.MAX_VALUE and then back to 1, since MAX_VALUE % MAX_VALUE is
		// 0, so they stay positive.
		m_sn = (m_sn % Integer.MAX_VALUE) + 1;
		StringBuilder m_cmd = new StringBuilder("send " + m_mac + " " + m_sn + " ");
		for (int i = 0; i < m_len; i++) {
			m_cmd.append(String.format("%02X", m_data[i] & 0xff));
		}
		// Filed before writing, so an answer that arrives at once finds its entry.
		m_wait.put(m_sn, new Object[] { m_mac, System.currentTimeMillis() + m_sendTimerout });
		try {
			m_out.write(m_cmd.append('\n').toString().getBytes("UTF-8"));
			m_out.flush();
		} catch (IOException e) {
			m_wait.remove(m_sn);
			Close(m_sock);
			m_sock = null;
			m_out = null;
			return XlwDevice.ERR_DEVICE_OFFLINE;
		}
		return m_sn;
	}

	public interface XlwClientAppListener {
		public void onSendError(String m_mac, int m_sn, int m_error);
		public void onReceive(String m_mac, byte[] m_data, int m_len);
	}
}
