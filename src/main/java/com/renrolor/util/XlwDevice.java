/*
 * Puts one facade over the provisioning, discovery, status-check and socket components and relays
 * their events to a single XlwDeviceListener. LibraryInit runs from the constructor. It cancels
 * and re-initialises each component and installs callbacks that all read the shared m_listener
 * field at event time, so the listener can be set after construction. Found devices go into the
 * XlwDeviceCheck table, which DeviceConnect and DoSendLocal use to map a MAC to its IP and status.
 * DoSend tries the local link first and falls back to the server client.
 */
package com.renrolor.util;

import android.util.Log;

public class XlwDevice {

	// error code
	public static final int ERR_BUSY 			= -1;
	/**
	 * Returned when a MAC string is null or is not exactly 12 characters long; only the length is
	 * checked, not the content.
	 */
	public static final int ERR_MAC_INVALID 	= -2;
	/**
	 * Returned when the table has no IP for the MAC, and by DoSendLocal also when the status is
	 * not 11; DoSend treats only this code as the cue to try the server.
	 */
	public static final int ERR_IP_NOT_EXIST 	= -3;
	public static final int ERR_MAC_NOT_EXIST 	= -4;
	public static final int ERR_TIMER_OUT 		= -10;
	public static final int ERR_DEVICE_OFFLINE 	= -11;

	/**
	 * While this is null, smart and search results are not added to the device table and no event
	 * is forwarded.
	 */
	private XlwDeviceListener m_listener = null;

	private static XlwDevice m_inst = null;
	/**
	 * The constructor is public and runs LibraryInit, so creating any further instance reinstalls
	 * every component callback against that instance's listener.
	 */
	public static XlwDevice getInstance() {
		if (m_inst == null) {
			m_inst = new XlwDevice();
		}
		return m_inst;
	}
	
	public XlwDevice(){
		LibraryInit();
	}

	public void SetXlwDeviceListener(XlwDeviceListener val){
		m_listener = val;
	}

	// library
	public void LibraryInit() {
					
		Log.v("xlw","LibraryInit");
		
		// smart response
		XlwSmartResponse.getInstance().cancel();
		XlwSmartResponse.getInstance().DoInit();
		XlwSmartResponse.getInstance().SetListener(new XlwSmartResponse.XlwSmartResponseListener(){
			
			@Override
			public void onSmartFound(String m_mac, String m_ip, String m_ver, String m_cap) {
				  
				if (m_listener!=null) {  
					
					// Any open local connection to this MAC is closed before the table takes the
					// newly reported IP; if the listener then returns false, the entry is removed.
					XlwClientLocal.getInstance().DoClose(m_mac);
					XlwDeviceCheck.getInstance().DeviceUpdate(m_mac, m_ip);

					if (m_listener.onSmartFound(m_mac, m_ip, m_ver, m_cap) == false) {
						XlwDeviceCheck.getInstance().DeviceDel(m_mac);
					}
				}
			}
		});
		
		// device search
		XlwDeviceSearch.getInstance().cancel();
		XlwDeviceSearch.getInstance().DoInit();
		XlwDeviceSearch.getInstance().SetDeviceSearchListener(new XlwDeviceSearch.DeviceSearchListener(){
			
			@Override
			public void onSearchFound(String m_mac, String m_ip, String m_version, String m_cap, String m_ext) {
				
				if (m_listener!=null) {
					
					// Unlike the smart-config path, a search result leaves an existing local
					// connection open.
					XlwDeviceCheck.getInstance().DeviceUpdate(m_mac, m_ip);

					// m_listener decides whether the device is kept or deleted.
					if (m_listener.onSearchFound(m_mac, m_ip, m_version, m_cap, m_ext) == false) {
						XlwDeviceCheck.getInstance().DeviceDel(m_mac);
					}
				}
			}
		});
		
		// device status check
		XlwDeviceCheck.getInstance().cancel();
		XlwDeviceCheck.getInstance().SetDeviceCheckListener(new XlwDeviceCheck.DeviceCheckListener(){
			
			@Override
			public void onStatusChange(String m_mac, int m_status) {
				
				// Status 10 closes the local connection for that MAC before the listener is told;
				// DoSendLocal sends only when the status is 11.
				if (m_status == 10) {
					XlwClientLocal.getInstance().DoClose(m_mac);
				}
				
				if (m_listener!=null) {
					m_listener.onStatusChange(m_mac, m_status);
				}
			}
		});
		// The interval is set before DoInit and run; SetStatusCheck later replaces it and restarts
		// the checker.
		XlwDeviceCheck.getInstance().m_checkInerval = 3000;
		XlwDeviceCheck.getInstance().DoInit();
		XlwDeviceCheck.getInstance().run();
		
		// local connect
		XlwClientLocal.getInstance().DoInit();
		XlwClientLocal.getInstance().SetXlwLocalClientListener(new XlwClientLocal.XlwClientLocalListener(){
			
			@Override
			public void onSendError(String m_mac, int m_error) {
				
				if (m_listener!=null) {
					// The local client reports no sequence number, so 0 is passed in its place.
					m_listener.onSendError(m_mac, 0, m_error);
				}
			}
			
			@Override
			public void onReceive(String m_mac, byte[] m_data, int m_len) {
				
				if (m_listener!=null) {
					m_listener.onReceive(m_mac, m_data, m_len);
				}
			}
		});
		
		// server connect
		XlwClientApp.getInstance().SetAppClientListener(new XlwClientApp.XlwClientAppListener(){
			
			@Override
			public void onSendError(String m_mac, int m_sn, int m_error) {
				if (m_listener!=null) {
					m_listener.onSendError(m_mac, m_sn, m_error);
				}
			}
			
			@Override
			public void onReceive(String m_mac, byte[] m_data, int m_len) {
				if (m_listener!=null) {
					m_listener.onReceive(m_mac, m_data, m_len);
				}
			}
		});
		XlwClientApp.getInstance().DoInit();
		XlwClientApp.getInstance().start();
	}

