/*
 * Splash screen. A background thread waits one second and then posts WAIT to the main-thread
 * handler. Meanwhile a location client runs, and its first fix stores the city in the application
 * object. The handler loads any saved login into the application object and opens MainActivity, or
 * opens LoginMasterActivity if there is none.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yk.unit.Sp;

public class StartActivity extends Activity {

	MyApplication app;
	private static final int WAIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// The delay thread starts before location setup, and its message arrives about a second
		// later on the handler.
		new Thread(new myThread()).start();
		app = (MyApplication) getApplication();
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(MyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// A 30000 ms span asks for repeated fixes, but the listener stops the client after the
		// first non-null result.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	private LocationClient mLocationClient = null;

	private MyLocationListener MyLocationListener = new MyLocationListener();

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				app.city = location.getCity();
				mLocationClient.stop();
			}
		}
	}

	private boolean isLogin() {
		int userId = Sp.getIntSp(this, "sp_userid");
		// A stored user id of -1 means no saved login.
		if (userId == -1) {
			return false;
		} else {
			app.userId = userId;
			app.isChildAccount = Sp.getBooleanSp(this, "sp_is_child");
			app.childrenUserId = Sp.getIntSp(this, "sp_childrenUserId");
			app.phone = Sp.getStringSp(this, "sp_phone");
			// The mac and ip keys are suffixed with the user id, matching what
			// SetXlwDeviceActivity saves.
			app.mac = Sp.getStringSp(this, "sp_mac" + app.userId);
			app.ip = Sp.getStringSp(this, "sp_ip" + app.userId);
			return true;
		}

	}

	boolean isDestory = false;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WAIT:
				// isDestory keeps a late WAIT message from starting a new screen after this
				// activity was destroyed during the wait.
				if (!isDestory) {
					if (isLogin()) {
						startActivity(new Intent(StartActivity.this, MainActivity.class));
					} else {

						startActivity(new Intent(StartActivity.this, LoginMasterActivity.class));
					}
					finish();
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
		mLocationClient.stop();
	}

	class myThread extends Thread {
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = WAIT;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
