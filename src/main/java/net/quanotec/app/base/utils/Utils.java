/*
 * Standalone static helpers: a network check, MD5 hex, phone-number and length checks, Base64 of a
 * file, status bar height, view measuring, app version lookup and the distance between two
 * coordinates. getVersion and getVersionCode share getPackageInfo, and getDistance hands its
 * metres to formatDistance.
 */
package net.quanotec.app.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * MD5加密，32位小写
	 */
	public static String MD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Any failure, including a null text, is caught and gives null instead of a digest.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes positive, so each byte becomes exactly
				// two lowercase hex digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 是否手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// Needs exactly 11 digits: a 1, a digit from 3 to 9, then nine more. For example,
		// "13800000000" matches and "12800000000" does not.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 字符串长度，汉字算2，其它算1；null为0
	 */
	public static int chineseLength(String value) {
		if (value == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only chars from U+4E00 to U+9FA5 count 2, so "ab中" gives 4; other non-ASCII chars
			// count 1.
			length += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
		}
		return length;
	}

	/**
	 * 文件内容转成Base64字符串
	 */
	public static String encodeBase64File(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole file is held in memory, and NO_WRAP leaves no line breaks in the output.
			// The stream closes in finally even if reading fails, and the exception still
			// propagates.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	/**
	 * 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, so the height falls back to 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 控件未显示时测量宽高 {宽, 高}
	 */
	public static int[] getWidgetWidthAndHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED lets the view report its natural size; this overwrites the view's current
		// measured size.
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}

	/**
	 * 版本名称
	 */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// getPackageInfo gives null on failure, so the name falls back to "" and the code to 0.
		return info == null ? "" : info.versionName;
	}

	/**
	 * 版本号
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 两个经纬度之间的距离文字
	 */
	public static String getDistance(Context context, double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		// Haversine formula with radius 6378137, giving the metres that formatDistance expects.
		double distance = 2 * 6378137 * Math.asin(Math.sqrt(a * a
				+ Math.cos(radLat1) * Math.cos(radLat2) * b * b));
		return formatDistance(context, distance);
	}

	/**
	 * 距离(米)文字：不足1千米显示米，否则显示千米
	 */
	public static String formatDistance(Context context, double distance) {
		if (distance < 1000) {
			// Truncates, so 999.9 gives "999m". Above that, 1234 gives "1.2km" with the device
			// locale's decimal mark.
			return (int) distance + "m";
		}
		return String.format(Locale.getDefault(), "%.1fkm", distance / 1000);
	}
}