	/**
	 * The local client is re-initialised here rather than cancelled, which resets its connections.
	 * The server client, search and smart config sender stop; LibraryInit starts the server client again.
	 */
	public void LibraryRelease() {
		
		Log.v("xlw","LibraryRelease");
		
		ConfigWireless .getInstance(). cancel();
		XlwDeviceCheck .getInstance().cancel();
		XlwSmartResponse .getInstance().cancel();
		XlwClientLocal .getInstance().DoInit();
		XlwClientApp .getInstance().cancel();
		XlwDeviceSearch .getInstance().cancel();
		XlwSmart .getInstance().cancel();
	}

	public String GetLibraryVersion() {
		return "v2.0-beta4";
	}
	
	// server
	public void SetServer(String m_server) {
		
		XlwClientApp.getInstance().m_server = m_server;
	}
	
	public void SetServerTimerout(int m_timerout) {
		XlwClientApp.getInstance().m_sendTimerout = m_timerout;
	}
	
	// status check
	public void SetStatusCheck(int m_interval) {
		
		// Negative intervals are clamped to 0, and then the checker is cancelled and run again
		// with the new value.
		if (m_interval < 0) m_interval = 0;
		
		Log.v("xlw","set status check interval "+String.valueOf(m_interval));
		
		XlwDeviceCheck.getInstance().m_checkInerval = m_interval;
		
		XlwDeviceCheck.getInstance().cancel();
		XlwDeviceCheck.getInstance().run();
	}
	
	// local connect
	public void SetLocalDataPort(int m_port) {
		Log.v("xlw","set local data port "+String.valueOf(m_port));
		XlwClientLocal.getInstance().m_port = m_port;
	}
	
	// device search
	public void DeviceSearch() {		
		
		Log.v("xlw","start device search...");
		
		// Clears only the search component's list; entries already in XlwDeviceCheck stay until
		// DeviceClear. The count of 10 and the current time are stored before the restart, so the
		// new run starts from them.
		XlwDeviceSearch.getInstance().DeviceClear();
		
		XlwDeviceSearch.getInstance().m_countNeedSearch = 10;
		XlwDeviceSearch.getInstance().m_tickNeedSearch = System.currentTimeMillis();
		
		XlwDeviceSearch.getInstance().cancel();
		XlwDeviceSearch.getInstance().run();
	}
	
	public void DeviceSearchStop() {
		Log.v("xlw","stop device search...");
		XlwDeviceSearch.getInstance().cancel();
	}
	
	// device list
	public void DeviceClear() {
		XlwDeviceSearch.getInstance().DeviceClear();
		XlwDeviceCheck.getInstance().DeviceClear();
	}
	
	public int DeviceCount() {
		return XlwDeviceCheck.getInstance().DeviceCountGet();
	}
	
	public String DeviceMacGet(int index) {
		return XlwDeviceCheck.getInstance().DeviceMacGet(index);
	}
	
	public String DeviceIpGet(int index) {
		return XlwDeviceCheck.getInstance().DeviceIpGet(index);
	}
	
	public String DeviceIpGet(String m_mac) {
		return XlwDeviceCheck.getInstance().DeviceIpGet(m_mac);
	}
	
	public int DeviceStatusGet(String m_mac) {
		return XlwDeviceCheck.getInstance().DeviceStatusGet(m_mac);
	}
	
