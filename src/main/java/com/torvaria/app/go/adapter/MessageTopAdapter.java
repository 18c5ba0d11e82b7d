/*
 * Rows for the top of the message page. They reuse the conversation row layout, always show the
 * default avatar, and show each TopMessage's name, content, last time and count.
 */
package com.torvaria.app.go.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.TopMessage;

import java.util.List;

/**
 * 消息页顶部的系统消息与动态消息两行
 */
public class MessageTopAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private List<TopMessage> mTopMessages;

	public MessageTopAdapter(BaseActivity context, List<TopMessage> topMessages) {
		mContext = context;
		mTopMessages = topMessages;
	}

	@Override
	public int getCount() {
		return mTopMessages.size();
	}

	@Override
	public TopMessage getItem(int position) {
		return mTopMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the same item_message layout as MessageAdapter, so both lists look alike.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
		}
		TopMessage message = getItem(position);
		((ImageView) convertView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.default_avatar_cricle);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(message.getLastsystime());
		TextView tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
		// The badge shows the message size and is hidden when it is 0 or less.
		tvUnread.setText(String.valueOf(message.getMessagesize()));
		tvUnread.setVisibility(message.getMessagesize() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
