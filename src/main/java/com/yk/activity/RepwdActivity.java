/*
 * Lets the user set a new password, typed twice, for the account named by the "userName" extra,
 * with the "Code" extra sent as part of the request. The confirm button in the title bar runs
 * updatePassword, which checks the two fields, picks the parent or child reset URL from the "type"
 * extra, and starts a request thread with the handler and REPWD. The handler hands the reply to
 * jsonUpdatePassword. There, retMsg is toasted, and a retCode of 200 returns
 * Const.RESULT_CODE_REGISTER and closes the screen.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.Const;
import com.yk.unit.GetSystem;
import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class RepwdActivity extends Activity {
	EditText newPwdEditText;
	EditText surePwdEditText;
	String userName;
	/**
	 * Message code shared by the request thread and the handler's switch.
	 */
	private static final int REPWD = 1;
	MyApplication app;
	String Code;
	private static final String TAG = "RepwdActivity";
	/**
	 * Chooses parent or child URL; defaults to Const.FROGET_PARENT_ACCOUNT when the caller passes
	 * no type.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repwd);
		app = (MyApplication) getApplication();
		init();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.repwd);

		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText(R.string.sure);
		rightTextView.setOnClickListener(onClickListener);
		newPwdEditText = (EditText) findViewById(R.id.newPwdEditText);
		surePwdEditText = (EditText) findViewById(R.id.surePwdEditText);
		Code = getIntent().getStringExtra("Code");
		type=getIntent().getIntExtra("type", Const.FROGET_PARENT_ACCOUNT);
		userName=getIntent().getStringExtra("userName");
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				RepwdActivity.this.finish();
				break;

			case R.id.rightTextView:
				updatePassword();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Checks in order, toasting only the first failure: both fields non-empty, both equal, then
	 * length 6 to 15. For example "abc123" and "abc124" show new_pwd_not_same, while "abcde" typed
	 * twice shows pwd_lenght_less.
	 */
	private void updatePassword() {
		String newPwd = newPwdEditText.getText().toString().trim();
		String surePwd = surePwdEditText.getText().toString().trim();
		if (newPwd == null || surePwd == null || newPwd.equals("")
				|| surePwd.equals("")) {
			Toast.makeText(this, R.string.input_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!newPwd.equals(surePwd)) {
				Toast.makeText(this, R.string.new_pwd_not_same,
						Toast.LENGTH_SHORT).show();
			} else {
				if (newPwd.length() < 6) {
					Toast.makeText(this, R.string.pwd_lenght_less,
							Toast.LENGTH_SHORT).show();
				} else if (newPwd.length() > 15) {
					Toast.makeText(this, R.string.pwd_lenght_plus,
							Toast.LENGTH_SHORT).show();
				} else {
					String url = "";
					// The forgot-password and change-password types for the parent account share
					// one URL, and the two child types share the other.
					if(type == Const.FROGET_PARENT_ACCOUNT || type == Const.REPWD_PARENT){
					url = Urls.getForgetPassWord(userName, newPwd, Code);}
					else if(type == Const.FROGET_CHILD_ACCOUNT || type == Const.REPWD_CHILD){
						url=Urls.getChildrenForgetPassWord(userName, newPwd, Code);
					}
					
					// No progress dialog is shown; the result is reported only through the handler
					// and its toast.
					new Thread(new NetThread.GetDataThread(handler, url, REPWD)).start();
				}
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REPWD:
				// Reply text is taken from msg.obj and parsed on the main thread.
				jsonUpdatePassword(msg.obj.toString());
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 解析修改密码返回信息
	 * 
	 * @param result
	 */
	private void jsonUpdatePassword(String result) {
		// Logs the raw reply under TAG before parsing.
		GetSystem.myLog(TAG, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int retCode = jsonObject.getInt("retCode");
			String retMsg = jsonObject.getString("retMsg");
			Toast.makeText(this, retMsg, Toast.LENGTH_SHORT).show();
			if (retCode == 200) {
				// Returns the same result code as registration, so callers check one value for
				// both screens.
				setResult(Const.RESULT_CODE_REGISTER);
				finish();
			}
		} catch (Exception e) {
			// Any parse failure or missing key is reported as net_error and the screen stays open.
			e.printStackTrace();
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

}
