/*
 * Shows a bottom filter sheet with three choice buttons and a cancel button. The choices go to the
 * caller's listener, while cancel and taps on the surrounding container dismiss the sheet at once
 * without a slide-out. The container is sized like the other bottom sheets: full width and screen
 * height minus the status bar, anchored to the bottom. The choice buttons don't dismiss the sheet
 * themselves, so the caller decides when it closes.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvaria.app.go.R;

import net.quanotec.app.base.ApplocationBasePopup;
import net.quanotec.app.base.utils.Utils;

public class NearbyFilterPop extends ApplocationBasePopup {
	private View mLLContent;
	private Button mBtnMan;
	private Button mBtnCancel;
	private Button mBtnWomen;
	private Button mBtnUnlimited;

	public NearbyFilterPop(Context context) {
		super(context);
		setContentView(R.layout.view_nearby_filter_pop);
		setStyle(0);
		setCancelable(true);
		setBackground(0);
		FrameLayout containerView = getContainerView();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				SREEN_WIDTH, SREEN_HEIGHT - Utils.getStatusBarHeight(getActivity()));
		layoutParams.gravity = Gravity.BOTTOM;
		containerView.setLayoutParams(layoutParams);
		// A tap anywhere on the container outside the buttons closes the sheet immediately.
		containerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		mLLContent = findViewById(R.id.ll_content);
		mBtnMan = (Button) findViewById(R.id.btn_man);
		mBtnWomen = (Button) findViewById(R.id.btn_women);
		mBtnUnlimited = (Button) findViewById(R.id.btn_unlimited);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * Must be called before the buttons respond. Cancel gets its dismiss listener here rather than
	 * in the constructor, so until this call cancel does nothing.
	 */
	public void setOnClickListener(final View.OnClickListener onClickListener) {
		mBtnMan.setOnClickListener(onClickListener);
		mBtnWomen.setOnClickListener(onClickListener);
		mBtnUnlimited.setOnClickListener(onClickListener);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void showAtLocation(View parent) {
		super.showAtLocation(parent);
		AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_bottom);
	}
}
