/*
 * Shows a list of Topic names as one text row per item. setDatas replaces or extends the backing
 * list, and getView inflates item_list_topic only when no recycled row is given, caching its views
 * in a ViewHolder tag.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private Context mContext;
	private List<Topic> Topics = new ArrayList<Topic>();
	
	public TopicAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getCount() {
		return Topics.size();
	}

	@Override
	public Topic getItem(int position) {
		return Topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * isMore false replaces the current topics, and true appends. Every call triggers a
	 * refresh.
	 */
	public void setDatas(List<Topic> Topics, boolean isMore) {
		if (!isMore) {
			this.Topics.clear();
		}
		// A null argument adds nothing, so a call with null and isMore false leaves the list
		// empty.
		if (Topics != null) {
			this.Topics.addAll(Topics);
		}
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_topic, null, false);
			view.setBackgroundResource(R.drawable.tv_click_white);
			viewHolder = new ViewHolder();
			viewHolder.tvTopic = (TextView) view
					.findViewById(R.id.tv_item_topic);
			viewHolder.content = view.findViewById(R.id.view_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The cast requires the constructor's Context to be a BaseActivity; any other Context
		// throws ClassCastException here.
		BaseActivity activity = (BaseActivity) mContext;
		final Topic topic = getItem(position);

		// Only the topic name is bound; the content view found at inflation is left as the layout
		// defines it.
		viewHolder.tvTopic.setText(topic.getName());
		return view;
	}

	static class ViewHolder {
		TextView tvTopic;
		View content;
	}
}
