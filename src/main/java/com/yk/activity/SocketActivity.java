/*
 * Controls a four-channel smart socket. Each WiperSwitch sends an on or off command for one
 * channel through the application's SendCmd and saves its state as a boolean preference. onCreate
 * reads those same preferences back to set the switches. A master image toggles all four channels
 * at once. Channel labels are refreshed on every resume from a JSON string saved per user.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.unit.Sp;
import com.yk.view.WiperSwitch;

import org.json.JSONObject;

public class SocketActivity extends Activity implements WiperSwitch.OnChangedListener {

	/**
	 * These keys name the per-channel objects inside the JSON saved under "sp_cmd" plus userId.
	 * Each object is expected to hold a "name" field.
	 */
	public static final String ONESOCKET = "oneSocket";
	public static final String TWOSOCKET = "twoSocket";
	public static final String THREESOCKET = "threeSocket";
	public static final String FOURSOCKET = "fourSocket";
	ImageView switchImageView;
	WiperSwitch oneSiperSwitch;
	WiperSwitch twoSiperSwitch;
	WiperSwitch threeSiperSwitch;
	WiperSwitch fourSiperSwitch;
	MyApplication app;
	TextView oneDeviceTextView;
	TextView twoDeviceTextView;
	TextView threeDeviceTextView;
	TextView fourDeviceTextView;
	/**
	 * Tracks the master image state. It starts false on each creation and is not read from
	 * preferences, so the first tap always switches all four channels on.
	 */
	boolean isOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		app.resartSocket();
		setContentView(R.layout.activity_socket);
		init();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setOnClickListener(onClickListener);
		// Child accounts do not get the right-hand button that opens MatchActivity.
		if (app.isChildAccount) {
			rightTextView.setVisibility(View.GONE);
		}
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("智能插座");
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("智能插座");
		TextView tv_check = (TextView) findViewById(R.id.tv_check);
		tv_check.setText("智能插座开关");

		Drawable drawable = getResources().getDrawable(R.drawable.sockets);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_name.setCompoundDrawables(drawable, null, null, null);
		switchImageView = (ImageView) findViewById(R.id.switchImageView);
		switchImageView.setOnClickListener(onClickListener);
		oneDeviceTextView = (TextView) findViewById(R.id.oneDeviceTextView);
		twoDeviceTextView = (TextView) findViewById(R.id.twoDeviceTextView);
		threeDeviceTextView = (TextView) findViewById(R.id.threeDeviceTextView);
		fourDeviceTextView = (TextView) findViewById(R.id.fourDeviceTextView);
		oneSiperSwitch = (WiperSwitch) findViewById(R.id.oneSiperSwitch);
		// Each switch reads its own preference key. OnChanged and the master toggle write the same
		// four keys, so the state survives a restart of this screen.
		oneSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_socket_one"));
		oneSiperSwitch.setOnChangedListener(this);
		twoSiperSwitch = (WiperSwitch) findViewById(R.id.twoSiperSwitch);
		twoSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_socket_two"));
		twoSiperSwitch.setOnChangedListener(this);
		threeSiperSwitch = (WiperSwitch) findViewById(R.id.threeSiperSwitch);
		threeSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_socket_three"));
		threeSiperSwitch.setOnChangedListener(this);
		fourSiperSwitch = (WiperSwitch) findViewById(R.id.fourSiperSwitch);
		fourSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_socket_four"));
		fourSiperSwitch.setOnChangedListener(this);
	}

	// 需要发送的指令为“xcmd_req:98:cmd=t24tx,data=1A0000000000,”
	// 1 表示开，2表示关
	// A 表示第一路，B表示第二路，C表示第三路，D表示第四路
	// 后面的0不用管

	private void sendCmd(String cmd) {
		// Every command from this screen goes through the application object, which does the
		// actual sending.
		app.SendCmd(cmd);
	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {

		// Each branch sends the command and saves the preference together, so the saved state
		// matches the last command sent. For example, channel one on sends data=1A..., and off
		// sends data=2A....
		switch (wiperSwitch.getId()) {
		case R.id.oneSiperSwitch:
			if (checkState) {
				sendCmd("xcmd_req:98:cmd=t24tx,data=1A0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_one", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=2A0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_one", false);
			}
			break;
		case R.id.twoSiperSwitch:
			if (checkState) {
				sendCmd("xcmd_req:98:cmd=t24tx,data=1B0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_two", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=2B0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_two", false);
			}
			break;
		case R.id.threeSiperSwitch:
			if (checkState) {
				sendCmd("xcmd_req:98:cmd=t24tx,data=1C0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_three", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=2C0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_three", false);
			}
			break;
		case R.id.fourSiperSwitch:
			if (checkState) {
				sendCmd("xcmd_req:98:cmd=t24tx,data=1D0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_four", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=2D0000000000,");
				Sp.setSp(SocketActivity.this, "sp_socket_four", false);
			}
			break;

		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.switchImageView:
				// The master toggle sets all four switches and their preferences, then sends one
				// combined command instead of four per-channel ones.
				if (isOn) {
					switchImageView.setImageResource(R.drawable.horizontal_off);
					oneSiperSwitch.setChecked(false);
					twoSiperSwitch.setChecked(false);
					threeSiperSwitch.setChecked(false);
					fourSiperSwitch.setChecked(false);
					Sp.setSp(SocketActivity.this, "sp_socket_one", false);
					Sp.setSp(SocketActivity.this, "sp_socket_two", false);
					Sp.setSp(SocketActivity.this, "sp_socket_three", false);
					Sp.setSp(SocketActivity.this, "sp_socket_four", false);
					sendCmd("xcmd_req:98:cmd=t24tx,data=2E0000000000,");
				} else {
					switchImageView.setImageResource(R.drawable.horizontal_on);
					oneSiperSwitch.setChecked(true);
					twoSiperSwitch.setChecked(true);
					threeSiperSwitch.setChecked(true);
					fourSiperSwitch.setChecked(true);
					Sp.setSp(SocketActivity.this, "sp_socket_one", true);
					Sp.setSp(SocketActivity.this, "sp_socket_two", true);
					Sp.setSp(SocketActivity.this, "sp_socket_three", true);
					Sp.setSp(SocketActivity.this, "sp_socket_four", true);
					sendCmd("xcmd_req:98:cmd=t24tx,data=1E0000000000,");
				}
				// The flag is flipped only after the commands are sent, so the branch above always
				// uses the state from before the tap.
				isOn = !isOn;
				break;
			case R.id.rightTextView:
				Intent intent = new Intent(getApplicationContext(), MatchActivity.class);
				// Extra "type" = 2 is the only value this screen passes to MatchActivity.
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The labels are reloaded on every resume, so names changed on another screen show up on
		// return.
		getJsonData();
	}

	private void getJsonData() {
		try {

			String json = Sp.getSp(this, "sp_cmd" + app.userId);
			System.out.println(json);
			// An empty string means no names have been saved, so the layout labels stay.
			if (!json.equals("")) {
				JSONObject jsonObject = new JSONObject(json);
				// opt returns null for an absent key, so a missing channel keeps its label. An
				// empty name is skipped too.
				if (jsonObject.opt(ONESOCKET) != null) {
					JSONObject socket = jsonObject.getJSONObject(ONESOCKET);
					String socketName = socket.getString("name");
					if (!socketName.equals("")) {
						oneDeviceTextView.setText(socketName);
					}
				}
				if (jsonObject.opt(TWOSOCKET) != null) {
					JSONObject socket = jsonObject.getJSONObject(TWOSOCKET);
					String socketName = socket.getString("name");
					if (!socketName.equals("")) {
						twoDeviceTextView.setText(socketName);
					}
				}
				if (jsonObject.opt(THREESOCKET) != null) {
					JSONObject socket = jsonObject.getJSONObject(THREESOCKET);
					String socketName = socket.getString("name");
					if (!socketName.equals("")) {
						threeDeviceTextView.setText(socketName);
					}
				}
				if (jsonObject.opt(FOURSOCKET) != null) {
					JSONObject socket = jsonObject.getJSONObject(FOURSOCKET);
					String socketName = socket.getString("name");
					if (!socketName.equals("")) {
						fourDeviceTextView.setText(socketName);
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure, including a missing "name", stops the loop here. Labels already
			// set before the failure stay.
			e.printStackTrace();
		}
	}

}
