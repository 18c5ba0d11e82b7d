/*
 * A bottom sheet with blacklist, report, note-name and cancel buttons that slides in over the
 * screen below the status bar. Touching the full-height container or the cancel button plays a
 * slide-out animation and dismisses the sheet when the animation ends. The other three buttons go
 * to the caller's listener and do not close the sheet on their own.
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

public class FriendDetailOperationPopup extends ApplocationBasePopup implements
		View.OnClickListener {

	private Button mBtnBlacklist;
	private Button mBtnReport;
	private Button mBtnNoteName;
	private Button mBtnCancel;
	private View mLLContent;

	public FriendDetailOperationPopup(Context context) {
		super(context);
		setContentView(R.layout.view_friend_detail_operation);
		setStyle(0);
		setCancelable(true);
		setBackground(0);

		FrameLayout containerView = getContainerView();
		// The height subtracts the status bar so the container fits below it, and bottom gravity
		// keeps the content at the foot of the screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				SREEN_WIDTH, SREEN_HEIGHT
						- Utils.getStatusBarHeight(getActivity()));
		layoutParams.gravity = Gravity.BOTTOM;
		containerView.setLayoutParams(layoutParams);

		containerView.setOnClickListener(this);

		mLLContent = findViewById(R.id.ll_content);
		mBtnBlacklist = (Button) findViewById(R.id.btn_blacklist);
		mBtnReport = (Button) findViewById(R.id.btn_report);
		mBtnNoteName = (Button) findViewById(R.id.btn_notename);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);

		// An alpha of 140 out of 255 leaves the content background about 55% opaque.
		mLLContent.getBackground().setAlpha(140);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mBtnBlacklist.setOnClickListener(listener);
		mBtnReport.setOnClickListener(listener);
		mBtnNoteName.setOnClickListener(listener);
		// Cancel is wired to this popup rather than to the caller, so it always slides the sheet
		// out.
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void showAtLocation(View parent) {
		super.showAtLocation(parent);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_bottom);
		mLLContent.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_to_bottom);
		mLLContent.startAnimation(animation);
		// Dismissal waits until the slide-out ends (or repeats), so the sheet stays visible while
		// it animates away.
		animation.setAnimationListener(new Animation.AnimationListener() {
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
