// Stand-in for ShareSDK's ShareSDK: nothing to start, no platform accounts are configured here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
