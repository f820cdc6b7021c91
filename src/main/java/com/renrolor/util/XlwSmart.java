package com.renrolor.util;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Smart config sender: each value of ConfigwlHelper.buildConfigPacket goes out as the length of one
 * UDP datagram to port 49999, round after round, until timeOut (absolute ms) or cancel().
 */
public class XlwSmart {

	public static String ssid = "";
	public static String pass = "";
	/**
	 * Absolute ms. It is checked only between rounds, and a time already past sends nothing.
	 */
	public static long timeOut = 0;
	public static int progress = 0;

	private static XlwSmart m_inst = new XlwSmart();
	private volatile Thread m_thread = null;

	public static XlwSmart getInstance() {
		return m_inst;
	}

	// Broadcast address of all UDP of this package, system property xlw.broadcast.
	static InetAddress GetBroadcast() throws UnknownHostException {
		return InetAddress.getByName(System.getProperty("xlw.broadcast", "255.255.255.255"));
	}

	public synchronized void run() {
		
		cancel();
		progress = 0;
		final int[] m_values = ConfigwlHelper.buildConfigPacket(ssid, pass);
		m_thread = new Thread() {
			public void run() {
				DatagramSocket m_sock = null;
				try {
					m_sock = new DatagramSocket();
					m_sock.setBroadcast(true);
					InetAddress m_addr = GetBroadcast();
					byte[] m_buf = new byte[512];
					while ((m_thread == this) && (System.currentTimeMillis() < timeOut)) {
						for (int i = 0; (i < m_values.length) && (m_thread == this); i++) {
							// The payload is zeros; only the datagram length carries the value, so
							// each value must lie within 0 to 512.
							m_sock.send(new DatagramPacket(m_buf, m_values[i], m_addr, 49999));
							progress++;
							// 5 ms between datagrams; the interrupt from cancel() ends the sleep
							// at once.
							Thread.sleep(5);
						}
					}
				} catch (Exception e) {
					Log.v("xlw","smart send end: "+e);
				}
				if (m_sock != null) m_sock.close();
			}
		};
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void cancel() {
		Thread m_old = m_thread;
		m_thread = null;
		if (m_old != null) m_old.interrupt();
	}
}
