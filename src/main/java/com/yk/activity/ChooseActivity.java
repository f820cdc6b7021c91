/*
 * Shows a searchable list of air conditioner brands, TV brands or cities, chosen by the "key"
 * extra, and opens MatchKnownActivity for the tapped entry. allDatas holds the full string array,
 * and filterDatas holds the rows currently shown, each tagged with its index in that array. The
 * index sent on is therefore the original array position even while a filter is active. When the
 * match screen returns Const.MATCH_SUCCESS, this screen finishes too, so the user lands back on
 * the device screen.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cmd.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调,电视机,IPTV-品牌选择
 */
public class ChooseActivity extends Activity {

	EditText chooseEditText;
	ListView chooseListView;

	ChooseAdapter chooseAdapter;

	List<String> allDatas = new ArrayList<String>();
	/**
	 * Rows the adapter shows; each entry keeps its name and its index into allDatas.
	 */
	List<ChooseData> filterDatas = new ArrayList<ChooseData>();
	int Key = Const.TYPE_AIR;// 1 空调 2 电视 3 城市
	private final static int MATCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		init();
		initValue();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.titleTextView)).setText("选择品牌");
		findViewById(R.id.rightTextView).setVisibility(View.GONE);

		chooseListView = (ListView) findViewById(R.id.chooseListView);
		chooseEditText = (EditText) findViewById(R.id.chooseEditText);
		chooseEditText.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Rebuilds the visible list on every edit by substring match on the trimmed text; an
			// empty search matches every entry because indexOf("") is 0.
			String key = chooseEditText.getText().toString().trim();
			filterDatas.clear();
			String str;
			for (int i = 0; i < allDatas.size(); i++) {
				str = allDatas.get(i);
				if (str.indexOf(key) > -1)
					filterDatas.add(new ChooseData(str, i));
			}
			chooseAdapter.notifyDataSetChanged();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void initValue() {
		// Picks the string array: TYPE_AIR uses the arc list, TYPE_TV the tv list and TYPE_STB the
		// city list.
		Key = getIntent().getIntExtra("key", Const.TYPE_AIR);
		String[] ss = null;

		if (Key == Const.TYPE_AIR) {
			ss = getResources().getStringArray(R.array.arc);
		} else if (Key == Const.TYPE_TV) {
			ss = getResources().getStringArray(R.array.tv);
		} else if (Key == Const.TYPE_STB) {
			ss = getResources().getStringArray(R.array.city);
		}

		// At first filterDatas mirrors allDatas, with each position equal to its array index.
		for (int i = 0; i < ss.length; i++) {
			allDatas.add(ss[i]);
			filterDatas.add(new ChooseData(ss[i], i));
		}
		// The adapter is created here, after init has already attached the text watcher that calls
		// notifyDataSetChanged on it.
		chooseAdapter = new ChooseAdapter();
		chooseListView.setAdapter(chooseAdapter);
		chooseListView.setOnItemClickListener(onItemClickListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is the row in the filtered list and must be mapped back. Example: for [A,
			// B, C] filtered by "C", tapping row 0 sends index 2.
			int index = filterDatas.get(position).position;
			Intent intent = new Intent(getApplicationContext(), MatchKnownActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("key", Key);
			startActivityForResult(intent, MATCH);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child result of MATCH_SUCCESS closes this screen
		// whatever the request code.
		switch (resultCode) {
		case Const.MATCH_SUCCESS:
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class ChooseAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			return filterDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return filterDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses recycled rows and their ViewHolder, so findViewById runs once per inflated
			// row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_choose, null);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameTextView.setText(filterDatas.get(position).name);
			return convertView;
		}

		class ViewHolder {
			TextView nameTextView;
		}
	}

	class ChooseData {
		String name;
		int position;

		public ChooseData(String name, int position) {
			this.name = name;
			this.position = position;
		}
	}
}