	// smart config
	public boolean SmartConfigStart(String ssid, String pass, int timeOut) {
		
		Log.v("xlw",String.format("SmartConfigStart(), ssid=%s, timeout=%d", ssid,timeOut));
		
		// The limit counts characters, not encoded bytes, and a null pass throws here.
		if (pass.length() > 20) {
			return false;
		}
		
		// start receiver
		XlwSmartResponse.getInstance().cancel();
		ConfigWireless.getInstance().cancel();
		// Any earlier receiver and sender are cancelled first; if the receiver cannot start, false
		// is returned before anything is sent.
		if (XlwSmartResponse.getInstance().run() == false) {
			return false;
		}
		
		XlwSmart.ssid = ssid;
		XlwSmart.pass = pass;
		// Turns the relative timeout into an absolute deadline in milliseconds, 3000 earlier than
		// asked: timeOut 60000 gives a deadline 57000 after now.
		XlwSmart.timeOut = timeOut + System.currentTimeMillis() - 3000;
		XlwSmart.getInstance().run();
		
		return true;
	}
	
	public void SmartConfigStop() {
		XlwSmart .getInstance().cancel();
	}
	
	public int SmartConfigProgressGet() {
		return XlwSmart.progress;
	}
	
	// local connect
	public int DeviceConnect(String m_mac) {
		
		int m_status = 0;
		
		Log.v("xlw",String.format("DeviceConnect(), mac=%s", m_mac));
		
		if ((m_mac == null) || (m_mac.length()!=12)) {
			return ERR_MAC_INVALID;
		}

		// Get ip string from device check class.
		String m_ip = XlwDeviceCheck.getInstance().DeviceIpGet(m_mac);
		// An empty string from the table means no IP is known for this MAC, so no connection is
		// tried.
		if (m_ip.equals("")) {
			return ERR_IP_NOT_EXIST;
		}
		
		// connect.
		m_status = XlwClientLocal.getInstance().DoConnect(m_mac,m_ip);
		
		return m_status;
	}
	
	public int DeviceIsConnected(String m_mac) {

		Log.v("xlw",String.format("DeviceIsConnected(), mac=%s", m_mac));

		if ((m_mac == null) || (m_mac.length()!=12)) {
			return ERR_MAC_INVALID;
		}

		return XlwClientLocal.getInstance().IsConnected(m_mac);
	}

	public int DoSendLocal(String m_mac,byte [] m_data,int m_len) {  
		  
		String m_ip;
		int m_status;
		int m_sock_status;
		
		if ((m_mac == null) || (m_mac.length()!=12)) {
			return ERR_MAC_INVALID;
		}

		// Get ip string from device check class.
		m_ip = DeviceIpGet(m_mac);
		// The status must be exactly 11; a known IP with any other status still returns
		// ERR_IP_NOT_EXIST, which sends DoSend on to the server.
		m_status = DeviceStatusGet(m_mac);
		Log.v("xlw",String.format("mac=%s, i=%s, status=%d", m_mac,m_ip,m_status));
		
		// Check ip string.
		if (m_ip.equals("")||(m_status != 11)) {
			return ERR_IP_NOT_EXIST;
		}
		
		Log.v("xlw",String.format("DoSendLocal(), mac=%s, length=%d", m_mac,m_len));
		m_sock_status = XlwClientLocal.getInstance().DoSend(m_mac,m_ip,m_data,m_len);
		
		return m_sock_status;
	}
	
	public int DoSendServer(String m_mac,byte [] m_data,int m_len) {
		
		if ((m_mac == null) || (m_mac.length()!=12)) {
			return ERR_MAC_INVALID;
		}
		
		Log.v("xlw",String.format("DoSendServer(), mac=%s, length=%d", m_mac,m_len));
		return XlwClientApp.getInstance().DoSend(m_mac,m_data,m_len);
	}
	
	public int DoSend(String m_mac,byte [] m_data,int m_len) {
		
		int m_sock_status = 0;
		
		Log.v("xlw",String.format("DoSend(), mac=%s, length=%d", m_mac,m_len));
		
		m_sock_status = DoSendLocal(m_mac,m_data,m_len);
		// Only ERR_IP_NOT_EXIST falls back to the server; an invalid MAC or any other code from
		// the local client is returned unchanged.
		if (m_sock_status == ERR_IP_NOT_EXIST) {
			m_sock_status = DoSendServer(m_mac,m_data,m_len); // try to send to server
		}
		
		return m_sock_status;
	}
    
	/**
	 * onSmartFound and onSearchFound return whether the reported device stays in the table: false
	 * deletes it right after it was added.
	 */
	public interface XlwDeviceListener {
    	public void onReceive(String m_mac,byte [] m_data,int m_len);
    	public boolean onSmartFound(String m_mac,String m_ip,String m_ver,String m_cap);
    	public boolean onSearchFound(String m_mac,String m_ip,String m_ver,String m_cap,String m_ext);
    	public void onStatusChange(String m_mac,int m_status);
    	public void onSendError(String m_mac,int m_sn,int m_error);
    }
}
