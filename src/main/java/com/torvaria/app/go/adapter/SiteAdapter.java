/*
 * Lists zones sorted by their straight-line distance from the device's current location. Each row
 * shows the image, name, address, price, star progress and formatted distance. A zone whose name
 * equals the clean-history or none-history label is drawn as a single button instead. The clean
 * button wipes the current user's stored zone history and the shared zone cache, leaving one
 * disabled none-history row. getTextClean and getTextNone expose these two labels, which
 * placeholder zones passed to setDatas must use as their names.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Zone;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quanotec.app.base.utils.LocationUtils;

public class SiteAdapter extends BaseAdapter {

	private Context mContext;
	private List<Zone> mZones = new ArrayList<Zone>();

	private String mTextClean;
	private String mTextNone;

	private DisplayImageOptions mOptions;

	/**
	 * Both placeholder labels are read once from string resources, and getView compares zone names
	 * against these cached values.
	 */
	public SiteAdapter(Context context) {
		mContext = context;
		mTextClean = context.getString(R.string.btn_clean_history);
		mTextNone = context.getString(R.string.btn_none_history);

		int radius = context.getResources().getDimensionPixelOffset(R.dimen.radius_btn);
		// No loading image is set, only a fallback for an empty URI or a failure. Images are
		// cached in memory and on disc and drawn with the button corner radius.
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_pictures_no)
				.showImageOnFail(R.drawable.img_pictures_no).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	@Override
	public int getCount() {
		return mZones.size();
	}

	@Override
	public Zone getItem(int position) {
		return mZones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * isMore false replaces the list and true appends to it. Each incoming zone has its distance
	 * from the current location computed and stored on it before it is added, which changes the
	 * caller's objects.
	 */
	public void setDatas(List<Zone> zones, boolean isMore) {
		if (!isMore) {
			mZones.clear();
		}
		if (zones != null) {
			BaseActivity mContext = (BaseActivity) this.mContext;
			for (Zone zone : zones) {
				LocationUtils mLocationUtils = GoApplication.getInstance()
						.getLocationUtils();
				double latitude = zone.getLatitude();
				double longitude = zone.getLongitude();
				double shortDistance = Utils.getShortDistance(latitude, longitude,
						mLocationUtils.getLatitude(), mLocationUtils.getLongitude());
				zone.setDistance(shortDistance);
				mZones.add(zone);
			}

			// Sorts ascending by distance. Zones at equal distance keep their load order, because
			// Collections.sort is stable.
			Comparator<Object> comp = new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					Zone p1 = (Zone) o1;
					Zone p2 = (Zone) o2;
					return Double.compare(p1.getDistance(), p2.getDistance());
				}
			};
			// The sort covers the whole list, so appended zones are merged by distance with
			// earlier ones rather than kept at the end. A null list skips both adding and sorting
			// but still notifies.
			Collections.sort(mZones, comp);
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_site, null, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.btnClean = (Button) convertView.findViewById(R.id.btn_clean);

			holder.content = convertView.findViewById(R.id.rl_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BaseActivity activity = (BaseActivity) mContext;
		final Zone zone = getItem(position);
		String name = zone.getName();
		// Zone names must be non-null. A placeholder row hides the content block and shows the
		// button, which is enabled only for the clean label.
		if (name.equals(mTextClean) || name.equals(mTextNone)) {
			holder.btnClean.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.btnClean.setText(name);
			if (name.equals(mTextNone)) {
				holder.btnClean.setEnabled(false);
			} else {
				holder.btnClean.setEnabled(true);
			}
		} else {
			holder.btnClean.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.tvName.setText(name);
			holder.tvAddress.setText(activity.getString(R.string.lable_address, zone.getAddress()));
			holder.tvPrice.setText(activity.getString(R.string.test_rmb, zone.getPrice()));
			activity.mImageLoader.displayImage(zone.getImage(), holder.ivAvatar, mOptions);

			int star = zone.getStar();
			holder.ratingBar.setProgress(star);

			holder.tvDistance.setText(net.quanotec.app.base.utils.Utils.formatDistance(activity,
					zone.getDistance()));
		}

		// The listener is attached on every row but can only be reached where the button is
		// visible. Clearing writes an empty string under the per-user history key, commits
		// synchronously, and swaps in a single none row. That row's disabled button prevents a
		// second clear.
		holder.btnClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = "ZONE_HISTORT" + Constants.CACHES.USER.getId();
				BaseActivity activity = (BaseActivity) mContext;
				SharedPreferences.Editor edit = activity.mPreferences.edit();
				edit.putString(key, "");
				edit.commit();
				mZones.clear();
				Constants.CACHES.ZONES.clear();
				Zone zone = new Zone();
				zone.setName(mTextNone);
				mZones.add(zone);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvAddress;
		TextView tvPrice;
		TextView tvDistance;
		RatingBar ratingBar;

		Button btnClean;

		View content;
	}


	public String getTextClean() {
		return mTextClean;
	}

	public String getTextNone() {
		return mTextNone;
	}

}
