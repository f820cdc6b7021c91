/*
 * Signs a sub-account in with the same flow as the main login screen, but against the children
 * login URL. init prefills the shared form, login() checks the fields and fetches on a background
 * thread, and the handler routes replies by code to jsonLogin or jsonFile on the main thread.
 * Success marks the session as a child account, also records childrenUserId, starts the
 * command-file download and hands over to MainActivity. Both login screens share one layout and
 * the same preference keys, so each overwrites the other's saved phone, password and remember
 * flag.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.Const;
import com.yk.unit.NetThread;
import com.yk.unit.Sp;
import com.yk.unit.Urls;

import org.json.JSONObject;

public class LoginSubActivity extends Activity
{
	Button changeAccountButton;
	EditText phoneEditText, pswEditText;
	CheckBox rememberCheckBox;
	TextView titleTextView;
	ProgressDialog dialog;
	String userName, password;
	private static final int LOGIN = 1;
	private static final int GET_FILE = 2;
	MyApplication app;

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.forgotTextView:
				// Password recovery here asks VerificationCodeActivity for the child-account flow,
				// unlike the main login screen.
				startCodeActivity(Const.FROGET_CHILD_ACCOUNT);
				break;
			case R.id.bt_login:
				login();
				break;
			case R.id.changeAccountButton:
				// Switching account type replaces this screen instead of stacking on it, so back
				// does not return here.
				startActivity(new Intent(LoginSubActivity.this, LoginMasterActivity.class));
				finish();
				break;
			case R.id.rightTextView:
				startCodeActivity(Const.REGISTER);
				break;
			}
		}
	};

	/**
	 * Field-created on the main thread, so replies from the network threads are handled where
	 * views and toasts may be used.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case LOGIN:
				jsonLogin(msg.obj.toString());
				break;
			case GET_FILE:
				jsonFile(msg.obj.toString());
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		app = (MyApplication) this.getApplication();

		init();
	}

	private void init()
	{
		rememberCheckBox = (CheckBox) findViewById(R.id.rememberCheckBox);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("子账号登录");
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText("注册");
		rightTextView.setOnClickListener(onClickListener);

		TextView forgotTextView = (TextView) findViewById(R.id.forgotTextView);
		forgotTextView.setOnClickListener(onClickListener);
		changeAccountButton = (Button) findViewById(R.id.changeAccountButton);
		// The shared layout's button is relabelled here so it leads to the main-account screen.
		changeAccountButton.setText("使用主账号");
		changeAccountButton.setOnClickListener(onClickListener);
		Button bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(onClickListener);

		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		pswEditText = (EditText) findViewById(R.id.pswEditText);
		// These keys are the same ones LoginMasterActivity writes, so a main-account login also
		// decides what this form shows.
		String phone = Sp.getStringSp(LoginSubActivity.this, "sp_phone");
		phoneEditText.setText(phone);
		boolean isRemember = Sp.getBooleanSp(LoginSubActivity.this, "sp_remember");
		if (isRemember)
		{
			String pwd = Sp.getStringSp(LoginSubActivity.this, "sp_pwd");
			pswEditText.setText(pwd);
			rememberCheckBox.setChecked(true);
		}
	}

	private void login()
	{
		userName = phoneEditText.getText().toString().trim();
		password = pswEditText.getText().toString().trim();
		// Trimmed values mean an entry of only spaces is rejected with the matching toast and no
		// request is sent.
		if (userName == null || userName.equals(""))
		{
			Toast.makeText(LoginSubActivity.this, R.string.user_name_null, Toast.LENGTH_SHORT).show();
		} else if (password == null || password.equals(""))
		{
			Toast.makeText(LoginSubActivity.this, R.string.user_psw_null, Toast.LENGTH_SHORT).show();
		} else
		{
			dialog = ProgressDialog.show(this, getString(R.string.note), getString(R.string.login_wait));
			// The children login URL is built from the trimmed values; the dialog stays up until
			// jsonLogin dismisses it.
			String url = Urls.getChildrenLoginUrl(userName, password);
			new Thread(new NetThread.GetDataThread(handler, url, LOGIN)).start();
		}
	}

	private void jsonLogin(String result)
	{
		// Dismissed before anything else so the dialog also closes on the empty-reply and
		// exception paths.
		if (dialog != null)
		{
			dialog.dismiss();
		}
		try
		{
			System.out.println(result);
			if (result.equals(""))
			{
				Toast.makeText(LoginSubActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			// A missing or mistyped key makes these getters throw; the catch shows the net_error
			// toast.
			int retCode = jsonObject.getInt("retCode");
			String retMsg = jsonObject.getString("retMsg");
			if (retCode == 200)
			{
				if (rememberCheckBox.isChecked())
				{
					Sp.setSp(LoginSubActivity.this, "sp_remember", true);
				} else
				{
					Sp.setSp(LoginSubActivity.this, "sp_remember", false);
				}
				app.userId = jsonObject.getInt("userId");
				app.phone = userName;
				// isChildAccount and sp_is_child set to true mark this session as a sub-account;
				// MainActivity's logout resets sp_is_child to false.
				app.isChildAccount = true;
				app.mac = jsonObject.getString("mac");
				app.ip = jsonObject.getString("ip");
				Sp.setSp(LoginSubActivity.this, "sp_phone", userName);
				Sp.setSp(LoginSubActivity.this, "sp_pwd", rememberCheckBox.isChecked() ? password : "");
				Sp.setSp(LoginSubActivity.this, "sp_userid", app.userId);
				Sp.setSp(LoginSubActivity.this, "sp_is_child", true);
				// Per-user keys append the id, so userId 7 stores sp_mac7 and sp_ip7.
				Sp.setSp(LoginSubActivity.this, "sp_mac" + app.userId, app.mac);
				Sp.setSp(LoginSubActivity.this, "sp_ip" + app.userId, app.ip);

				// childrenUserId is read after the preferences above are written. If it is absent,
				// getInt throws, the catch shows net_error and MainActivity is not started, while
				// the values already saved remain.
				int childrenUserId = jsonObject.getInt("childrenUserId");
				app.childrenUserId = childrenUserId;
				Sp.setSp(LoginSubActivity.this, "sp_childrenUserId", childrenUserId);

				String path = jsonObject.getString("path");
				// Not awaited; the reply may reach jsonFile after this activity has finished.
				new Thread(new NetThread.GetDataThread(handler, path, GET_FILE)).start();


				startActivity(new Intent(LoginSubActivity.this, MainActivity.class));
				finish();
			} else
			{
				Toast.makeText(LoginSubActivity.this, retMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(LoginSubActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the reply under sp_cmd plus app.userId, e.g. sp_cmd7; an empty reply is stored as an
	 * empty JSON object.
	 */
	private void jsonFile(String result)
	{
		System.out.println(result);
		if (result.equals(""))
		{
			Sp.setSp(LoginSubActivity.this, "sp_cmd" + app.userId, "{}");
		} else
		{
			Sp.setSp(LoginSubActivity.this, "sp_cmd" + app.userId, result);
		}

	}

	/**
	 * Passes the flow type as the type extra and starts VerificationCodeActivity with request code
	 * 1.
	 */
	private void startCodeActivity(int type)
	{
		Intent intent = new Intent(getApplicationContext(), VerificationCodeActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, 1);
	}

}
