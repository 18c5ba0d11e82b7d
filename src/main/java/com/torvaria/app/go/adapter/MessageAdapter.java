/*
 * Chat conversation rows. The display name and avatar come from the cached user, club or activity
 * maps, keyed by the conversation's user name. Each row also shows the last message digest, its
 * time and the unread count.
 */
package com.torvaria.app.go.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.utils.CommonUtils;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.User;

import java.util.Date;
import java.util.List;

import com.easemob.util.DateUtils;

/**
 * 会话列表：名称与头像取自缓存的用户、俱乐部或活动，显示最后一条消息、时间和未读数
 */
public class MessageAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private List<EMConversation> mConversations;

	public MessageAdapter(BaseActivity context, int type, List<EMConversation> conversations) {
		mContext = context;
		mConversations = conversations;
	}

	/**
	 * Changes the shared list without calling notifyDataSetChanged, so the caller must refresh the
	 * view.
	 */
	public void remove(EMConversation conversation) {
		mConversations.remove(conversation);
	}

	@Override
	public int getCount() {
		return mConversations.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return mConversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with attachToRoot false keeps the parent's layout params without adding
			// the row to the parent yet.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
		}
		ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		// If no cache has this name, the raw username is shown with a null avatar.
		String name = username;
		String avatar = null;
		// All three maps are looked up each time. A user match wins over a club, and a club wins
		// over an activity.
		User user = Constants.CACHES.USER_MAP.get(username);
		Club club = Constants.CACHES.CLUB_MAP.get(username);
		Active active = Constants.CACHES.ACTIVE_MAP.get(username);
		if (user != null) {
			name = user.getNickname();
			avatar = user.getMidAvatar();
		} else if (club != null) {
			name = club.getName();
			avatar = club.getImage();
		} else if (active != null) {
			name = active.getCallText();
			avatar = active.getImage();
		}
		tvName.setText(name);
		mContext.mImageLoader.displayImage(avatar, ivAvatar, mContext.mOptions);
		EMMessage last = conversation.getLastMessage();
		// The text is cleared when there is no last message, so a reused row never keeps another
		// conversation's text.
		if (last != null) {
			tvContent.setText(CommonUtils.getMessageDigest(last, mContext));
			tvTime.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		} else {
			tvContent.setText("");
			tvTime.setText("");
		}
		int unread = conversation.getUnreadMsgCount();
		tvUnread.setText(String.valueOf(unread));
		// A count of 0 hides the badge. Its text is still set.
		tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
