/*
 * Scene tab: a grid of twelve scene tiles built from fixed data. onActivityCreated fills
 * scenceDatas and then binds it to a MainAdapter. Tapping a tile opens SceneActivity and passes
 * along that tile's sceneName and text as extras.
 */
package com.yk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yk.adapter.MainAdapter;
import com.yk.data.MainData;

import java.util.ArrayList;
import java.util.List;

public class FragmentScene extends Fragment {
	MainAdapter mAdapter;
	/**
	 * Filled by initData and shown by the adapter, so a tile's position is its index in this list.
	 */
	List<MainData> scenceDatas = new ArrayList<MainData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		return inflater.inflate(R.layout.fragment_scene, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The data is built before init creates the adapter over the list.
		initData();
		init();
	}

	private void init() {
		GridView gv_scene = (GridView) getActivity().findViewById(R.id.gv_scene);
		mAdapter = new MainAdapter(getActivity(), scenceDatas);
		gv_scene.setAdapter(mAdapter);
		gv_scene.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Cleared first so recreating the view does not append a second set of twelve tiles.
	 */
	private void initData() {
		scenceDatas.clear();
		scenceDatas.add(new MainData(R.drawable.home,
				"回家", getResources().getColor(R.color.home),"回家"));
		scenceDatas.add(new MainData(R.drawable.sleep,
				"睡眠", getResources().getColor(R.color.sleep),"睡觉"));
		scenceDatas.add(new MainData(R.drawable.eat,
				"吃饭", getResources().getColor(R.color.eat),"吃饭"));
		scenceDatas.add(new MainData(R.drawable.bathe,
				"沐浴", getResources().getColor(R.color.bathe),"沐浴"));
		scenceDatas
				.add(new MainData(R.drawable.rest, "休息", getResources()
						.getColor(R.color.rest),"休息"));
		scenceDatas.add(new MainData(R.drawable.movie,
				"电影", getResources().getColor(R.color.movie),"电影"));
		scenceDatas
				.add(new MainData(R.drawable.game, "游戏", getResources()
						.getColor(R.color.game),"游戏"));
		scenceDatas
				.add(new MainData(R.drawable.music, "音乐", getResources()
						.getColor(R.color.music),"音乐"));
		scenceDatas.add(new MainData(R.drawable.read,
				"阅读", getResources().getColor(R.color.read),"阅读"));
		scenceDatas.add(new MainData(R.drawable.romantic,
				"浪漫", getResources().getColor(R.color.romantic),"浪漫"));
		scenceDatas
				.add(new MainData(R.drawable.meet, "聚会", getResources()
						.getColor(R.color.meet),"聚会"));
		// For this entry and the sleep entry, the fourth argument differs from the label (出门/外出,
		// 睡眠/睡觉); for every other entry the two strings are the same.
		scenceDatas
				.add(new MainData(R.drawable.out, "出门", getResources()
						.getColor(R.color.out),"外出"));
	}

	/************************************* 监听 *********************************************/
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), SceneActivity.class);
			// Position indexes scenceDatas directly, relying on the adapter showing the list in
			// order.
			intent.putExtra("scene_name", scenceDatas.get(position).sceneName);
			intent.putExtra("scene_title", scenceDatas.get(position).text);
			startActivity(intent);
		}
	};
}
