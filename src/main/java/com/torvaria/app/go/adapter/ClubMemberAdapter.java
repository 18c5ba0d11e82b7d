/*
 * Restyles the parent user row for a club member list. The name, distance and content text turn
 * gray, the distance icon is removed, the content background is transparent and the row is not
 * clickable. The distance field is reused as a sponsor label. It shows only on the first row, and
 * only when the hosting activity's intent class name is not the sport detail screen. Every other
 * row hides it.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportDetailActivity;

/**
 * 俱乐部成员列表适配器
 * 
 */
public class ClubMemberAdapter extends UserAdapter {

	public static final int TEXT_COLOR = 0xff787878;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public ClubMemberAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tvName.setTextColor(TEXT_COLOR);
		holder.tvDistance.setTextColor(TEXT_COLOR);
		holder.tvContent.setTextColor(TEXT_COLOR);
		holder.tvDistance.setCompoundDrawables(null, null, null, null);
		// 第一个有可能为创建者
		if (position == 0 && !((BaseActivity) mContext).getIntentClassName().equals(SportDetailActivity.class.getSimpleName())) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(getString(R.string.lable_sponsor));
		} else {
			holder.tvDistance.setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_content).setBackgroundColor(Color.TRANSPARENT);
		view.setClickable(false);
		return view;
	}
}
