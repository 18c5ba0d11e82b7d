/*
 * Bottom sheet with one download button and a cancel button. The panel slides up from the bottom
 * when shown, and cancel or a tap on the surrounding container slides it down and then dismisses
 * it. The download action goes to the caller's listener, which also has to close the sheet if that
 * is wanted. Call setOnClickListener before showing, or neither button responds.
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

public class PictureDownPopup extends ApplocationBasePopup implements
		View.OnClickListener {
	private View mLLContent;
	private Button btn_down;
	private Button mBtnCancel;


	public PictureDownPopup(Context context) {
		super(context);
		setContentView(R.layout.view_picturedown_pop);
		setStyle(0);
		setCancelable(true);
		setBackground(0);
		FrameLayout containerView = getContainerView();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				SREEN_WIDTH, SREEN_HEIGHT-Utils.getStatusBarHeight(getActivity()));
		layoutParams.gravity = Gravity.BOTTOM;
		containerView.setLayoutParams(layoutParams);
		containerView.setOnClickListener(this);
		
		mLLContent= findViewById(R.id.ll_content);
		btn_down=(Button) findViewById(R.id.btn_down);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		// Alpha 140 on the 0–255 scale leaves the panel's background partly transparent.
		mLLContent.getBackground().setAlpha(140);
		}

	public void setOnClickListener(final View.OnClickListener onClickListener) {
		btn_down.setOnClickListener(onClickListener);
		// Cancel shares the container's animated close, while the download button only calls the
		// caller's listener.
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
