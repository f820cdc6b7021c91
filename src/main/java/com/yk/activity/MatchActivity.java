/*
 * Lets the user pair and rename up to four channels of either a light or a socket device, chosen
 * by the "type" extra. Each channel's match button opens MatchingActivity with a fixed command
 * string, and its rename button opens RenameActivity, both under that channel's request code.
 * onActivityResult maps the returned request and result codes to a JSON key and updates the cmd
 * string. cmd is loaded from Sp for the current user when the page is built, shown as device
 * names, and written back to Sp in onPause. The title bar's right button sends a clear command
 * without waiting for a result.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yk.unit.GetSystem;
import com.yk.unit.Sp;

import org.json.JSONObject;

/**
 * 匹配页面（智联插座，智慧灯）
 */
public class MatchActivity extends Activity {
	/**
	 * Log tag passed to GetSystem.myLog in onActivityResult.
	 */
	private static final String TAG = "SocketMatchActivity";

	/**
	 * Request codes for channels one to four. Match and rename launches for a channel share the
	 * same code, and onActivityResult tells them apart by result code: 9 after a match, 10 after a
	 * rename.
	 */
	private static final int MATCH_ONE = 1;
	private static final int MATCH_TWO = 2;
	private static final int MATCH_THREE = 3;
	private static final int MATCH_FOUR = 4;

	/**
	 * JSON keys for the four light channels inside cmd; each key maps to an object holding
	 * "status" and "name".
	 */
	public static final String ONELIGHT = "oneLight";
	public static final String TWOLIGHT = "twoLight";
	public static final String ThREELIGHT = "threeLight";
	public static final String FOURLIGHT = "fourLight";

	/**
	 * Socket keys live in the same cmd object as the light keys, so one stored string holds both
	 * device kinds.
	 */
	public static final String ONESOCKET = "oneSocket";
	public static final String TWOSOCKET = "twoSocket";
	public static final String ThREESOCKET = "threeSocket";
	public static final String FOURSOCKET = "fourSocket";

	TextView oneTitleTextView;
	TextView twoTitleTextView;
	TextView threeTitleTextView;
	TextView fourTitleTextView;

	TextView oneMatchTextView;
	TextView oneDeviceTextView;
	TextView oneRenameTextView;
	TextView oneCancelTextView;

	TextView twoMatchTextView;
	TextView twoDeviceTextView;
	TextView twoRenameTextView;
	TextView twoCancelTextView;

	TextView threeMatchTextView;
	TextView threeDeviceTextView;
	TextView threeRenameTextView;
	TextView threeCancelTextView;

	TextView fourMatchTextView;
	TextView fourDeviceTextView;
	TextView fourRenameTextView;
	TextView fourCancelTextView;

	/**
	 * The whole saved JSON as text. getJsonData fills it from Sp, saveInSp and saveNameSp replace
	 * it with an updated copy, and onPause writes it back; it may be null or empty before anything
	 * is saved.
	 */
	String cmd;
	MyApplication app;

	// type 1:灯 其他:插座
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		setContentView(R.layout.activity_match);

		// A missing extra falls back to 1, so the page defaults to lights.
		type = getIntent().getIntExtra("type", 1);

