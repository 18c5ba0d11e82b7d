/*
 * Lists activities, showing each one's image, place, call text, view count, sport name, date and
 * time, and a status badge. setDatas either replaces the list or appends to it, depending on
 * isMore. A tap on a row hands the activity's id and type to the activity's getActiveDetail.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HoTActiveAdapter extends BaseAdapter {
	private BaseActivity mContext;

	/**
	 * Starts out empty, so getCount returns 0 before any data arrives.
	 */
	private List<Active> Actives = new ArrayList<Active>();
	private LayoutInflater mInflater;
	private DisplayImageOptions mContentOptions;

	@SuppressLint("InflateParams")
	public HoTActiveAdapter(BaseActivity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		context.getResources();

		// No placeholder images are set, so a row shows nothing in ivContent until its picture
		// loads.
		mContentOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_hotactive, null, false);
			convertView.setBackgroundResource(R.drawable.tv_click_white);
			holder = new ViewHolder();
			holder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);
			holder.ivMask = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvLooknum = (TextView) convertView.findViewById(R.id.tv_looknum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BaseActivity mContext = this.mContext;
		final Active active = getItem(position);
		mContext.mImageLoader.displayImage(active.getImage(), holder.ivContent, mContentOptions);
		holder.tvAddress.setText(active.getPlace());
		holder.tvContent.setText(active.getCallText());
		// Counts above 99 are capped, e.g. 42 shows "42" and 150 shows "99+".
		holder.tvLooknum.setText(active.getLook() <= 99 ? active.getLook() + "" : "99+");
		// Utils.getSport maps the activity's sport field to a Sport whose name is shown in
		// parentheses, e.g. "(name)".
		final Sport sport = Utils.getSport(active.getSport());
		holder.tvType.setText("(" + sport.getName() + ")");
		// An exception while building the time text is printed, and tvTime keeps whatever it held
		// up to that point, which may be text from a recycled row.
		try {
			String time = active.getTime();
			String beginTime = active.getBeginTime();
			String endTime = active.getEndTime();
			String date = Utils.getDateAndWeek(mContext, Utils.getDateByString(time), "MM月dd日");
			holder.tvTime.setText(date);
			if (beginTime.contains("1753")) {// 为默认空时间
				// The activity's time slice is passed one lower, e.g. slice 3 is looked up as 2.
				holder.tvTime.append(" " + Utils.getTimeSlice(mContext, active.getTimeSlice() - 1));
			} else {// 为自定义时间
				// A custom time range is shown as "HH:mm~HH:mm" after the date.
				holder.tvTime.append(" " + Utils.getDate(mContext, beginTime, "HH:mm"));
				holder.tvTime.append("~");
				holder.tvTime.append(Utils.getDate(mContext, endTime, "HH:mm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Status 1 shows the running badge without the mask; any other status shows the ended
		// badge and covers the image with the mask.
		if (active.getStatus() == 1) {// 进行中
			holder.ivStatus.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.image_status_hot_ing));
			holder.ivMask.setVisibility(View.GONE);
		} else {// 未进行
			holder.ivStatus.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.image_status_hot_abort));
			holder.ivMask.setVisibility(View.VISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.getActiveDetail(mContext, active.getId(), active.getType());
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return Actives.size();
	}

	@Override
	public Active getItem(int position) {
		return Actives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDatas(List<Active> mActives, boolean isMore) {
		// A first page (isMore false) clears the list; a later page is appended; a null page only
		// triggers the notification.
		if (!isMore) {
			this.Actives.clear();
		}
		if (mActives != null) {
			this.Actives.addAll(mActives);
		}
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivContent;
		TextView tvAddress;
		TextView tvLooknum;
		TextView tvContent;
		TextView tvType;
		TextView tvTime;
		ImageView ivMask;
		ImageView ivStatus;
	}
}
