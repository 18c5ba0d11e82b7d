/*
 * Adapter for the invite list: it reuses the row layout and fills name, action and note from each
 * InviteMessage. The sender's nickname comes from the cached user map, with the raw sender as the
 * fallback.
 */
package com.torvaria.app.go.easemob.go.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.domain.InviteMessage;
import com.torvaria.app.go.entitys.User;

import java.util.List;

/**
 * Rows of friend requests and group applications: who, what they ask and their note. The sender
 * shows by nickname once cached, else by user name.
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.chat_row_invite_msg, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.chat_tv_invite_name);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.chat_tv_invite_status);
		TextView tvReason = (TextView) convertView.findViewById(R.id.chat_tv_invite_reason);
		InviteMessage msg = getItem(position);
		// A sender not in USER_MAP shows as its user name, so a nickname appears only once the
		// cache holds that user.
		User user = Constants.CACHES.USER_MAP.get(msg.getFrom());
		tvName.setText(user != null ? user.getNickname() : msg.getFrom());
		// Any status other than the two friend cases, that is BEAPPLYED, is shown as a group
		// application with the group name.
		if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
			tvStatus.setText("请求加你为好友");
		} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
			tvStatus.setText("同意了你的好友请求");
		} else {
			tvStatus.setText("申请加入群聊：" + msg.getGroupName());
		}
		// Set on every bind, so a reused row never keeps an older note.
		tvReason.setText(msg.getReason());
		return convertView;
	}
}
