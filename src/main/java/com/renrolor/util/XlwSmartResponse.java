/*
 * run() binds UDP port 48900, and a daemon thread passes each reply of four comma fields to
 * onSmartFound once per MAC. The found set is cleared on each successful run(). cancel() closes
 * the socket and joins the thread so that a following run() can bind the port again. run() returns
 * false when the bind fails.
 */
package com.renrolor.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Listens on UDP 48900 for the answer of a configured device, text "mac,ip,ver,cap", and reports
 * each MAC once per run().
 */
public class XlwSmartResponse {

	private static XlwSmartResponse m_inst = new XlwSmartResponse();
	private XlwSmartResponseListener m_listener = null;
	private final Set<String> m_found = Collections.synchronizedSet(new HashSet<String>());
	private DatagramSocket m_sock = null;
	private Thread m_thread = null;

	public static XlwSmartResponse getInstance() {
		return m_inst;
	}

	public void DoInit() {
		m_found.clear();
	}

	public void SetListener(XlwSmartResponseListener val) {
		m_listener = val;
	}

	public synchronized boolean run() {
		
		cancel();
		final DatagramSocket m_s;
		try {
			m_s = new DatagramSocket(48900);
		} catch (IOException e) {
			Log.v("xlw","smart response port busy: "+e);
			return false;
		}
		m_sock = m_s;
		// Cleared only after the bind succeeds, so a failed run() keeps the MACs already reported.
		DoInit();
		m_thread = new Thread() {
			public void run() {
				byte[] m_buf = new byte[512];
				try {
					while (true) {
						DatagramPacket m_p = new DatagramPacket(m_buf, m_buf.length);
						// Throws once cancel() closes the socket, which ends the loop.
						m_s.receive(m_p);
						String[] f = new String(m_p.getData(), 0, m_p.getLength(), "UTF-8").trim().split(",", 4);
						if ((f.length == 4) && m_found.add(f[0]) && (m_listener != null)) {
							m_listener.onSmartFound(f[0], f[1], f[2], f[3]);
						}
					}
				} catch (IOException e) {
					Log.v("xlw","smart response end: "+e);
				}
			}
		};
		m_thread.setDaemon(true);
		m_thread.start();
		return true;
	}

	public synchronized void cancel() {
		if (m_sock != null) {
			m_sock.close();
			m_sock = null;
		}
		// The port is only freed once the receiver has left receive(), so wait for it to end.
		if ((m_thread != null) && (m_thread != Thread.currentThread())) {
			// When cancel() is called from the receiver itself, e.g. through its listener, the
			// join is skipped, since a thread waiting on itself never returns.
			try {
				m_thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			m_thread = null;
		}
	}

	public interface XlwSmartResponseListener {
		public void onSmartFound(String m_mac, String m_ip, String m_ver, String m_cap);
	}
}
