/*
 * Configures a Wi-Fi socket device onto the phone's current network by SmartConfig, then records
 * the device that answers. The bt_set button calls DoSmartConfigStart, which sends the connected
 * SSID and the typed password through the shared XlwDevice instance and stores the start time. A
 * one-second Timer polls progress while that start time is above zero. The listener callbacks stop
 * SmartConfig, reset the start time and close the page. Every status line, from any thread, goes
 * through SetPrompt and MsgHandler so that noteTextView is written on the main thread.
 */
package com.yk.activity;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrolor.util.XlwDevice;
import com.yk.unit.NetThread;
import com.yk.unit.Sp;
import com.yk.unit.Urls;

import java.util.Timer;
import java.util.TimerTask;

public class SetXlwDeviceActivity extends Activity {

	/**
	 * Message what-code for the network reply posted to MsgHandler; it must differ from 102, which
	 * SetPrompt uses for prompt refreshes.
	 */
	private static final int SET_MAC = 1;
	TextView noteTextView;
	EditText pswEditText;
	EditText ssidEditText;
	MyApplication app;
	String note;
	private Timer myTimer;
	/**
	 * Zero means no SmartConfig run is active: the timer task only reports while this is above
	 * zero, and both onSmartFound and onStatusChange set it back to zero.
	 */
	private long m_iTickSmartConfigStart = 0; // 用来记录SmartConfig的起止时间，差值用来动态显示秒数
	private int m_iSmartconfigProgress = 0; // 用来记录SmartConfig的进度,代表已经发出了多少包。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_xlw_device);
		app = (MyApplication) getApplication();
		init();
		initData();
		MySetTimer();
		// The listener is set on the shared XlwDevice instance, so onDestroy must clear it to stop
		// callbacks reaching this finished activity.
		XlwDevice.getInstance().SetXlwDeviceListener(new XlwDevice.XlwDeviceListener() {

			// 设备在线状态改变时停止SmartConfig并关闭页面
			@Override
			public void onStatusChange(String mac, int status) {
				System.out.println("onStatusChange");
				m_iTickSmartConfigStart = 0; // 停止计时
				XlwDevice.getInstance().SmartConfigStop();
				SetPrompt(String.format("onDeviceChange(): mac=%s, status=%d", mac, status));
				finish();
			}

		
			// 命令发送出错回调，按错误码显示提示
			@Override
			public void onSendError(String mac, int sn, int err) {
				if (err == XlwDevice.ERR_BUSY)
					SetPrompt(String.format("onSendError(): mac=%s, sn=%d, send busy", mac, sn));
				else if (err == XlwDevice.ERR_TIMER_OUT)
					SetPrompt(String.format("onSendError(): mac=%s, sn=%d, send time out", mac, sn));
				else if (err == XlwDevice.ERR_MAC_INVALID)
					SetPrompt(String.format("onSendError(): mac=%s, sn=%d, device mac invalid", mac, sn));
				else if (err == XlwDevice.ERR_DEVICE_OFFLINE)
					SetPrompt(String.format("onSendError(): mac=%s, sn=%d, device offline", mac, sn));
				else if (err == XlwDevice.ERR_IP_NOT_EXIST)
					SetPrompt(String.format("onSendError(): mac=%s, sn=%d, device not in local network", mac, sn));
				else if (err == XlwDevice.ERR_MAC_NOT_EXIST)
					SetPrompt(String.format("onSendError(): mac=%s, sn=%d, device not in local network", mac, sn));
			}

			@Override
			public boolean onSmartFound(String mac, String ip, String version, String capability) {
				System.out.println("onSmartFound");
				m_iTickSmartConfigStart = 0; // 停止计时
				XlwDevice.getInstance().SmartConfigStop(); // 第一个搜到的就退出了。
				SetPrompt(String.format("onSmartFound(count=(%d): mac=%s, ip=%s, ver=%s, cap=%s", 1, mac, ip, version, capability));
				// Mac and ip are kept in the application object for this session and saved under
				// keys suffixed with userId, the same keys StartActivity.isLogin reads at the next
				// launch.
				app.mac = mac;
				app.ip = ip;
				Sp.setSp(SetXlwDeviceActivity.this, "sp_mac" + app.userId, mac);
				Sp.setSp(SetXlwDeviceActivity.this, "sp_ip" + app.userId, ip);

				String url = Urls.getUserMac(app.mac, app.userId);
				// The request runs on its own thread and its reply comes back through MsgHandler
				// with what SET_MAC; finish() below does not wait for it.
				new Thread(new NetThread.GetDataThread(MsgHandler, url, SET_MAC)).start();
				finish();
				return true;
			}

			@Override
			public boolean onSearchFound(String mac, String ip, String version, String capability, String name) {
				System.out.println("onSearchFound");
				return false;
			}

			// 接收到数据的回调函数
			@Override
			public void onReceive(String mac, byte[] data, int len) {
				System.out.println("onReceive");
			}

		});
	}

	private void init() {
		noteTextView = (TextView) findViewById(R.id.noteTextView);
		pswEditText = (EditText) findViewById(R.id.pswEditText);
		ssidEditText = (EditText) findViewById(R.id.ssidEditText);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setVisibility(View.GONE);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("配置WIFI");
		Button bt_set = (Button) findViewById(R.id.bt_set);
		bt_set.setOnClickListener(onClickListener);

	}

	private void saveData() {

	}

	/**
	 * If Wi-Fi is off, the SSID field keeps whatever the layout gives it.
	 */
	private void initData() {
		WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifi_service.isWifiEnabled()) { // Wifi不可用
			return;
		}

		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		String ssidNow = wifiinfo.getSSID();
		if ((ssidNow != null) && (ssidNow.length() > 0)) {
			String strHead = ssidNow.substring(0, 1);
			// getSSID can wrap the name in double quotes, so the first and last characters are
			// dropped, e.g. "\"Home\"" becomes Home.
			if (strHead.equals("\"")) {
				ssidNow = ssidNow.substring(1, ssidNow.length() - 1);
			}
			ssidEditText.setText(ssidNow);
		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				saveData();
				finish();
				break;
			case R.id.bt_set:
				DoSmartConfigStart();
				break;
			}
		}
	};

	// 开始SmartConfig流程。
	private void DoSmartConfigStart() {
		// SmartConfig always uses the SSID of the current connection, and it overwrites the edit
		// text with it. Only the password comes from user input. An empty SSID does nothing and
		// shows no message.
		WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifi_service.isWifiEnabled()) { // Wifi不可用
			Toast.makeText(this, "没有连接WIFI", Toast.LENGTH_SHORT).show();
			return;
		}

		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		String ssidNow = wifiinfo.getSSID();
		if ((ssidNow != null) && (ssidNow.length() > 0)) {
			String strHead = ssidNow.substring(0, 1);
			if (strHead.equals("\"")) {
				ssidNow = ssidNow.substring(1, ssidNow.length() - 1);
			}
			ssidEditText.setText(ssidNow);
			System.out.println(ssidNow);
			if (!XlwDevice.getInstance().SmartConfigStart(ssidNow, pswEditText.getText().toString(), 120000)) {
				Toast.makeText(this, "SmartConfig Failed, mabey is start by another app", Toast.LENGTH_SHORT).show();
			} else {
				// The timer starts counting only when SmartConfigStart returned true, so a failed
				// start shows a toast but no progress line.
				m_iTickSmartConfigStart = System.currentTimeMillis(); // 保存开始的时间
			}
		}
	}

	// 定时器，主要用来更新秒数显示
	private void MySetTimer() {
		myTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Elapsed seconds use integer division, e.g. a start at 1000000 ms and a tick at
				// 1005300 ms show 5 sec.
				if (m_iTickSmartConfigStart > 0) {
					m_iSmartconfigProgress = XlwDevice.getInstance().SmartConfigProgressGet();
					SetPrompt(String.format("SmartConfig passed= %d sec, packet = %d",
							(System.currentTimeMillis() - m_iTickSmartConfigStart) / 1000, m_iSmartconfigProgress));
				}
			}
		};
		// The task first runs at once, then every 1000 ms on the Timer's own thread, not the UI
		// thread.
		myTimer.schedule(timerTask, 0, 1000);
	}

	private void SetPrompt(String prompt) {
		// The stamp is the current millisecond count modulo 100000, e.g. 123456789 gives [23456].
		// The text is left in the note field, and message 102 tells the main-thread handler to
		// show it.
		note = String.format("[%d] %s", System.currentTimeMillis() % 100000, prompt);
		System.out.println(note);
		MsgHandler.sendEmptyMessage(102);
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there even when
	 * SetPrompt is called from the Timer or from XlwDevice callbacks.
	 */
	public Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 102) {
				noteTextView.setText(note);
			} else if (msg.what == SET_MAC) {
				// The SET_MAC reply is only printed; its content is not checked.
				System.out.println(msg.obj.toString());
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled, SmartConfig is stopped and the listener is cleared, so nothing
		// keeps writing prompts after the page is gone.
		myTimer.cancel();
		XlwDevice.getInstance().SmartConfigStop();
		XlwDevice.getInstance().SetXlwDeviceListener(null);
	}
}
