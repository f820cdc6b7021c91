/*
 * Home tab of the main screen: a grid of device shortcuts, a message-count badge and an
 * online-status icon. onActivityCreated builds the grid data, wires the views, starts a
 * five-second status poll, restarts the application's socket and asks for a relay address. Every
 * network request runs on its own thread and reports back through the single handler, which
 * dispatches on the message code to update the badge, the status icon or the stored relay address.
 * The poll timer is replaced on each init and cancelled in onDestroy.
 */
package com.yk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.adapter.MainAdapter;
import com.yk.data.MainData;
import com.yk.unit.NetThread;
import com.yk.unit.Sp;
import com.yk.unit.Urls;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FragmentHome extends Fragment {

	/**
	 * The three codes are the only routes through handler; each request passes its own code so the
	 * reply reaches the matching branch.
	 */
	private static final int GET_NEWS_COUNT = 1;
	private static final int GET_STATUS = 2;
	private static final int GET_IP = 3;
	MyApplication app;
	ImageView onLineImageView;
	ImageView hotPointImageView;
	MainAdapter mAdapter;
	/**
	 * Filled by initData and handed to MainAdapter, so grid positions follow the order of the add
	 * calls.
	 */
	List<MainData> mDatas = new ArrayList<MainData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		// initData must come before init because init creates the adapter over mDatas.
		initData();
		init();

		getRelayIp();
	}

	private void init() {
		onLineImageView = (ImageView) getActivity().findViewById(
				R.id.onLineImageView);
		hotPointImageView = (ImageView) getActivity().findViewById(
				R.id.hotPointImageView);
		TextView msgTextView = (TextView) getActivity().findViewById(
				R.id.msgTextView);
		msgTextView.setOnClickListener(onClickListener);
		TextView helpImageView = (TextView) getActivity().findViewById(
				R.id.helpImageView);
		helpImageView.setOnClickListener(onClickListener);
		GridView gv_control = (GridView) getActivity().findViewById(
				R.id.gv_control);
		gv_control.setOnItemClickListener(onItemClickListener);
		mAdapter = new MainAdapter(getActivity(), mDatas);
		gv_control.setAdapter(mAdapter);

		// Starts polling only after onLineImageView is looked up, since the first timer tick fires
		// immediately.
		MySetTimer();
		app.resartSocket();
	}

	private void initData() {
		mDatas.clear();
		mDatas.add(new MainData(R.drawable.light,
				getString(R.string.light), getResources()
						.getColor(R.color.light)));
		mDatas.add(new MainData(R.drawable.box,
				getString(R.string.box), getResources()
						.getColor(R.color.box)));
		mDatas.add(new MainData(R.drawable.tv,
				getString(R.string.tv), getResources().getColor(
						R.color.tv)));
		mDatas.add(new MainData(R.drawable.air_conditioning, getString(R.string.air_conditioning), getResources().getColor(R.color.air_conditioning)));
		mDatas.add(new MainData(R.drawable.socket, getString(R.string.socket), getResources().getColor(R.color.socket)));
		mDatas.add(new MainData(R.drawable.security, getString(R.string.security), getResources().getColor(R.color.security)));
		mDatas.add(new MainData(R.drawable.environmental, getString(R.string.environmental), getResources().getColor(R.color.environmental)));
		mDatas.add(new MainData(R.drawable.add, getString(R.string.add), getResources().getColor(R.color.add)));
		// Ninth cell with an empty label; onItemClick has no case for position 8, so tapping it
		// does nothing.
		mDatas.add(new MainData(R.drawable.add, "", getResources().getColor(R.color.add)));
	}

	/************************************* 监听 *********************************************/
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cases 0 to 7 match the first eight entries added in initData, so reordering that
			// list also requires reordering these cases.
			switch (position) {
			case 0:
				startActivity(LightActivity.class);
				break;
			case 1:
				startActivity(StbActivity.class);
				break;
			case 2:
				startActivity(TvActivity.class);
				break;
			case 3:
				startActivity(AirConditioningActivity.class);
				break;
			case 4:
				startActivity(SocketActivity.class);
				break;
			case 5:
				startActivity(SecurityActivity.class);
				break;
			case 6:
				startActivity(EnvironmentActivity.class);
				break;
			case 7:
				startActivity(AddDeciveActivity.class);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msgTextView:
				startActivity(MsgActivity.class);
				break;
			case R.id.helpImageView:
				startActivity(HelpActivity.class);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Single receiver for all three request kinds; runs on the handler's thread, so it can touch
	 * views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_NEWS_COUNT:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					int newCount = jsonObject.getInt("newCount");
					// The red dot shows only for a positive count; a parse failure hides it, the
					// same as zero.
					if (newCount > 0) {
						hotPointImageView.setVisibility(View.VISIBLE);
					} else {
						hotPointImageView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hotPointImageView.setVisibility(View.INVISIBLE);
				}
				break;

			case GET_STATUS:
				jsonStatus(msg.obj.toString());
				break;
			case GET_IP:
				jsonIP(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	/************************************* 网络 *********************************************/
	private void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	private void getNewsCount() {
		String url;
		// Child accounts query their own user id instead of the main user's.
		if (app.isChildAccount) {
			url = Urls.getNewsCount(app.childrenUserId);
		} else {
			url = Urls.getNewsCount(app.userId);
		}
		new Thread(new NetThread.GetDataThread(handler, url, GET_NEWS_COUNT))
				.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so the badge updates after returning from the message screen.
		getNewsCount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the poll so it no longer posts work against views of a destroyed fragment.
		if (myTimer != null) {
			myTimer.cancel();
		}
	}

	private void jsonStatus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int retCode = jsonObject.getInt("retCode");
			// Only a 200 retCode shows the online icon; any other code or unparsable reply removes
			// it from layout with GONE.
			if (retCode == 200) {
				onLineImageView.setImageResource(R.drawable.sy_online);
				onLineImageView.setVisibility(View.VISIBLE);
			} else {
				onLineImageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			onLineImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Owned by MySetTimer, which replaces it, and cancelled in onDestroy.
	 */
	private Timer myTimer;

	private void MySetTimer() {
		// Cancelling first keeps a second init from leaving two timers polling at once.
		if (myTimer != null) {
			myTimer.cancel();
		}
		myTimer = new Timer();
		// First tick runs immediately (delay 0) and then every 5000 ms.
		myTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer thread only posts to handler, so the view and app checks below run on
				// the handler's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// When STATUS is 1 the location icon is shown and no network check is
						// made; otherwise the online query runs only if a mac is known.
						if (app.STATUS == 1) {
							onLineImageView
									.setImageResource(R.drawable.sy_location);
							onLineImageView.setVisibility(View.VISIBLE);
						} else if (!app.mac.equals("")) {
							String url = Urls.getOnLine(app.mac);
							new Thread(new NetThread.GetDataThread(handler,
									url, GET_STATUS)).start();
						}
					}
				});
			}
		}, 0, 5 * 1000);
	}

	private void getRelayIp() {
		// Skips the request when no mac is known, since the URL is built from it.
		if (!app.mac.equals("")) {
			String url = Urls.getRelayIp(app.mac);
			new NetThread.GetDataThread(handler, url, GET_IP).start();
		}
	}

	private void jsonIP(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int retCode = jsonObject.getInt("retCode");
			if (retCode == 200) {
				String relayIp = jsonObject.getString("relayIp");
				// An empty relayIp keeps the current address instead of clearing it.
				if (!relayIp.equals("")) {
					app.ip = relayIp;
					// Stored per user by appending userId to the key, so different accounts keep
					// separate addresses.
					Sp.setSp(getActivity(), "sp_ip" + app.userId, app.ip);
				}
			}
		} catch (Exception e) {
		}
	}
}
