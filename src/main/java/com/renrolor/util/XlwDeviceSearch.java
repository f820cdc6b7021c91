/*
 * run() opens a broadcast UDP socket and starts a daemon thread. While m_countNeedSearch is
 * positive, the thread sends PROBE to port 48899 at XlwSmart.GetBroadcast() each time
 * m_tickNeedSearch is reached, and listens for replies in between. A reply of five comma fields
 * goes to the listener the first time its MAC is seen since DeviceClear. cancel() closes the
 * socket, which ends the thread.
 */
package com.renrolor.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * LAN search: sends m_countNeedSearch probes "xlw-search" to UDP 48899, one second apart from
 * m_tickNeedSearch, and reports each answer "mac,ip,ver,cap,ext" once per MAC.
 */
public class XlwDeviceSearch {

	public static final String PROBE = "xlw-search";

	public volatile int m_countNeedSearch = 0;
	/**
	 * Absolute time in ms of the next probe, set together with the count before run(). For
	 * example, count 3 from now probes at now, +1 s and +2 s, then listens until now+3 s.
	 */
	public volatile long m_tickNeedSearch = 0;

	private static XlwDeviceSearch m_inst = new XlwDeviceSearch();
	private DeviceSearchListener m_listener = null;
	private final Set<String> m_found = Collections.synchronizedSet(new HashSet<String>());
	private DatagramSocket m_sock = null;

	public static XlwDeviceSearch getInstance() {
		return m_inst;
	}

	public void DoInit() {
		m_countNeedSearch = 0;
		DeviceClear();
	}

	public void DeviceClear() {
		m_found.clear();
	}

	public void SetDeviceSearchListener(DeviceSearchListener val) {
		m_listener = val;
	}

	public synchronized void run() {
		
		cancel();
		final DatagramSocket m_s;
		try {
			m_s = new DatagramSocket();
			m_s.setBroadcast(true);
		} catch (IOException e) {
			Log.v("xlw","device search socket: "+e);
			return;
		}
		m_sock = m_s;
		Thread m_thread = new Thread() {
			public void run() {
				byte[] m_probe = PROBE.getBytes();
				byte[] m_buf = new byte[512];
				try {
					InetAddress m_addr = XlwSmart.GetBroadcast();
					// after the last probe, answers are awaited until one second has passed
					while ((m_countNeedSearch > 0) || (System.currentTimeMillis() < m_tickNeedSearch)) {
						long m_now = System.currentTimeMillis();
						if ((m_countNeedSearch > 0) && (m_now >= m_tickNeedSearch)) {
							m_s.send(new DatagramPacket(m_probe, m_probe.length, m_addr, 48899));
							m_countNeedSearch--;
							m_tickNeedSearch += 1000;
							continue;
						}
						// The wait ends no later than the next tick. It is at least 1 ms, since a
						// timeout of 0 would block forever.
						m_s.setSoTimeout((int)Math.max(1, m_tickNeedSearch - m_now));
						DatagramPacket m_p = new DatagramPacket(m_buf, m_buf.length);
						try {
							m_s.receive(m_p);
						} catch (SocketTimeoutException e) {
							continue;
						}
						// Limit 5 keeps commas inside the last field; replies with fewer fields
						// are ignored.
						String[] f = new String(m_p.getData(), 0, m_p.getLength(), "UTF-8").trim().split(",", 5);
						if ((f.length == 5) && m_found.add(f[0]) && (m_listener != null)) {
							m_listener.onSearchFound(f[0], f[1], f[2], f[3], f[4]);
						}
					}
				} catch (IOException e) {
					Log.v("xlw","device search end: "+e);
				}
				// Also reached when cancel() closes the socket and receive throws.
				m_s.close();
			}
		};
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void cancel() {
		if (m_sock != null) {
			m_sock.close();
			m_sock = null;
		}
	}

	public interface DeviceSearchListener {
		public void onSearchFound(String m_mac, String m_ip, String m_version, String m_cap, String m_ext);
	}
}
