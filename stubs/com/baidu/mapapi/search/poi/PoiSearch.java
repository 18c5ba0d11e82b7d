// Stand-in for the Baidu map SDK's PoiSearch. With no map service a search finds one place made
// from the request: named after the keyword, in the asked city (or the device's city), at the
// device location (or the asked point). Pages after the first find nothing. The listener gets
// the result on the main looper, as from the real service.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private OnGetPoiSearchResultListener mListener;
	private boolean mDestroyed;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		BDLocation here = BDLocation.getConfigured();
		answer(option.keyword, option.city, new LatLng(here.getLatitude(), here.getLongitude()),
				option.pageNum);
		return true;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		answer(option.keyword, BDLocation.getConfigured().getCity(), option.location,
				option.pageNum);
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	private void answer(String keyword, String city, LatLng location, int pageNum) {
		List<PoiInfo> pois = null;
		if (pageNum == 0 && keyword != null && !keyword.isEmpty()) {
			PoiInfo info = new PoiInfo();
			info.name = keyword;
			info.city = city;
			info.address = city + keyword;
			info.location = location;
			pois = new ArrayList<PoiInfo>();
			pois.add(info);
		}
		final PoiResult result = new PoiResult(pois);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
	}
}
