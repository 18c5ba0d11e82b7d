/*
 * A user list adapter that adds nothing to UserAdapter.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;

import com.torvaria.app.go.entitys.User;

/**
 * 同计划的用户列表，行与用户列表相同
 */
public class SamePlanFriendAdapter extends UserAdapter<User> {

	public SamePlanFriendAdapter(Context context) {
		super(context);
	}
}
