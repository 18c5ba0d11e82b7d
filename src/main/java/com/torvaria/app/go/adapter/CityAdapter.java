/*
 * Lists hot cities or bank names mixed with one-character index headers, and draws each entry as
 * either a header row or a name row. A name of length one marks a header. A header cannot be
 * clicked, is inflated from the index layout with the index background, and shows either the
 * hot-city label or the letter itself in gray. Longer names use the item layout on the button
 * background colour and show the name as it is.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaria.app.go.R;

import java.util.List;

import net.quanotec.app.base.entity.HotAddress;
import net.quanotec.app.base.utils.LoadAddress;

/**
 * 
 * 城市选择适配器
 * 
 */
public class CityAdapter extends BaseAdapter{
	
	private List<HotAddress> mHotAddresses;
	private Context mContext;
	
	@SuppressWarnings("unused")
	private int mColorWhite;
	private int mColorBlue;
	private int mColorGray;
	private int mColor;
	private ViewHolder mViewHolder;

	
	public CityAdapter(Context context,List<HotAddress> hotAddresses) {
		this.mContext = context;
		this.mHotAddresses = hotAddresses;
		mColorWhite = context.getResources().getColor(R.color.background_button);//白色
		mColorBlue = context.getResources().getColor(R.color.text_color_prompt_pressed_true);//蓝色
		mColorGray = context.getResources().getColor(R.color.text_color_hot_city);//灰色
		mColor = context.getResources().getColor(R.color.background_index);
	}
	
	
	@Override
	public int getCount() {
		return mHotAddresses.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mHotAddresses.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// One-character names are headers and return false, so they cannot be selected. For
		// example, "A" is disabled, while any longer name falls back to the default.
		return mHotAddresses.get(position).getName().length() == 1 ? false : super.isEnabled(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		
		HotAddress hotAddress = (HotAddress) getItem(position);
		String name = hotAddress.getName();
		
		// One holder is shared by the whole adapter and refilled on every call. It only ever holds
		// the text views of the row being built now, because rows are inflated fresh each time
		// instead of reusing convertView.
		if (mViewHolder ==null) {
			mViewHolder = new ViewHolder();
		}
	
			if(name.length() == 1){
				view = LayoutInflater.from(mContext).inflate(R.layout.view_index, null); // 索引
				mViewHolder.indexTv = (TextView) view.findViewById(R.id.indexTv);
				view.setBackgroundColor(mColor);
				
			}
			else {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_and_city, null); // 城市和银行
				mViewHolder.itemTv = (TextView) view.findViewById(R.id.tv_name);
				view.setBackgroundColor(mColorWhite);
			}
		
		
		if(name.length() == 1){//索引

			// The hot marker matches a one-character name here, so it falls into the header branch
			// and is replaced by the localized hot-city label.
			if (name.equals(LoadAddress.HOT)) {
				String hot = mContext.getString(R.string.lable_hot_city);
				mViewHolder.indexTv.setTextColor(mColorGray);
				mViewHolder.indexTv.setText(hot); 
			} else {
				mViewHolder.indexTv.setText(name); // 设置为首字母
				mViewHolder.indexTv.setTextColor(mColorGray);
			}

		}else {//城市或者银行名
			mViewHolder.itemTv.setText(name);
		}

		return view;
	}

	static class ViewHolder {
		private TextView indexTv;
		private TextView itemTv;

	}
}
