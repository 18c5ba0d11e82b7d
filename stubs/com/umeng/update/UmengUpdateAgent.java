// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server, so a check
// finds no update. Like the real check it answers later, on the main looper, to the listener
// set by then (callers set it after starting the check).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/**
	 * This is ignored, as setUpdateAutoPopup is. The Umeng agent can limit checks to Wi-Fi, but
	 * here a check runs on any network.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	// No update dialog is ever shown, so its buttons are never clicked.
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	// Never reached: no check finds an update.
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
				}
			}
		});
	}
}
