/*
 * Binds a list of MainData items to item_scene rows, reusing row views through a ViewHolder kept
 * in each view's tag. Each row shows the item's image, text and text colour; an item with empty
 * text has its image hidden but keeps its space. The list is kept by reference, so a caller that
 * changes it must call notifyDataSetChanged to refresh the rows.
 */
package com.yk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.activity.R;
import com.yk.data.MainData;

import java.util.List;

public class MainAdapter extends BaseAdapter
{
	Context	context;
	List<MainData>	scenceDatas;
	LayoutInflater	inflater;
	MyClickListener	myClickListener;
	public MainAdapter(Context context, List<MainData> scenceDatas)
	{
		super();
		this.context = context;
		this.scenceDatas = scenceDatas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return scenceDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return scenceDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow list order and shift when items are
		// inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is given; otherwise its holder is read back
		// from the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_scene, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_scene = (ImageView) convertView.findViewById(R.id.iv_scene);
			viewHolder.tv_scene = (TextView) convertView.findViewById(R.id.tv_scene);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MainData scenceData = scenceDatas.get(position);
		viewHolder.iv_scene.setImageResource(scenceData.scenceImage);
		viewHolder.tv_scene.setText(scenceData.text);
		viewHolder.tv_scene.setTextColor(scenceData.color);
		// text must not be null, since equals is called on it. The else branch restores VISIBLE so
		// a recycled row that was hidden for an empty item shows again.
		if (scenceData.text.equals(""))
		{
			viewHolder.iv_scene.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.iv_scene.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Replaces any earlier listener; a null value clears it.
	 */
	public void setOnClickListener(MyClickListener myClickListener)
	{
		this.myClickListener = myClickListener;
	}
	/**
	 * 类:  MyClickListener.java
	 *
	 * 描述:    按钮点击监听器
	 */
	public interface MyClickListener
	{
		public abstract void onClick(int position);
	}
	
	class ViewHolder
	{
		ImageView	iv_scene;
		TextView	tv_scene;
	}
}
