/*
 * Lists UserLog entries, each a signed change in the user's points with its source and time.
 * setDatas replaces or appends the list, and setType picks which count label getView formats with.
 * getView chooses an increase or decrease icon by the sign of the change and splits the log time
 * into a date line and a clock line.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.UserLog;
import com.torvaria.app.go.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SportMoneyAdapter extends BaseAdapter {

	private List<UserLog> mUserLogs = new ArrayList<UserLog>();
	private Context mContext;
	/**
	 * A value of 1 selects the sport-money count label and any other value selects the integral
	 * label; it stays 1 until setType is called.
	 */
	private int mType = 1;

	public SportMoneyAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mUserLogs.size();
	}

	@Override
	public UserLog getItem(int position) {
		return mUserLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With isMore false the list is replaced; with true it is appended. A null list still clears
	 * and notifies.
	 */
	public void setDatas(List<UserLog> userLogs, boolean isMore) {
		if (!isMore)
			mUserLogs.clear();
		if (null != userLogs) {
			mUserLogs.addAll(userLogs);
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sport_money, null, false);
			viewHolder = new ViewHolder();
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			viewHolder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserLog userLog = getItem(position);
		
		
		int count=userLog.getChange();
		int countRsID=mType==1?R.string.lable_sport_money_count:R.string.lable_integral_count;
		// Only positive changes get the increase icon and an explicit plus sign, so 5 is formatted
		// as "+5". Zero and negatives use the subtract icon and the raw int, so -3 shows as "-3"
		// and 0 as "0".
		if(count>0){
			viewHolder.ivAvatar.setImageResource(R.drawable.img_increase);
			viewHolder.tvCount.setText(getString(countRsID, "+"+count));
		}else{
			viewHolder.ivAvatar.setImageResource(R.drawable.img_subtract);
			viewHolder.tvCount.setText(getString(countRsID, count));
		}
		
	
		viewHolder.tvSource.setText(getString(R.string.lable_sport_money_source, userLog.getSource()));
		// The same time string is formatted twice with different patterns, giving the 年月日 date on
		// one view and HH:mm:ss on the other.
		String dateTime=userLog.getTime();
		viewHolder.tvDate.setText(Utils.getDate(mContext, dateTime, "yyyy年MM月dd日"));
		viewHolder.tvTime.setText(Utils.getDate(mContext, dateTime, "HH:mm:ss"));
		return convertView;
	}

	/**
	 * Forwards to Context.getString, which substitutes the varargs into the resource's format
	 * string.
	 */
	public CharSequence getString(int resId, Object... formatArgs) {
		return mContext.getString(resId, formatArgs);
	}

	public CharSequence getString(int resId) {
		return mContext.getString(resId);
	}

	static class ViewHolder {
		ImageView ivAvatar;
		TextView tvCount;
		TextView tvSource;
		TextView tvDate;
		TextView tvTime;
	}

	/**
	 * 设置金钱的类型
	 * @param typeIntegal 
	 */
	public void setType(int typeIntegal) {
		// Affects only rows bound after the call; nothing is notified here, so rows already on
		// screen keep their old label until they are rebound.
		mType=typeIntegal;
		
	}

}
