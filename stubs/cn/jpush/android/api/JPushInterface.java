// Stand-in for the JPush SDK's JPushInterface: there is no push service here, so the calls do
// nothing, and setAlias reports success (0) to its callback at once.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static void setSilenceTime(Context context, int startHour, int startMinute,
			int endHour, int endMinute) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
