/*
 * Keeps a table of devices by MAC, with IP and status, plus a daemon thread started by run() that
 * probes them. CheckAll copies the MAC/IP pairs under the lock and tries a 1 s TCP connect to each
 * on XlwClientLocal's port. It writes the status back only if the device is still listed with the
 * same IP, and calls the listener on each change. cancel() stops the thread; the table keeps its
 * entries.
 */
package com.renrolor.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The device table (mac, ip, status). Every m_checkInerval ms a TCP connect to each device's data
 * port sets its status: 11 reachable, 10 not (0 until first checked). Changes go to the listener.
 */
public class XlwDeviceCheck {

	/**
	 * Read before each sleep, so a change applies to the next wait. A value of 0 or less at run()
	 * starts no thread.
	 */
	public volatile int m_checkInerval = 3000;

	private static XlwDeviceCheck m_inst = new XlwDeviceCheck();
	private DeviceCheckListener m_listener = null;
	private final ArrayList<Device> m_list = new ArrayList<Device>();
	private volatile Thread m_thread = null;

	private static class Device {
		String mac, ip;
		int status = 0;
	}

	public static XlwDeviceCheck getInstance() {
		return m_inst;
	}

	public void SetDeviceCheckListener(DeviceCheckListener val) {
		m_listener = val;
	}

	public void DoInit() {
		DeviceClear();
	}

	/**
	 * Linear search; every caller holds the lock.
	 */
	private Device Find(String m_mac) {
		for (Device d : m_list) {
			if (d.mac.equals(m_mac)) return d;
		}
		return null;
	}

	/**
	 * A known MAC keeps its status with the new IP until a check of that IP changes it.
	 */
	public synchronized void DeviceUpdate(String m_mac, String m_ip) {
		Device d = Find(m_mac);
		if (d == null) {
			d = new Device();
			d.mac = m_mac;
			m_list.add(d);
		}
		d.ip = m_ip;
	}

	public synchronized void DeviceDel(String m_mac) {
		m_list.remove(Find(m_mac));
	}

	public synchronized void DeviceClear() {
		m_list.clear();
	}

	public synchronized int DeviceCountGet() {
		return m_list.size();
	}

	public synchronized String DeviceMacGet(int index) {
		// An index out of range gives "" rather than an exception.
		return (index >= 0 && index < m_list.size()) ? m_list.get(index).mac : "";
	}

	public synchronized String DeviceIpGet(int index) {
		return (index >= 0 && index < m_list.size()) ? m_list.get(index).ip : "";
	}

	public synchronized String DeviceIpGet(String m_mac) {
		Device d = Find(m_mac);
		return (d == null) ? "" : d.ip;
	}

	public synchronized int DeviceStatusGet(String m_mac) {
		Device d = Find(m_mac);
		return (d == null) ? 0 : d.status;
	}

	// Checks every device once; callbacks are made outside the table lock.
	private void CheckAll() {
		String[][] m_devs;
		synchronized (this) {
			m_devs = new String[m_list.size()][];
			for (int i = 0; i < m_devs.length; i++) {
				m_devs[i] = new String[] { m_list.get(i).mac, m_list.get(i).ip };
			}
		}
		for (String[] m_dev : m_devs) {
			int m_status = 10;
			Socket m_s = new Socket();
			try {
				m_s.connect(new InetSocketAddress(m_dev[1], XlwClientLocal.getInstance().m_port), 1000);
				m_status = 11;
			} catch (Exception e) {
			}
			try {
				m_s.close();
			} catch (IOException e) {
			}
			boolean m_changed = false;
			synchronized (this) {
				Device d = Find(m_dev[0]);
				// The IP test drops the result for a device whose IP changed during the probe.
				if ((d != null) && d.ip.equals(m_dev[1]) && (d.status != m_status)) {
					d.status = m_status;
					m_changed = true;
				}
			}
			if (m_changed && (m_listener != null)) {
				m_listener.onStatusChange(m_dev[0], m_status);
			}
		}
	}

	// An interval of 0 leaves the check stopped.
	public synchronized void run() {
		
		cancel();
		if (m_checkInerval <= 0) return;
		m_thread = new Thread() {
			public void run() {
				try {
					while (m_thread == this) {
						CheckAll();
						Thread.sleep(m_checkInerval);
					}
				} catch (InterruptedException e) {
				}
			}
		};
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void cancel() {
		Thread m_old = m_thread;
		m_thread = null;
		// The interrupt flag makes the old thread's next sleep throw, so it ends after finishing
		// its current pass.
		if (m_old != null) m_old.interrupt();
	}

	public interface DeviceCheckListener {
		public void onStatusChange(String m_mac, int m_status);
	}
}
