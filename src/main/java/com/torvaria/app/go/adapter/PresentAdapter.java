/*
 * Lays out gifts in a two-column grid, with each cell showing a square picture and a name. The
 * picture side is computed once from the screen width, so that two columns plus three paddings
 * fill the row. getView draws a top line on the first row and a bottom line on the last row.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Good;

import java.util.ArrayList;
import java.util.List;

/**
 * @func 礼品适配器
 */
public class PresentAdapter extends BaseAdapter {
	/**
	 * Number of grid columns, used both for the picture width and for finding the last row.
	 */
	public static final int COL_NUM = 2;

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private List<Good> mGoods = new ArrayList<Good>();
	private int mPadding; // 内边距
	private RelativeLayout.LayoutParams mPictureParams; // 图片动态参数
	private int mWidth; // 礼品图片宽度

	public PresentAdapter(BaseActivity context) {
		mContext = context; // 使用应用当前Activity上下文
		mInflater = LayoutInflater.from(mContext);
		mPadding = context.getResources().getDimensionPixelSize(
				R.dimen.padding_edit);
		// Subtracts one padding on each outer side and one between the columns. For example, a
		// 1080 px screen with 30 px padding gives (1080 − 90) / 2 = 495 px.
		mWidth = (context.mScreenWidth - mPadding * (COL_NUM + 1)) / COL_NUM;
		// A single shared LayoutParams instance is set on every picture.
		mPictureParams = new RelativeLayout.LayoutParams(mWidth, mWidth);
	}

	@Override
	public int getCount() {
		return mGoods.size();
	}

	@Override
	public Good getItem(int position) {
		return mGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * false replaces the list and true appends to it. A null list adds nothing.
	 */
	public void setDatas(List<Good> goods, boolean isMore) {
		if (!isMore) {
			mGoods.clear();
		}
		if (goods != null) {
			mGoods.addAll(goods);
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_present, null, false);
			holder = new ViewHolder();
			holder.lineUp = convertView.findViewById(R.id.line_up);
			holder.lineDown = convertView.findViewById(R.id.line_down);
			holder.ivPicture = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions 0 and 1 form the first row.
		if (position == 0 || position == 1) {
			holder.lineUp.setVisibility(View.VISIBLE);
		} else {
			holder.lineUp.setVisibility(View.GONE);
		}

		if (position != 0 && position != 1) {
			// With an even count, the last two positions make up the last row; with an odd count,
			// only the last one does. For example, a count of 5 puts position 4 alone in the last
			// row. The first row never shows the bottom line, even when it is also the last row.
			if ((getCount() % COL_NUM == 0)
					&& (position == getCount() - 1 || position == getCount() - 2)) {
				holder.lineDown.setVisibility(View.VISIBLE);
			} else if (getCount() % COL_NUM != 0
					&& position == getCount() - 1) {
				holder.lineDown.setVisibility(View.VISIBLE);
			} else {
				holder.lineDown.setVisibility(View.GONE);
			}
		} else {
			holder.lineDown.setVisibility(View.GONE);
		}

		holder.ivPicture.setLayoutParams(mPictureParams);
		Good good = getItem(position);
		mContext.mImageLoader.displayImage(good.getImage(), holder.ivPicture,
				mContext.mOptions);
		holder.tvName.setText(good.getName());
		return convertView;
	}

	static class ViewHolder {
		View lineUp;
		View lineDown;
		ImageView ivPicture;
		TextView tvName;
	}

}
