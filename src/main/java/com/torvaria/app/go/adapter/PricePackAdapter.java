/*
 * Lists price packages as text rows of name and price in yuan. The selected row is drawn in the
 * green button color and the others in the title-bar color. The selected index starts at 0 and is
 * moved by changeSelected, which refreshes the list only when the index actually changes.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.PricePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * @func 价格包适配器
 */
public class PricePackAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private List<PricePackage> packages = new ArrayList<PricePackage>();

	/**
	 * Position drawn as selected. Its starting value of 0 highlights the first package until
	 * changeSelected is called.
	 */
	int mSelect = 0; // 选中项

	@SuppressLint("InflateParams")
	public PricePackAdapter(BaseActivity context, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		context.getResources().getDimensionPixelOffset(R.dimen.radius_btn);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = mInflater.inflate(R.layout.item_text, null, false);
		view.setBackgroundResource(R.drawable.tv_click_white);
		holder = new ViewHolder();
		holder.tvName = (TextView) view.findViewById(R.id.tv_name);
		view.setTag(holder);
		holder = (ViewHolder) view.getTag();
		TextView temp = holder.tvName;
		PricePackage mPricePackage = getItem(position);
		// For example, a package with name A and price 30 is shown as "A(30元)".
		holder.tvName.setText(mPricePackage.getName() + "("
				+ mPricePackage.getPrice() + "元)");
		if (mSelect == position) {
			temp.setTextColor(mContext.getResources().getColor(
					R.color.background_btn_green));
		} else {
			temp.setTextColor(mContext.getResources().getColor(
					R.color.text_color_title_bar));
		}
		return view;
	}

	/**
	 * Replaces the whole list and then refreshes.
	 */
	public void setDatas(List<PricePackage> packages) {
		this.packages.clear();
		this.packages.addAll(packages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public PricePackage getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Moves the highlight to the given position. Selecting the already selected position skips the
	 * refresh.
	 */
	public void changeSelected(int positon) { // 刷新方法
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView tvName;
	}

}
