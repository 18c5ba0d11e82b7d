/*
 * Club list built on MyClubAdapter, mapping an int type to its string type and passing data
 * straight through.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.entitys.Club;

import java.util.List;

/**
 * 俱乐部列表：type 2为我的俱乐部，3为搜索结果
 */
public class ClubAdapter extends MyClubAdapter {

	public ClubAdapter(Context context) {
		super((BaseActivity) context, "AllClub");
	}

	public void setType(int type) {
		// Only 2 maps to "MyClub". Every other value, including 3, maps to "AllClub".
		setType(type == 2 ? "MyClub" : "AllClub");
	}

	public void setData(List<Club> clubs, boolean isMore) {
		setDatas(clubs, isMore);
	}
}
