// Stand-in for the Baidu location SDK's BDLocation: a plain value object. getConfigured() is the
// device location, read from the system properties go.location.lat, go.location.lng and
// go.location.city (defaults: Constants.MY_LOCATION and 北京).
package com.baidu.location;

import net.quanotec.app.base.common.Constants;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;

	public BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public static BDLocation getConfigured() {
		String[] point = Constants.MY_LOCATION.split(",");
		double lat = Double.parseDouble(System.getProperty("go.location.lat", point[0]));
		double lng = Double.parseDouble(System.getProperty("go.location.lng", point[1]));
		String city = System.getProperty("go.location.city", "北京");
		return new BDLocation(lat, lng, city, city);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
