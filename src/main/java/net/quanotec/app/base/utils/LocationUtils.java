/*
 * Holds the latest location and exposes latitude, longitude, city and address, falling back to
 * Constants.MY_LOCATION and Constants.MY_ADDRESS until a location exists. startLocation stores the
 * location at once and notifies the listener later on the main thread.
 */
package net.quanotec.app.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import net.quanotec.app.base.common.Constants;

/**
 * 百度定位：startLocation后保存位置并在主线程通知监听；未定位时经纬度取Constants.MY_LOCATION
 */
public class LocationUtils {

	/**
	 * 定位结果监听
	 */
	public interface OnLocationListener {
		public boolean onReceiveLocation(BDLocation location);
	}

	private BDLocation mLocation;
	private OnLocationListener mOnLocationListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationUtils(Context context) {
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		mLocation = BDLocation.getConfigured();
		// The notification is posted even when this is called on the main thread. The listener
		// therefore runs on a later loop pass, and one set right after startLocation still gets
		// the result; its boolean return is ignored.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnLocationListener != null) {
					mOnLocationListener.onReceiveLocation(mLocation);
				}
			}
		});
	}

	public void setOnLocationListener(OnLocationListener listener) {
		mOnLocationListener = listener;
	}

	public double getLatitude() {
		// The fallback expects MY_LOCATION as "latitude,longitude": index 0 here, index 1 in
		// getLongitude.
		return mLocation != null ? mLocation.getLatitude()
				: Double.parseDouble(Constants.MY_LOCATION.split(",")[0]);
	}

	public double getLongitude() {
		return mLocation != null ? mLocation.getLongitude()
				: Double.parseDouble(Constants.MY_LOCATION.split(",")[1]);
	}

	/**
	 * 定位的城市，未定位时为null
	 */
	public String getCity() {
		return mLocation != null ? mLocation.getCity() : null;
	}

	/**
	 * 定位的地址，未定位时为Constants.MY_ADDRESS
	 */
	public String getAddress() {
		return mLocation != null ? mLocation.getAddrStr() : Constants.MY_ADDRESS;
	}
}
