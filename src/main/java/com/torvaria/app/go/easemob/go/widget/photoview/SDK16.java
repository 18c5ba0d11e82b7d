/*
 * Passes postOnAnimation through to the pull-to-refresh library's ViewCompat; the class is marked
 * for API 16.
 */
package com.torvaria.app.go.easemob.go.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.ViewCompat;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		ViewCompat.postOnAnimation(view, r);
	}
}
