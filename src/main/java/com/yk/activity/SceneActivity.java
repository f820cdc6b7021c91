/*
 * Shows the stored actions of one scene, named by the "scene_name" extra, and lets the user delete
 * an action, add actions, or run the whole scene. On creation it reads the arc, tv and stb device
 * indices from the per-user "sp_cmd" preference and loads all available actions with
 * Scene.getAllActionData. onResume rebuilds the list from Scene.getScene with those values, so
 * actions added in AddSceneActivity appear on return. Running passes the same indices and a
 * NativeCmd to Scene.runScene on a separate thread.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.adapter.SceneActionAdapter;
import com.yk.cmd.NativeCmd;
import com.yk.data.MainData;
import com.yk.factory.Scene;
import com.yk.unit.ActionData;
import com.yk.unit.Sp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SceneActivity extends Activity {
	/**
	 * Same list instance the adapter holds; it is cleared and refilled, never replaced, so
	 * notifyDataSetChanged sees the new contents.
	 */
	List<ActionData> actionDatas = new ArrayList<ActionData>();
	SceneActionAdapter adapter;
	NativeCmd nativeCmd = new NativeCmd();
	String sceneName;
	String sceneTitle;
	List<MainData> mDatas;
	/**
	 * These three stay -1 when the preference has no entry for that device or cannot be parsed.
	 */
	int arcPosition = -1;
	int tvPosition = -1;
	int stbPosition = -1;
	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		setContentView(R.layout.activity_scene);
		// Must follow the app assignment, since the preference key uses app.userId, and precede
		// onResume, which uses the indices.
		getCmdSp();
		mDatas = Scene.getAllActionData(this);
		init();
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText(R.string.add);
		rightTextView.setOnClickListener(onClickListener);
		// Sub-accounts cannot add actions, so the add button is hidden.
		if (app.isChildAccount) {
			rightTextView.setVisibility(View.GONE);
		}
		Button runSceneButton = (Button) findViewById(R.id.runSceneButton);
		runSceneButton.setOnClickListener(onClickListener);
		sceneName = getIntent().getStringExtra("scene_name");
		sceneTitle = getIntent().getStringExtra("scene_title");
		titleTextView.setText(sceneTitle);

		ListView swipeListView = (ListView) findViewById(R.id.swipeListView);
		adapter = new SceneActionAdapter(this, actionDatas);
		adapter.setOnDeleteClickListener(onDeleteClickListener);
		swipeListView.setAdapter(adapter);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				SceneActivity.this.finish();
				break;

			case R.id.rightTextView:
				Intent intent = new Intent(SceneActivity.this,
						AddSceneActivity.class);
				intent.putExtra("scene_name", sceneName);
				intent.putExtra("scene_title", sceneTitle);
				startActivity(intent);
				break;

			case R.id.runSceneButton:
				new Thread(new runSceneThread()).start();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Removes the row by position, then asks Scene to delete the stored action at the same
	 * position; the list order must match the stored order for both to remove the same action.
	 */
	SceneActionAdapter.OnDeleteClickListener onDeleteClickListener = new SceneActionAdapter.OnDeleteClickListener() {

		@Override
		public void delete(int position) {
			actionDatas.remove(position);
			adapter.notifyDataSetChanged();
			Scene.deleteSceneAction(app.userId, SceneActivity.this, sceneName,
					position);
		}
	};
	
	/**
	 * Keeps Scene.runScene off the UI thread; each tap on the run button starts a separate thread.
	 */
	class runSceneThread extends Thread {
		public void run() {
			super.run();
			Scene.runScene(app.userId, SceneActivity.this, sceneName, app,
					stbPosition, tvPosition, arcPosition, nativeCmd);
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so returning to the screen does not duplicate rows.
		actionDatas.clear();
		List<ActionData> sceneActionDatas = Scene.getScene(app.userId,
				SceneActivity.this, sceneName, mDatas, arcPosition, tvPosition,
				stbPosition);
		actionDatas.addAll(sceneActionDatas);
		adapter.notifyDataSetChanged();
	}

	private void getCmdSp() {
		try {
			// One JSON preference per user, keyed "sp_cmd" plus userId; a missing or invalid value
			// ends in the catch and leaves the indices at -1.
			String cmd = Sp.getSp(this, "sp_cmd" + app.userId);
			JSONObject jsonObject = new JSONObject(cmd);
			// opt returns null for an absent key, so only devices present overwrite -1;
			// {"tv":{"dataIndex":2}} sets tvPosition to 2 and leaves arc and stb at -1.
			if (jsonObject.opt("arc") != null) {
				arcPosition = jsonObject.getJSONObject("arc").getInt(
						"dataIndex");
			}
			if (jsonObject.opt("tv") != null) {
				tvPosition = jsonObject.getJSONObject("tv").getInt("dataIndex");
			}
			if (jsonObject.opt("stb") != null) {
				stbPosition = jsonObject.getJSONObject("stb").getInt(
						"dataIndex");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
