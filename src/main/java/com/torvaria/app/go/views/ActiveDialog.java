/*
 * Shows one of two fixed dialog layouts, chosen by an integer type at construction, in a
 * transparent window that closes on back press or an outside touch. The constructor inflates the
 * layout and passes it through the overridden setContentView, which applies the window styling.
 * Callers then attach one click listener to every row of the layout's content container.
 */
package com.torvaria.app.go.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.torvaria.app.go.R;

public class ActiveDialog extends Dialog {

	private View contentView;

	public ActiveDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, int type) {
		super(context, cancelable, cancelListener);
		init(context, type);
	}

	public ActiveDialog(Context context, int type) {
		super(context);
		init(context, type);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		LinearLayout mLLContent = (LinearLayout) contentView
				.findViewById(R.id.rl1_dialog);
		int iunmCount = mLLContent.getChildCount();
		// Only direct children of the container get the listener, so the caller must work out
		// which row was tapped from the View it receives.
		for (int i = 0; i < iunmCount; i++) {
			mLLContent.getChildAt(i).setOnClickListener(listener);
		}
	}

	@SuppressLint("InflateParams")
	private void init(Context context, int type) {
		// Type 1 selects the release layout; every other value, including 0 or a negative, falls
		// back to the join layout.
		if (type == 1) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.view_release_active_dialog, null, false);
		} else {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.view_join_active_dialog, null, false);
		}
		setContentView(contentView);
	}

	@SuppressLint("InflateParams")
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(LayoutInflater.from(getContext()).inflate(
				layoutResID, null, false));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// The attributes are read and written back unchanged, so the transparent background is the
		// only change to the window.
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(lp);
	}

	@Override
	public void show() {
		super.show();
	}
}
