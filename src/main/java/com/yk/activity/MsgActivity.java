/*
 * Shows the news of the current id for one of three types, picked by tabs. setType recolours the
 * tabs and fetches Urls.getQueryNews on its own thread, and handler turns the GET_NEWS reply into
 * the news list. A tap shows the row's title and content in a dialog, sends a read record and
 * marks the row read. A long press posts a delete to Urls.getDeleteNewsRecord and refetches when
 * its reply arrives. handler ignores READ_RECORD replies.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息: news of one type (1 公告, 2 服务, 3 安防); a tap reads one, a long press deletes it.
 */
public class MsgActivity extends Activity {
	private static final int GET_NEWS = 1;
	private static final int READ_RECORD = 2;
	private static final int DELETE_NEWS = 3;

	MyApplication app;
	/**
	 * Tab number 1 to 3, equal to the index in typeTextViews plus one.
	 */
	int type = 1;
	// A child account keeps its own news, as in FragmentHome.
	int id;
	TextView[] typeTextViews;
	List<JSONObject> news = new ArrayList<JSONObject>();
	PostAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		app = (MyApplication) getApplication();
		id = app.isChildAccount ? app.childrenUserId : app.userId;
		init();
		// Also makes the first fetch, for the first tab.
		setType(1);
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.msg);
		findViewById(R.id.rightTextView).setVisibility(View.GONE);
		// The order must follow the type numbers, because setType colours entry i red when i + 1
		// equals the type. For example, type 2 colours serviceTextView red.
		typeTextViews = new TextView[] { (TextView) findViewById(R.id.postTextView),
				(TextView) findViewById(R.id.serviceTextView),
				(TextView) findViewById(R.id.securityTextView) };
		for (TextView textView : typeTextViews)
			textView.setOnClickListener(onClickListener);

		ListView lv_post = (ListView) findViewById(R.id.lv_post);
		adapter = new PostAdapter();
		lv_post.setAdapter(adapter);
		lv_post.setOnItemClickListener(onItemClickListener);
		lv_post.setOnItemLongClickListener(onItemLongClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.postTextView:
				setType(1);
				break;
			case R.id.serviceTextView:
				setType(2);
				break;
			case R.id.securityTextView:
				setType(3);
				break;
			default:
				break;
			}
		}
	};

	private void setType(int type) {
		this.type = type;
		for (int i = 0; i < typeTextViews.length; i++)
			typeTextViews[i].setTextColor(getResources().getColor(
					i + 1 == type ? R.color.red : R.color.gray_word));
		getNews();
	}

	private void getNews() {
		String url = Urls.getQueryNews(type, id);
		// Uses the current type and the id chosen in onCreate.
		new Thread(new NetThread.GetDataThread(handler, url, GET_NEWS)).start();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			JSONObject item = news.get(position);
			new AlertDialog.Builder(MsgActivity.this).setTitle(item.optString("title"))
					.setMessage(item.optString("content")).setPositiveButton(R.string.sure, null)
					.show();
			// The read record is sent on every tap, even for a row already read.
			String url = Urls.getReadRecord(id, item.optInt("newsId"));
			new Thread(new NetThread.GetDataThread(handler, url, READ_RECORD)).start();
			try {
				// Marked locally so the row greys at once without a new fetch.
				item.put("isRead", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
			// The ids are read on the UI thread before the post, so the thread never touches news,
			// which a reply may rebuild.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("userId", "" + id);
			params.put("newsId", "" + news.get(position).optInt("newsId"));
			new Thread() {
				@Override
				public void run() {
					String result = NetThread.PostData(Urls.getDeleteNewsRecord(), params);
					handler.sendMessage(handler.obtainMessage(DELETE_NEWS, result));
				}
			}.start();
			// Returning true consumes the press, so no item click follows.
			return true;
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_NEWS:
				jsonNews(msg.obj.toString());
				break;
			case DELETE_NEWS:
				// The delete reply is not examined; the list is simply fetched again.
				getNews();
				break;
			default:
				break;
			}
		}
	};

	private void jsonNews(String result) {
		// Cleared first, so a reply without a news array leaves the list empty. No status code is
		// checked.
		news.clear();
		try {
			JSONArray array = new JSONObject(result).getJSONArray("news");
			for (int i = 0; i < array.length(); i++)
				news.add(array.getJSONObject(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	class PostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return news.size();
		}

		@Override
		public Object getItem(int position) {
			return news.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(MsgActivity.this).inflate(R.layout.item_post,
						null);
			JSONObject item = news.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_name.setText(item.optString("title"));
			// isRead 1: read, shown grey
			tv_name.setTextColor(getResources().getColor(
					item.optInt("isRead") == 1 ? R.color.gray_word : R.color.black_word));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(item.optString("time"));
			((TextView) convertView.findViewById(R.id.tv_content)).setText(item
					.optString("content"));
			return convertView;
		}
	}
}
