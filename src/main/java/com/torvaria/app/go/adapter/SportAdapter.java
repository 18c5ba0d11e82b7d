/*
 * Shows the cached sport list as a grid of icons and names, built once from
 * Constants.CACHES.SPORTS. The shared Sport objects receive their index as tag and have their
 * checked flag cleared. Checked sports show their selected image, while unchecked ones show the
 * plain image in gray mode and the selected image otherwise. Tapping an icon toggles its check in
 * multi-check mode, then reports the position to the item click listener. Every
 * notifyDataSetChanged is also forwarded to an optional external callback.
 */
package com.torvaria.app.go.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.views.SportView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SportAdapter extends BaseAdapter {

	public final static int COL_NUM = 5;
	public final static int TYPE_DEF_COLOURS = 0;
	public final static int TYPE_DEF_GRAY = 1;

	private List<Sport> mSports = new ArrayList<Sport>();
	private List<Sport> mSelectSports = new ArrayList<Sport>();
	private BaseActivity mContext;
	private int mType = TYPE_DEF_GRAY;

	private int mInterval;
	private boolean isSingleCheck;
	private NotifyDataSetChanged mNotifyDataSetChanged;

	private SportView.OnItemClickListener mItemClickListener;

	public SportAdapter(BaseActivity context) {
		mContext = context;
		mInterval = context.getResources().getDimensionPixelSize(R.dimen.padding_edit);

		for (Sport sport : Constants.CACHES.SPORTS) {
			sport.setTag(mSports.size());
			sport.setChecked(false);
			mSports.add(sport);
		}

	}

	public int getInterval() {
		return mInterval;
	}

	@Override
	public int getCount() {
		return mSports.size();
	}

	@Override
	public Object getItem(int position) {
		return mSports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Sport> getSports() {
		return mSports;
	}

	public void setDefColor(int type) {
		this.mType = type;
	}

	/**
	 * A sport is marked checked when any selected sport has the same code, so selected codes must
	 * be non-null. The list is kept by reference and no refresh is triggered; callers must notify
	 * to redraw.
	 */
	public void setSelectSports(List<Sport> selectSports) {
		this.mSelectSports = selectSports;
		for (Sport sport : mSports) {
			sport.setChecked(false);
			for (Sport sportSel : mSelectSports) {
				if (sportSel.getCode().equals(sport.getCode())) {
					sport.setChecked(true);
				}
			}
		}
	}

	public boolean isSingleCheck() {
		return isSingleCheck;
	}

	public void setSingleCheck(boolean isSingleCheck) {
		this.isSingleCheck = isSingleCheck;
	}

	/**
	 * Holds the holder of the row that getView bound most recently.
	 */
	public ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sport, parent, false);
			holder = new ViewHolder();
			holder.ivSport = (ImageView) convertView.findViewById(R.id.iv_sport);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Sport sport = (Sport) getItem(position);
		holder.tvName.setText(sport.getName());

		if (sport.isChecked()) {
			holder.ivSelect.setVisibility(View.GONE);
			Picasso.with(mContext).load(sport.getSelectedImage()).into(holder.ivSport);
		} else {
			holder.ivSelect.setVisibility(View.GONE);
			if (mType == TYPE_DEF_GRAY) {
				Picasso.with(mContext).load(sport.getImage()).into(holder.ivSport);
			} else {
				Picasso.with(mContext).load(sport.getSelectedImage()).into(holder.ivSport);
			}
		}

		holder.ivSport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In single-check mode the adapter leaves checks unchanged and only the listener
				// reacts. The listener always receives a null view.
				if (!isSingleCheck) {
					sport.setChecked(!sport.isChecked());
					notifyDataSetChanged();
				}

				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(SportAdapter.this, null, position, parent);
				}
			}
		});

		return convertView;
	}

	public void setOnItemClickListener(SportView.OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public static class ViewHolder {
		public ImageView ivSport;
		public ImageView ivSelect;
		public TextView tvName;
	}

	public void setNotifyDataSetChanged(NotifyDataSetChanged notifyDataSetChanged) {
		this.mNotifyDataSetChanged = notifyDataSetChanged;
	}

	/**
	 * Runs the normal refresh, then the external callback if one is set, so toggles made by taps
	 * reach it too.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mNotifyDataSetChanged != null) {
			mNotifyDataSetChanged.notifyDataSetChanged();
		}
	}

	public interface NotifyDataSetChanged {
		public void notifyDataSetChanged();
	}

}