		// init must follow setContentView, because it looks up views in that layout.
		init();
	}

	// 初始化页面
	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);

		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setOnClickListener(onClickListener);
		// The right button becomes the clear action handled by clearMatch.
		rightTextView.setText("取消");

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		oneTitleTextView = (TextView) findViewById(R.id.oneTitleTextView);
		twoTitleTextView = (TextView) findViewById(R.id.twoTitleTextView);
		threeTitleTextView = (TextView) findViewById(R.id.threeTitleTextView);
		fourTitleTextView = (TextView) findViewById(R.id.fourTitleTextView);

		// Only the labels differ between kinds here; each handler picks keys and commands from
		// type again.
		if (type == 1) {
			titleTextView.setText("匹配智慧灯");
			oneTitleTextView.setText("第一路灯");
			twoTitleTextView.setText("第二路灯");
			threeTitleTextView.setText("第三路灯");
			fourTitleTextView.setText("第四路灯");
		} else {
			titleTextView.setText("匹配智能插板");
			oneTitleTextView.setText("第一插板");
			twoTitleTextView.setText("第二插板");
			threeTitleTextView.setText("第三插板");
			fourTitleTextView.setText("第四插板");
		}

		oneMatchTextView = (TextView) findViewById(R.id.oneMatchTextView);
		oneMatchTextView.setOnClickListener(onClickListener);
		twoMatchTextView = (TextView) findViewById(R.id.twoMatchTextView);
		twoMatchTextView.setOnClickListener(onClickListener);
		threeMatchTextView = (TextView) findViewById(R.id.threeMatchTextView);
		threeMatchTextView.setOnClickListener(onClickListener);
		fourMatchTextView = (TextView) findViewById(R.id.fourMatchTextView);
		fourMatchTextView.setOnClickListener(onClickListener);

		oneDeviceTextView = (TextView) findViewById(R.id.oneDeviceTextView);
		twoDeviceTextView = (TextView) findViewById(R.id.twoDeviceTextView);
		threeDeviceTextView = (TextView) findViewById(R.id.threeDeviceTextView);
		fourDeviceTextView = (TextView) findViewById(R.id.fourDeviceTextView);

		oneRenameTextView = (TextView) findViewById(R.id.oneRenameTextView);
		oneRenameTextView.setOnClickListener(onClickListener);
		twoRenameTextView = (TextView) findViewById(R.id.twoRenameTextView);
		twoRenameTextView.setOnClickListener(onClickListener);
		threeRenameTextView = (TextView) findViewById(R.id.threeRenameTextView);
		threeRenameTextView.setOnClickListener(onClickListener);
		fourRenameTextView = (TextView) findViewById(R.id.fourRenameTextView);
		fourRenameTextView.setOnClickListener(onClickListener);

		oneCancelTextView = (TextView) findViewById(R.id.oneCancelTextView);
		oneCancelTextView.setOnClickListener(onClickListener);
		twoCancelTextView = (TextView) findViewById(R.id.twoCancelTextView);
		twoCancelTextView.setOnClickListener(onClickListener);
		threeCancelTextView = (TextView) findViewById(R.id.threeCancelTextView);
		threeCancelTextView.setOnClickListener(onClickListener);
		fourCancelTextView = (TextView) findViewById(R.id.fourCancelTextView);
		fourCancelTextView.setOnClickListener(onClickListener);

		// Runs last because it writes saved names into the device views, which must already be
		// found.
		getJsonData();
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate calls init and attaches it
	 * to every button.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The command string differs per channel and per device kind, while the request code
			// ties the eventual result back to this channel.
			case R.id.oneMatchTextView:// 第一路灯或插板开始匹配
				if (type == 1) {
					startMatchActivity("第一路灯",
							"xcmd_req:98:cmd=t24tx,data=110000000000,",
							MATCH_ONE);
				} else {
					startMatchActivity("第一插板",
							"xcmd_req:98:cmd=t24tx,data=1A0000000000,",
							MATCH_ONE);
				}
				break;
			case R.id.twoMatchTextView:// 第二路灯或插板开始匹配
				if (type == 1) {
					startMatchActivity("第二路灯",
							"xcmd_req:98:cmd=t24tx,data=120000000000,",
							MATCH_TWO);
				} else {
					startMatchActivity("第二插板",
							"xcmd_req:98:cmd=t24tx,data=1B0000000000,",
							MATCH_TWO);
				}
				break;
			case R.id.threeMatchTextView:// 第三路灯或插板开始匹配
				if (type == 1) {
					startMatchActivity("第三路灯",
							"xcmd_req:98:cmd=t24tx,data=140000000000,",
							MATCH_THREE);
				} else {
					startMatchActivity("第三插板",
							"xcmd_req:98:cmd=t24tx,data=1C0000000000,",
							MATCH_THREE);
				}
				break;
			case R.id.fourMatchTextView:// 第四路灯或插板开始匹配
				if (type == 1) {
					startMatchActivity("第四路灯",
							"xcmd_req:98:cmd=t24tx,data=180000000000,",
							MATCH_FOUR);
				} else {
					startMatchActivity("第四插板",
							"xcmd_req:98:cmd=t24tx,data=1D0000000000,",
							MATCH_FOUR);
				}
				break;
			case R.id.oneRenameTextView:
				// A rename uses its channel's match request code, which is how a rename result
				// finds its channel.
				startActivityForResult(new Intent(getApplicationContext(),
						RenameActivity.class), MATCH_ONE);
				break;
			case R.id.twoRenameTextView:
				startActivityForResult(new Intent(getApplicationContext(),
						RenameActivity.class), MATCH_TWO);
				break;
			case R.id.threeRenameTextView:
				startActivityForResult(new Intent(getApplicationContext(),
						RenameActivity.class), MATCH_THREE);
				break;
			case R.id.fourRenameTextView:
				startActivityForResult(new Intent(getApplicationContext(),
						RenameActivity.class), MATCH_FOUR);
				break;

			case R.id.backTextView:
				finish();
				break;

			// The clear action has no channel request code.
			case R.id.rightTextView:// 清码
				clearMatch();
				break;
			}
		}
	};

	// 清码
	private void clearMatch() {
		// Started without asking for a result, so clearing never reaches onActivityResult and
		// leaves the saved statuses and names in cmd unchanged.
		Intent intent = new Intent(getApplicationContext(),
				MatchingActivity.class);
		intent.putExtra("title", "清码");
		intent.putExtra("cmd", "xcmd_req:98:cmd=t24tx,data=1f0000000000,");
		intent.putExtra("type", type);
		// false marks this launch as a clear, whereas startMatchActivity passes true.
		intent.putExtra("matchOrCancel", false);
		startActivity(intent);
	}

	// 开始匹配
	private void startMatchActivity(String title, String bytes, int requestCode) {
		// The bytes parameter is the command text sent as the "cmd" extra, and type is forwarded
		// so MatchingActivity knows the device kind.
		Intent intent = new Intent(getApplicationContext(),
				MatchingActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("cmd", bytes);
		intent.putExtra("type", type);
		intent.putExtra("matchOrCancel", true);
		// requestCode is one of MATCH_ONE to MATCH_FOUR, which onActivityResult uses to pick the
		// channel key.
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GetSystem.myLog(TAG, "requestCode = " + requestCode + " , resultCode = "
				+ resultCode);
		// Example: on the light page, a return from the second channel's match with result 9 calls
		// saveInSp("twoLight", 1). Any other result code, such as that of a cancelled launch,
		// matches no branch and changes nothing.
		if (requestCode == MATCH_ONE && resultCode == 9) {
			if (type == 1) {
				saveInSp(ONELIGHT, 1); // 第一路灯匹配成功
			} else {
				saveInSp(ONESOCKET, 1); // 第一插板匹配成功
			}
		} else if (requestCode == MATCH_TWO && resultCode == 9) {
			if (type == 1) {
				saveInSp(TWOLIGHT, 1); // 第二路灯匹配成功
			} else {
				saveInSp(TWOSOCKET, 1); // 第二插板匹配成功
			}
		} else if (requestCode == MATCH_THREE && resultCode == 9) {
			if (type == 1) {
				saveInSp(ThREELIGHT, 1); // 第三路灯匹配成功
			} else {
				saveInSp(ThREESOCKET, 1); // 第三插板匹配成功
			}
		} else if (requestCode == MATCH_FOUR && resultCode == 9) {
			if (type == 1) {
				saveInSp(FOURLIGHT, 1); // 第四路灯匹配成功
			} else {
				saveInSp(FOURSOCKET, 1); // 第四插板匹配成功
			}
		} else if (requestCode == MATCH_ONE && resultCode == 10) { // 第一路重命名成功
			// RenameActivity returns the new name in the "name" extra; it is stored in cmd and
			// shown at once.
			String name = data.getStringExtra("name");
			if (type == 1) {
				saveNameSp(ONELIGHT, name);
			} else {
				saveNameSp(ONESOCKET, name);
			}
			oneDeviceTextView.setText(name);
		} else if (requestCode == MATCH_TWO && resultCode == 10) { // 第二路重命名成功
			String name = data.getStringExtra("name");
			if (type == 1) {
				saveNameSp(TWOLIGHT, name);
			} else {
				saveNameSp(TWOSOCKET, name);
			}
			twoDeviceTextView.setText(name);
		} else if (requestCode == MATCH_THREE && resultCode == 10) { // 第三路重命名成功
			String name = data.getStringExtra("name");
			if (type == 1) {
				saveNameSp(ThREELIGHT, name);
			} else {
				saveNameSp(ThREESOCKET, name);
			}
			threeDeviceTextView.setText(name);
		} else if (requestCode == MATCH_FOUR && resultCode == 10) { // 第四路重命名成功
			String name = data.getStringExtra("name");
			if (type == 1) {
				saveNameSp(FOURLIGHT, name);
			} else {
				saveNameSp(FOURSOCKET, name);
			}
			fourDeviceTextView.setText(name);
		}

	}

	// 保存匹配状态
	private void saveInSp(String key, int status) {
		// The current cmd is parsed again on every call, so successive saves build up in one
		// object.
		try {
			// 尚无保存的数据时从空对象开始
			JSONObject jsonObject = (cmd == null || cmd.equals("")) ? new JSONObject()
					: new JSONObject(cmd);
			// A new key gets an empty name; an existing key keeps its name and only its status
			// changes. Example: with cmd empty, saveInSp("oneLight", 1) leaves cmd as
			// {"oneLight":{"status":1,"name":""}}.
			if (jsonObject.opt(key) == null) {
				JSONObject childJsonObject = new JSONObject();
				childJsonObject.put("status", status);
				childJsonObject.put("name", "");
				jsonObject.put(key, childJsonObject);
			} else {
				jsonObject.getJSONObject(key).put("status", status);
			}
			// cmd is replaced only after all puts succeed; on a parse error the exception is
			// printed and cmd keeps its old text.
			cmd = jsonObject.toString();
			System.out.println(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 重命名
	private void saveNameSp(String key, String name) {
		try {
			// 尚无保存的数据时从空对象开始
			JSONObject jsonObject = (cmd == null || cmd.equals("")) ? new JSONObject()
					: new JSONObject(cmd);
			// Renaming a channel that was never matched creates its entry with status 0; an
			// existing entry keeps its status.
			if (jsonObject.opt(key) == null) {
				JSONObject childJsonObject = new JSONObject();
				childJsonObject.put("status", 0);
				childJsonObject.put("name", name);
				jsonObject.put(key, childJsonObject);
			} else {
				jsonObject.getJSONObject(key).put("name", name);
			}
			cmd = jsonObject.toString();
			System.out.println(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从sp中取出json
	private void getJsonData() {
		try {
			// The key includes the app's userId, so each user has a separate saved string.
			cmd = Sp.getSp(this, "sp_cmd" + app.userId);
			System.out.println(cmd);
			// An empty string means nothing has been saved yet, so the device views keep their
			// layout text.
			if (!cmd.equals("")) {
				JSONObject jsonObject = new JSONObject(cmd);
				// Only the four keys of the current kind are read. Status is read alongside name,
				// but only name reaches the views. An entry without the expected fields throws,
				// which stops the remaining channels from being filled.
				if (type == 1) {
					if (jsonObject.opt(ONELIGHT) != null) {
						int status = jsonObject.getJSONObject(ONELIGHT).getInt(
								"status");
						String name = jsonObject.getJSONObject(ONELIGHT)
								.getString("name");
						oneDeviceTextView.setText(name);
					}
					if (jsonObject.opt(TWOLIGHT) != null) {
						int status = jsonObject.getJSONObject(TWOLIGHT)
								.getInt("status");
						String name = jsonObject.getJSONObject(TWOLIGHT)
								.getString("name");
						twoDeviceTextView.setText(name);
					}
					if (jsonObject.opt(ThREELIGHT) != null) {
						int status = jsonObject.getJSONObject(ThREELIGHT)
								.getInt("status");
						String name = jsonObject.getJSONObject(ThREELIGHT)
								.getString("name");
						threeDeviceTextView.setText(name);
					}
					if (jsonObject.opt(FOURLIGHT) != null) {
						int status = jsonObject.getJSONObject(FOURLIGHT)
								.getInt("status");
						String name = jsonObject.getJSONObject(FOURLIGHT)
								.getString("name");
						fourDeviceTextView.setText(name);
					}
				} else {
					if (jsonObject.opt(ONESOCKET) != null) {
						int status = jsonObject.getJSONObject(ONESOCKET)
								.getInt("status");
						String name = jsonObject.getJSONObject(ONESOCKET)
								.getString("name");
						oneDeviceTextView.setText(name);
					}
					if (jsonObject.opt(TWOSOCKET) != null) {
						int status = jsonObject.getJSONObject(TWOSOCKET)
								.getInt("status");
						String name = jsonObject.getJSONObject(TWOSOCKET)
								.getString("name");
						twoDeviceTextView.setText(name);
					}
					if (jsonObject.opt(ThREESOCKET) != null) {
						int status = jsonObject.getJSONObject(ThREESOCKET)
								.getInt("status");
						String name = jsonObject.getJSONObject(ThREESOCKET)
								.getString("name");
						threeDeviceTextView.setText(name);
					}
					if (jsonObject.opt(FOURSOCKET) != null) {
						int status = jsonObject.getJSONObject(FOURSOCKET)
								.getInt("status");
						String name = jsonObject.getJSONObject(FOURSOCKET)
								.getString("name");
						fourDeviceTextView.setText(name);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 把json保存到sp
	@Override
	protected void onPause() {
		super.onPause();
		// Runs whenever the page is hidden, including when MatchingActivity or RenameActivity
		// opens. Changes that arrive in their results reach Sp only at the next pause.
		Sp.setSp(this, "sp_cmd" + app.userId, cmd);
	}
}
