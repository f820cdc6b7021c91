/*
 * Manages one child account given through the "userId", "status" and "userName" extras. The screen
 * shows the name, a button that toggles the account between two states, and a delete button behind
 * a confirmation dialog. Each action runs its request on a new thread through
 * NetThread.GetDataThread, and the reply reaches handler tagged SET_STATUS or DELETE_ACCOUNT. The
 * handler parses the JSON reply and reports it with a toast. After a successful delete, or after
 * any status reply, the screen sets result code 9 and finishes.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import org.json.JSONObject;

/**
 * 子用户禁用界面
 */
public class DisableAccountActivity extends Activity {

	TextView accountTextView;
	Button setStatusButton;
	/**
	 * status 0 labels the button with start_account, and any other value with stop_account.
	 */
	int userId, status;
	String userName;
	private final static int SET_STATUS = 1;
	private final static int DELETE_ACCOUNT = 2;

	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disable_account);
		userId = getIntent().getIntExtra("userId", 0);
		status = getIntent().getIntExtra("status", 0);
		userName = getIntent().getStringExtra("userName");
		init();
		initValue();
	}

	private void init() {
		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(onClickListener);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.titleTextView)).setText("子账号");
		findViewById(R.id.rightTextView).setVisibility(View.GONE);

		accountTextView = (TextView) findViewById(R.id.accountTextView);
		setStatusButton = (Button) findViewById(R.id.setStatusButton);
		setStatusButton.setOnClickListener(onClickListener);
	}

	private void initValue() {
		accountTextView.setText("账号：" + userName);
		if (status == 0)
			setStatusButton.setText(R.string.start_account);
		else
			setStatusButton.setText(R.string.stop_account);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.backTextView:
				finish();
				break;
			case R.id.deleteButton:
				dialogAccount();
				break;
			case R.id.setStatusButton:
				setAccountStatus();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 删除账号确认提示
	 */
	private void dialogAccount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定删除该账号吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAccount();
			}
		});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void deleteAccount() {
		// The dialog can be cancelled by the user; jsonDeleteAccount dismisses it when the reply
		// arrives, and the null check covers an unset dialog.
		dialog = ProgressDialog.show(this, "提示", "账号删除中");
		dialog.setCancelable(true);
		String url = Urls.getDeleteChildren(userId);
		new Thread(new NetThread.GetDataThread(handler, url, DELETE_ACCOUNT)).start();
	}

	/**
	 * Created with the activity on the main thread, so reply parsing and toasts run there;
	 * msg.what selects the parser.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_STATUS:
				jsonAccountStatus(msg.obj.toString());
				break;
			case DELETE_ACCOUNT:
				jsonDeleteAccount(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void jsonDeleteAccount(String str) {
		System.out.println(str);
		if (dialog != null)
			dialog.dismiss();
		try {
			JSONObject json = new JSONObject(str);
			int retCode = json.getInt("retCode");
			// Only retCode 200 counts as deleted; any other code, or a parse error, shows the
			// failure toast and keeps the screen open.
			if (retCode == 200) {
				Toast.makeText(this, "账号删除成功", Toast.LENGTH_SHORT).show();
				setResult(9);
				finish();
			} else {
				Toast.makeText(this, "账号删除失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "账号删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void setAccountStatus() {
		// 在 0 与 1 之间切换账号状态
		if (status == 0)
			status = 1;
		else if (status == 1)
			status = 0;
		
		// status has already been flipped here, so the URL carries the new value; a value other
		// than 0 or 1 is sent unchanged.
		String url = Urls.getChildStatus(userId, status);
		new Thread(new NetThread.GetDataThread(handler, url, SET_STATUS)).start();
	}

	private void jsonAccountStatus(String str) {
		try {
			JSONObject json = new JSONObject(str);
			String retMsg = json.getString("retMsg");
			Toast.makeText(this, retMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the reply parsed, so the screen closes with result 9 even when no
		// retMsg was shown.
		setResult(9);
		finish();
	}

}
