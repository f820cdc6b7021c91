/*
 * Binds ActionData entries to item_scene_action rows showing a device name, an image and an on/off
 * label, with a SlidingView that exposes a delete button. Rows are recycled through a ViewHolder
 * in the view tag, and each bind resets the SlidingView's scroll with ScorllRest so a reused row
 * does not show slid open. The delete button reports the row's position to the
 * OnDeleteClickListener set by the caller; the adapter itself never changes the list.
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
import com.yk.cmd.Const;
import com.yk.unit.ActionData;
import com.yk.view.SlidingView;

import java.util.List;

/**
 * 
 * 添加场景动作
 *
 */
public class SceneActionAdapter extends BaseAdapter
{
	//上下文
	private Context mContext = null;
	//数据源
	List<ActionData> actionDatas;
	LayoutInflater inflater;
	
	public SceneActionAdapter(Context context, List<ActionData> actionDatas)
	{
		super();
		this.mContext = context;
		this.actionDatas = actionDatas;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		return actionDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return actionDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift when entries are removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View contentView, final ViewGroup parent)
	{
		ViewHolder holder = null;
		if (contentView == null)
		{
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_scene_action, null);
			holder.nameTextView = (TextView) contentView.findViewById(R.id.nameTextView);
			holder.statusTextView = (TextView) contentView.findViewById(R.id.statusTextView);
			holder.noMatchTextView = (TextView) contentView.findViewById(R.id.noMatchTextView);
			holder.deleteTextView = (TextView) contentView.findViewById(R.id.deleteTextView);
			holder.deviceImageView = (ImageView) contentView.findViewById(R.id.deviceImageView);
			holder.slidingView = (SlidingView) contentView.findViewById(R.id.slidingView);
			contentView.setTag(holder);
		} else
		{
			holder = (ViewHolder) contentView.getTag();
		}
		ActionData actionData = actionDatas.get(position);
		holder.nameTextView.setText(actionData.getName());
		holder.deviceImageView.setImageResource(actionData.getScenceImage());
		if (actionData.getPosition() == -1)
		{
			holder.noMatchTextView.setVisibility(View.VISIBLE);
		} else{
			holder.noMatchTextView.setVisibility(View.INVISIBLE);
		}
		holder.noMatchTextView.setVisibility(View.INVISIBLE);
		// Any status other than Const.DEVICE_ON is labelled 关 (off).
		if (actionData.getStatus() == Const.DEVICE_ON) //开
		{
			holder.statusTextView.setText("开");
		}else { //关
			holder.statusTextView.setText("关");
		}
		holder.slidingView.ScorllRest();
		// A new listener is set on each bind so the captured position matches the row's current
		// item after recycling; onDeleteClickListener is read at click time, so a listener set
		// after binding still takes effect.
		holder.deleteTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onDeleteClickListener != null)
				{
					onDeleteClickListener.delete(position);
				}
			}
		});
		return contentView;
	}
	
	
	
	class ViewHolder
	{
		TextView nameTextView;
		TextView statusTextView;
		TextView noMatchTextView;
		TextView deleteTextView;
		ImageView deviceImageView;
		SlidingView slidingView;
	}
	
	/**
	 * Optional; while it is null, delete taps do nothing.
	 */
	OnDeleteClickListener onDeleteClickListener;

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener)
	{
		this.onDeleteClickListener = onDeleteClickListener;
	}
	
	/**
	 * Called with the adapter index the row had when it was last bound.
	 */
	public interface OnDeleteClickListener{
		void delete(int position);
	}

}
