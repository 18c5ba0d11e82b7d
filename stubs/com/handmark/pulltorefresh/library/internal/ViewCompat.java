// Stand-in for the pull-to-refresh library's ViewCompat: runs r on the view's next animation frame.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public class ViewCompat {

	/**
	 * This always calls View.postOnAnimation, which needs API 16; the library falls back to a
	 * frame-length postDelayed on older versions.
	 */
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
