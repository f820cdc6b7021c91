/*
 * Toggles a security switch. A tap sends an I/O command for pin 29 through the application, swaps
 * the image and saves the new state as "securitySCState" in the per-user "sp_cmd" preference. At
 * start it calls app.resartSocket and reads the saved state to choose the first image. The cmd
 * field keeps the last JSON text read or written, so saving merges into the existing preference
 * rather than dropping its other keys. Sub-accounts only get a toast.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.unit.Sp;

import org.json.JSONObject;

/**
 * 安防开关
 */
public class SecurityActivity extends Activity {
	ImageView securityImageView;
	/**
	 * Mirrors the saved state; it flips only after the command thread has been started and the
	 * image swapped.
	 */
	boolean isOn = false;
	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		app.resartSocket();
		setContentView(R.layout.activity_security);
		init();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("安防开关");

		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setVisibility(View.GONE);

		securityImageView = (ImageView) findViewById(R.id.securityImageView);
		securityImageView.setOnClickListener(onClickListener);
		// Reset before reading, so a missing or unreadable preference shows the off image.
		isOn = false;
		getJsonData();
		if (isOn) {
			securityImageView.setImageResource(R.drawable.security_logo_on);
		} else {
			securityImageView.setImageResource(R.drawable.security_logo_off);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				SecurityActivity.this.finish();
				break;

			case R.id.securityImageView:
				if (app.isChildAccount) {
					Toast.makeText(SecurityActivity.this, "子账号不能设置安防开关。",
							Toast.LENGTH_SHORT).show();
				} else {

					// Turning off sends the mode=1 command and shows the off image; turning on
					// sends mode=4 and shows the on image. Send errors are only printed, so the
					// image and saved state change regardless.
					if (isOn) {
						Toast.makeText(SecurityActivity.this,
								"安防系统已经关闭，无法检测防区情况", Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									app.SendCmd("xcmd_req::cmd=setio,pin=29,mode=1");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						securityImageView
								.setImageResource(R.drawable.security_logo_off);
					} else {
						Toast.makeText(SecurityActivity.this, "安防系统已经开启",
								Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									app.SendCmd("xcmd_req::cmd=setio,pin=29,mode=4");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						securityImageView
								.setImageResource(R.drawable.security_logo_on);
					}
					// State flips after the branch, then 1 or 0 is written for the new value.
					isOn = !isOn;
					if (isOn) {
						setSecurity(1);
					} else {
						setSecurity(0);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Last preference JSON seen; read in getJsonData and rewritten by setSecurity.
	 */
	String cmd = "";

	private void getJsonData() {
		try {
			cmd = Sp.getSp(this, "sp_cmd" + app.userId);
			// An empty preference leaves isOn false. Any stored value other than 0, such as 1 or
			// 2, counts as on.
			if (!cmd.equals("")) {
				JSONObject jsonObject = new JSONObject(cmd);
				if (jsonObject.opt("securitySCState") != null) {
					int securitySCState = jsonObject.getInt("securitySCState");
					if (securitySCState == 0) {
					} else {
						isOn = true;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void setSecurity(int isON) {
		try {
			// 尚无保存的数据时从空对象开始
			JSONObject jsonObject = cmd.equals("") ? new JSONObject() : new JSONObject(cmd);
			// Replaces only this key; other entries in the stored JSON are kept.
			jsonObject.put("securitySCState", isON);
			System.out.println(jsonObject.toString());
			// Kept in the field so the next toggle builds on this version.
			cmd = jsonObject.toString();
			Sp.setSp(this, "sp_cmd" + app.userId, cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
