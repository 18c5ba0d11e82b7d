/*
 * Shows a bottom action sheet with four caller-handled buttons plus a cancel button over a
 * full-screen container. The content panel slides up when shown and slides down before the sheet
 * closes. The constructor builds the views, and setOnClickListener sends the four action buttons
 * to the caller and cancel to this class. onClick serves both cancel and the container: it starts
 * the slide-out and dismisses the sheet once the animation finishes. Call setOnClickListener
 * before showing, because until then no button has a listener, cancel included.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvaria.app.go.R;

import net.quanotec.app.base.ApplocationBasePopup;
import net.quanotec.app.base.utils.Utils;

public class MyPublishonPopup extends ApplocationBasePopup implements
		View.OnClickListener {
	private View mLLContent;
	private Button mBtnLookDeteail;
	private Button mBtnManage;
	private Button mBtnCancel;
	private Button mBtnUpdateDeteail;
	private Button mBtnBackout;

	public MyPublishonPopup(Context context) {
		super(context);
		setContentView(R.layout.view_mypublish_pop);
		setStyle(0);
		setCancelable(true);
		setBackground(0);
		FrameLayout containerView = getContainerView();
		// Full width and screen height minus the status bar, anchored to the bottom, so the
		// container covers everything below the status bar. A tap on it outside the panel reaches
		// onClick and closes the sheet.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				SREEN_WIDTH, SREEN_HEIGHT - Utils.getStatusBarHeight(getActivity()));
		layoutParams.gravity = Gravity.BOTTOM;
		containerView.setLayoutParams(layoutParams);
		containerView.setOnClickListener(this);

		mLLContent = findViewById(R.id.ll_content);
		mBtnLookDeteail = (Button) findViewById(R.id.btn_look_deteail);
		mBtnUpdateDeteail = (Button) findViewById(R.id.btn_update_deteail);
		mBtnBackout = (Button) findViewById(R.id.btn_backout);
		mBtnManage = (Button) findViewById(R.id.btn_manage);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		// Alpha 140 on the 0–255 scale makes the panel's background partly see-through.
		mLLContent.getBackground().setAlpha(140);
	}

	public void setOnClickListener(final View.OnClickListener onClickListener) {
		mBtnLookDeteail.setOnClickListener(onClickListener);
		mBtnBackout.setOnClickListener(onClickListener);
		mBtnManage.setOnClickListener(onClickListener);
		mBtnUpdateDeteail.setOnClickListener(onClickListener);
		// Cancel reuses this class's slide-out-and-dismiss handler. The action buttons get only
		// the caller's listener, so closing the sheet after an action is up to the caller.
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void showAtLocation(View parent) {
		super.showAtLocation(parent);
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_bottom);
		mLLContent.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_to_bottom);
		mLLContent.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				dismiss();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}
}
