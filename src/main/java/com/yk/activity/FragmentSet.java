/*
 * Settings screen shown as a fragment. After its layout is inflated, onActivityCreated finds the
 * views through the host activity, hides the parent-only sections for child accounts, points every
 * clickable row at one shared click listener and starts a version check. The check runs on a
 * NetThread worker that posts its reply to handler, which parses the JSON. On success it stores
 * the download URL and sets isUpdate, so the next tap on the version row opens the update dialog.
 * Logout removes the user's push tag and then hands control to the OnLogoutListener the host
 * registered.
 */
package com.yk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.yk.adapter.MainAdapter;
import com.yk.cmd.Const;
import com.yk.data.MainData;
import com.yk.unit.GetSystem;
import com.yk.unit.NetThread;
import com.yk.unit.UpdateManager;
import com.yk.unit.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentSet extends Fragment {
	TextView versionTextView;
	private static final int CHECK_VERSION = 1;
	MyApplication app;
	List<MainData> scenceDatas = new ArrayList<MainData>();
	MainAdapter mAdapter;
	OnLogoutListener onLogoutListener;
	/**
	 * Set only by jsonCheckVersion after a reply with retCode 200; while it is false, tapping the
	 * version row does nothing.
	 */
	boolean isUpdate = false;
	/**
	 * Download address taken from that same reply; it stays empty until a check succeeds.
	 */
	String downURL = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)

	{
		System.out.println("onCreateView");
		return inflater.inflate(R.layout.fragment_set, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application object holds the login state (isChildAccount, phone, userId) that this
		// fragment reads throughout.
		app = (MyApplication) getActivity().getApplication();

		// Views are looked up through the activity, which works because the fragment's inflated
		// layout is attached to the activity by the time onActivityCreated runs.
		LinearLayout childLayout = (LinearLayout) getActivity()
				.findViewById(R.id.childLayout);
		LinearLayout setXLWLayout = (LinearLayout) getActivity()
				.findViewById(R.id.setXLWLayout);
		// Child accounts lose the sub-account and device-setup sections, and nothing in this
		// fragment shows them again.
		if (app.isChildAccount) {
			childLayout.setVisibility(View.GONE);
			setXLWLayout.setVisibility(View.GONE);
		}

		TextView accountTextView = (TextView) getActivity().findViewById(
				R.id.accountTextView);
		accountTextView.setText("我的账号:" + app.phone);

		versionTextView = (TextView) getActivity().findViewById(
				R.id.versionTextView);

		Button logoutButton = (Button) getActivity().findViewById(
				R.id.logoutButton);
		logoutButton.setOnClickListener(onClickListener);

		TextView aboutTextView = (TextView) getActivity().findViewById(
				R.id.aboutTextView);
		aboutTextView.setOnClickListener(onClickListener);

		TextView synchronousTextView = (TextView) getActivity().findViewById(
				R.id.synchronousTextView);
		synchronousTextView.setOnClickListener(onClickListener);

		TextView tv_repwd = (TextView) getActivity().findViewById(
				R.id.tv_repwd);
		tv_repwd.setOnClickListener(onClickListener);
		TextView setDeviceTextView = (TextView) getActivity().findViewById(
				R.id.setDeviceTextView);
		setDeviceTextView.setOnClickListener(onClickListener);
		TextView childAccountTextView = (TextView) getActivity().findViewById(
				R.id.childAccountTextView);
		childAccountTextView.setOnClickListener(onClickListener);

		RelativeLayout checkVersionRLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.checkVersionRLayout);
		checkVersionRLayout.setOnClickListener(onClickListener);
		// Runs once per activity creation; the reply arrives later, so versionTextView must
		// already be found above.
		checkVersion();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// Child and parent accounts reset their password through the same screen, and the
			// "type" extra tells them apart.
			switch (v.getId()) {
			case R.id.tv_repwd:
				intent = new Intent(getActivity(), VerificationCodeActivity.class);
				if (app.isChildAccount) {
					intent.putExtra("type", Const.REPWD_CHILD);
				} else {
					intent.putExtra("type", Const.REPWD_PARENT);
				}
				// The request code is CHECK_VERSION, that is 1.
				startActivityForResult(intent, CHECK_VERSION);

				break;
			case R.id.childAccountTextView:
				startActivity(AccountActivity.class);
				break;
			case R.id.synchronousTextView:
				startActivity(SynchronousActivity.class);
				break;
			case R.id.setDeviceTextView:
				startActivity(SetXlwDeviceActivity.class);
				break;
			case R.id.checkVersionRLayout:
				// Before a check has succeeded this case does nothing, and tapping it does not
				// start another check.
				if (isUpdate) {
					UpdateManager updateManager = new UpdateManager(
							getActivity());
					updateManager.showNoticeDialog(downURL);
				}
				break;

			case R.id.aboutTextView:
				startActivity(AboutActivity.class);
				break;
			case R.id.logoutButton:
				logout();
				break;
			default:
				break;
			}

		}
	};

	// 注销
	private void logout() {
		// Parent accounts confirm first, since logging out deletes the local configuration; child
		// accounts log out at once. Both paths remove the push tag named by userId (userId 42
		// removes tag "42") and then notify the listener if one is set.
		if (!app.isChildAccount) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("退出当前账号后，将删除本地配置，请及时同步到云端， 您确定退出当前账号吗？");
			builder.setTitle("提示");

			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 解除百度云标签
							List<String> tags = new ArrayList<String>();
							tags.add(String.valueOf(app.userId));
							PushManager.delTags(getActivity(), tags);
							if (onLogoutListener != null) {
								onLogoutListener.Logout();
							}
						}
					});

			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else {
			// 解除百度云标签
			List<String> tags = new ArrayList<String>();
			tags.add(String.valueOf(app.userId));
			PushManager.delTags(getActivity(), tags);
			if (onLogoutListener != null) {
				onLogoutListener.Logout();
			}
		}
	}

	/**
	 * Overload that starts a screen by its class with no extras; it forwards to the framework's
	 * startActivity(Intent).
	 */
	private void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	// 检查版本号
	private void checkVersion() {
		// The installed version name of this package goes to the server, which decides whether an
		// update exists.
		String version = GetSystem.getVersion(getActivity(),
				"com.yk.activity");

		String url = Urls.getCheckVersion(version);
		// The worker posts its result to handler with what set to CHECK_VERSION, so parsing runs
		// on the handler's thread, not on the network thread.
		new Thread(new NetThread.GetDataThread(handler, url, CHECK_VERSION)).start();
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * fragment; that is the thread on which jsonCheckVersion updates versionTextView.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_VERSION:
				jsonCheckVersion(msg.obj.toString());
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Any retCode other than 200 leaves the state unchanged. Malformed JSON or a missing field is
	 * caught and only printed, so a failed check simply shows no update.
	 */
	private void jsonCheckVersion(String result) {
		System.out.println(result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int retCode = jsonObject.getInt("retCode");
			if (retCode == 200) {
				downURL = jsonObject.getString("downURL");
				isUpdate = true;
				versionTextView.setText(R.string.new_version);
				versionTextView.setTextColor(getResources().getColor(
						R.color.red));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one listener is kept and a later call replaces it; with none set, logout only removes
	 * the push tag.
	 */
	public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
		this.onLogoutListener = onLogoutListener;
	}

	public interface OnLogoutListener {
		void Logout();
	}
}
