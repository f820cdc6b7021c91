/*
 * Collects a phone number and password, checks them locally, and sends either an account
 * registration or a sub-account registration on a background thread. The intent extras "Code",
 * "userName" and "type" decide which request is built and whether the phone field can be edited.
 * The request thread is given the handler and REGISTER, and a message with that what value goes to
 * jsonRegister, which reads retCode and retMsg. On 200 the caller receives
 * Const.RESULT_CODE_REGISTER and the screen closes; the progress dialog shown when a request
 * starts is dismissed there.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.Const;
import com.yk.unit.GetSystem;
import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import org.json.JSONObject;

/**
 * 注册
 * 
 *         提交注册后，返回结果 retCode 为 200 表示成功，其他的不成功，retMsg 为返回的信息
 */
public class RegisterActivity extends Activity {
	EditText phoneEditText;
	EditText pswEditText;
	ProgressDialog dialog;
	/**
	 * Message code that tags the request thread and is matched in handleMessage; it is separate
	 * from Const.REGISTER, which is a value of type.
	 */
	private static final int REGISTER = 1;
	MyApplication app;
	/**
	 * Extra passed in by the caller; when present the phone field is locked, and it is sent with
	 * either request.
	 */
	String Code;
	String userName;
	/**
	 * Const.REGISTER (also the default when the extra is missing) builds the normal registration;
	 * any other value builds the sub-account request.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		app = (MyApplication) getApplication();
		init();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("注册");
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setVisibility(View.GONE);

		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		pswEditText = (EditText) findViewById(R.id.pswEditText);
		Button registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(onClickListener);

		Code = getIntent().getStringExtra("Code");
		userName = getIntent().getStringExtra("userName");
		type = getIntent().getIntExtra("type", Const.REGISTER);
		phoneEditText.setText(userName);
		// With a Code passed in, the prefilled userName cannot be edited, so the number submitted
		// is the one that came with the code.
		if (Code == null) {
			phoneEditText.setEnabled(true);
		} else {
			phoneEditText.setEnabled(false);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				RegisterActivity.this.finish();
				break;

			case R.id.registerButton:
				// No request is attempted without a connection; the user only sees the not_network
				// toast.
				if (GetSystem.inConnect(getApplicationContext())) {
					register();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.not_network, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Checks run in order and only the first failure is toasted: empty name, empty password, phone
	 * format via GetSystem.isMobileNO, then password length 6 to 15 inclusive. For example, a
	 * 5-character password shows pwd_lenght_less, 15 characters passes, and 16 shows
	 * pwd_lenght_plus.
	 */
	private void register() {
		String userName = phoneEditText.getText().toString().trim();
		String psw = pswEditText.getText().toString().trim();
		if (userName == null || userName.equals("")) {
			Toast.makeText(this, R.string.user_name_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (psw == null || psw.equals("")) {
				Toast.makeText(this, R.string.user_psw_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				boolean isPhone = GetSystem.isMobileNO(userName);
				if (!isPhone) {
					Toast.makeText(this, R.string.not_phone, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (psw.length() < 6) {
						Toast.makeText(this, R.string.pwd_lenght_less,
								Toast.LENGTH_SHORT).show();
					} else if (psw.length() > 15) {
						Toast.makeText(this, R.string.pwd_lenght_plus,
								Toast.LENGTH_SHORT).show();
					} else {
						if (type == Const.REGISTER) {
							String url = Urls
									.getRegisterUrl(userName, psw, Code);
							new Thread(new NetThread.GetDataThread(handler, url,
									REGISTER)).start();
							// Stored in the field so jsonRegister can dismiss it when the reply
							// arrives.
							dialog = ProgressDialog.show(this,
									getString(R.string.note),
									getString(R.string.register_wait));
						} else {// 添加子账号
							// Stops the logged-in account from adding its own number, app.phone,
							// as a sub-account.
							if (app.phone.equals(userName)) {
								Toast.makeText(this,
										"主账号不能添加自己的号码为子账号",
										Toast.LENGTH_SHORT).show();
							} else {

								dialog = ProgressDialog.show(this,
										getString(R.string.note),
										getString(R.string.register_wait));
								// The sub-account request also carries app.userId, tying the new
								// account to the current one.
								String url = Urls.getChildRegisterUrl(userName,
										psw, Code, app.userId);
								new Thread(new NetThread.GetDataThread(handler, url,
										REGISTER)).start();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch the dialog
	 * and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER:
				jsonRegister(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 解析注册返回信息
	 * 
	 * @param result
	 */
	private void jsonRegister(String result) {
		// Null check is needed because the dialog exists only after a request has started.
		if (dialog != null) {
			dialog.dismiss();
		}
		System.out.println(result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int retCode = jsonObject.getInt("retCode");
			String retMsg = jsonObject.getString("retMsg");
			// Only 200 closes the screen; retMsg is shown in both cases through the application
			// context, so it still appears after finish.
			if (retCode == 200) {
				setResult(Const.RESULT_CODE_REGISTER);
				finish();
			}
			Toast.makeText(getApplicationContext(), retMsg, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

}
