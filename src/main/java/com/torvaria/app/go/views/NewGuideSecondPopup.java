/*
 * Second guide step: a full-window popup that slides in from the right when shown. When mIknow is
 * tapped, it slides out to the left, then dismisses itself through a posted runnable. After that
 * it opens FunnyManActivity if the user is logged in and flagged as first-time.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FunnyManActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;

import net.quanotec.app.base.ApplocationBasePopup;

public class NewGuideSecondPopup extends ApplocationBasePopup implements
		View.OnClickListener {

	private ImageView mIknow;
	private RelativeLayout mContainer;
	private ImageView mItop;
	private Context mContext;

	public NewGuideSecondPopup(Context context) {
		super(context);
		setContentView(R.layout.view_new_guide_second);
		setWindowLayoutMode(-1, -1);
		setStyle(0);
		// Not cancelable, so the back key leaves it open; tapping mIknow is the way to close it.
		setCancelable(false);
		setBackground(0);

		mIknow = (ImageView) findViewById(R.id.iv_guid_iknow);
		mItop = (ImageView) findViewById(R.id.iv_guid_top);
		mContainer = (RelativeLayout) findViewById(R.id.rl_gudie_container);
		mContainer.getBackground().setAlpha(180);
		
		mIknow.setOnClickListener(this);
		// Kept so that the end-of-animation step can cast it to BaseActivity. The context passed
		// in must therefore be a BaseActivity.
		mContext = context;

	}

	public void setOnClickListener(final View.OnClickListener onClickListener) {

	}

	@Override
	public void showAtLocation(View parent) {
		super.showAtLocation(parent);

		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_right);
		mContainer.startAnimation(anim);

	}

	@Override
	public void onClick(View v) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_to_left);
		mContainer.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				new Handler().post(new Runnable() {
					public void run() {
						dismiss();
					}
				});
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted rather than run inline, so the dismiss and the possible activity start
				// happen after the animation callback returns.
				new Handler().post(new Runnable() {
					public void run() {
						dismiss();
						// The next screen opens only when both the login check and the cached
						// user's first flag are true; otherwise the guide just ends.
						if (((BaseActivity) mContext).isLogin() && Constants.CACHES.USER.isFirst()) {
							Intent mIntent = new Intent(mContext, FunnyManActivity.class);
							startActivity(mIntent);
						}
					}
				});
			}
		});
	}
}
