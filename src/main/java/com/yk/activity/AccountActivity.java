/*
 * Lists the child accounts of app.userId, fetched from Urls.getChildAccount on a background
 * NetThread.GetDataThread. handler parses the reply into accounts. Tapping a row opens
 * DisableAccountActivity with the row's childrenId, status and userName. The right button opens
 * VerificationCodeActivity with type REGISTER_CHILD. When either screen returns result code 9, the
 * list is fetched again.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cmd.Const;
import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 子账号列表: tap one to enable, disable or delete it; the right button adds one.
 */
public class AccountActivity extends Activity {
	/**
	 * A Handler message code. It shares the value 1 with EDIT_ACCOUNT, a request code, without
	 * clash, since the two are used in different places.
	 */
	private static final int GET_ACCOUNT = 1;
	// Both screens started here answer 9 when the list changed.
	private static final int EDIT_ACCOUNT = 1;
	private static final int ADD_ACCOUNT = 2;

	MyApplication app;
	/**
	 * Rows as the server sent them, rebuilt on the UI thread from each reply.
	 */
	List<JSONObject> accounts = new ArrayList<JSONObject>();
	AccountAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		app = (MyApplication) getApplication();
		init();
		// The list is fetched once at creation and afterwards only after a change.
		getAccount();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.child_account);
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText(R.string.add);
		rightTextView.setOnClickListener(onClickListener);

		ListView lv_account = (ListView) findViewById(R.id.lv_account);
		adapter = new AccountAdapter();
		lv_account.setAdapter(adapter);
		lv_account.setOnItemClickListener(onItemClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.rightTextView:
				Intent intent = new Intent(getApplicationContext(),
						VerificationCodeActivity.class);
				intent.putExtra("type", Const.REGISTER_CHILD);
				startActivityForResult(intent, ADD_ACCOUNT);
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes accounts directly, matching getItemId.
			JSONObject account = accounts.get(position);
			Intent intent = new Intent(getApplicationContext(),
					DisableAccountActivity.class);
			// optInt and optString give 0 and "" for missing fields, so a row without them still
			// opens.
			intent.putExtra("userId", account.optInt("childrenId"));
			intent.putExtra("status", account.optInt("status"));
			intent.putExtra("userName", account.optString("userName"));
			startActivityForResult(intent, EDIT_ACCOUNT);
		}
	};

	private void getAccount() {
		String url = Urls.getChildAccount(app.userId);
		// The request runs on its own thread. GET_ACCOUNT is the code handler, created on the UI
		// thread, routes to jsonAccount.
		new Thread(new NetThread.GetDataThread(handler, url, GET_ACCOUNT)).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_ACCOUNT:
				jsonAccount(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void jsonAccount(String result) {
		// Cleared first, so a failed or non-200 reply leaves an empty list; the adapter is
		// refreshed either way.
		accounts.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("retCode") == 200) {
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++)
					accounts.add(list.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked: either screen returning 9 reloads the list.
		if (resultCode == 9)
			getAccount();
	}

	class AccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is reused when the list offers one.
			if (convertView == null)
				convertView = LayoutInflater.from(AccountActivity.this).inflate(
						R.layout.item_account, null);
			JSONObject account = accounts.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(account
					.optString("userName"));
			// status 0: disabled
			((TextView) convertView.findViewById(R.id.tv_status)).setText(account
					.optInt("status") == 0 ? "已停用" : "已启用");
			return convertView;
		}
	}
}
