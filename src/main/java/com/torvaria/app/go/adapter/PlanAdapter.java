/*
 * Plan rows: the sport name, the weekday plus time slice, and the sex limit. Each is formatted
 * through Utils from the plan's fields. addDatas either replaces or extends the backing list and
 * then refreshes.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Plan;
import com.torvaria.app.go.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动计划列表：运动、时间段与性别要求
 */
public class PlanAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Owned by the adapter: addDatas copies items in, so a caller's list is never kept.
	 */
	private List<Plan> mPlans = new ArrayList<Plan>();

	public PlanAdapter(Context context) {
		mContext = context;
	}

	/**
	 * isMore为false时替换列表，为true时追加
	 */
	public void addDatas(List<Plan> plans, boolean isMore) {
		if (!isMore)
			mPlans.clear();
		// A null list with isMore false just empties the adapter.
		if (plans != null)
			mPlans.addAll(plans);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlans.size();
	}

	@Override
	public Plan getItem(int position) {
		return mPlans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plan, parent, false);
		}
		Plan plan = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_sport)).setText(plan.getSport() == null ? ""
				: plan.getSport().getName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(Utils.getWeek(mContext, plan.getTime())
				+ " " + Utils.getTimeByIndex(mContext, plan.getTimeSlice()));
		((TextView) convertView.findViewById(R.id.tv_sex)).setText(Utils.getLimitSex(mContext, plan.getSex()));
		return convertView;
	}
}
