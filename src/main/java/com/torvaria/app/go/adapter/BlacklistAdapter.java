/*
 * Shows blocked users by reusing the parent user row, hiding its distance, time and level views
 * and showing a relieve button on each row. Pressing the button sends a friend-status update for
 * the cached current user and that row's user. When the update's callback runs, the user is
 * dropped from the list and the view is redrawn.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

/** 
 * 黑名单适配器
 *
 */
public class BlacklistAdapter extends UserAdapter<User> {

	public BlacklistAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The parent's getView must set a ViewHolder as the row's tag, or this cast fails.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tvDistance.setVisibility(View.GONE);
		holder.tvTime.setVisibility(View.GONE);
		holder.tvLevel.setVisibility(View.GONE);
		holder.btnRelieve.setVisibility(View.VISIBLE);
		final User user = (User) getItem(position);
		holder.btnRelieve.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeOutBlacklist(user);
			}
		});
		return view;
	}
	
	/**
	 * 将好友移除黑名单
	 * 
	 * @param user	操作对象
	 */
	private void removeOutBlacklist(final User user) {
		getBase().updateFriendStatus(getBase(), Constants.CACHES.USER.getId(), user.getId(), 1, new Runnable() {
			
			@Override
			public void run() {
				// The row is removed only inside the callback, so it stays on screen until the
				// update calls back.
				getUsers().remove(user);
				notifyDataSetChanged();
			}
		});
	}
	
}
