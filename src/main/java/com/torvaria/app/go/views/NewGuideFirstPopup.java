/*
 * First step of a two-step guide shown as a full-window overlay, whose only tap target is mIknow.
 * showAtLocation records the anchor view. A tap on mIknow slides the container out to the left and
 * shows the second guide popup, which MainActivity holds, at that same anchor. The popup must
 * therefore be shown before onClick can run.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;

import net.quanotec.app.base.ApplocationBasePopup;

public class NewGuideFirstPopup extends ApplocationBasePopup implements
		View.OnClickListener {

	private ImageView mIknow;
	private ImageView mImiddle;
	private RelativeLayout mContainer;
	private MainActivity mMainActivity;
	private View anchor;

	public NewGuideFirstPopup(Context context) {
		super(context);
		// The context must be a MainActivity; any other context fails this cast.
		mMainActivity = (MainActivity) context;
		setContentView(R.layout.view_new_guide_first);
		setWindowLayoutMode(-1, -1);
		setStyle(0);
		setCancelable(true);
		setBackground(0);

		mIknow = (ImageView) findViewById(R.id.iv_guid_iknow);
		mImiddle = (ImageView) findViewById(R.id.iv_guid_middle);
		mContainer = (RelativeLayout) findViewById(R.id.rl_gudie_container);
		mIknow.getBackground().setAlpha(180);
		mImiddle.getBackground().setAlpha(180);
		mContainer.getBackground().setAlpha(180);

		// Only mIknow reacts to taps; the rest of the overlay has no listener of its own here.
		mIknow.setOnClickListener(this);

	}

	public void setOnClickListener(final View.OnClickListener onClickListener) {
	}

	@Override
	public void showAtLocation(View parent) {
		super.showAtLocation(parent);
		this.anchor = parent;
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
				// Dismiss is posted to the handler instead of called inside the animation
				// callback, so it runs after the callback has returned.
				new Handler().post(new Runnable() {
					public void run() {
						dismiss();
					}
				});
			}
		});
		// The second popup appears straight away while this one is still sliding out, so both are
		// briefly on screen together.
		mMainActivity.getmGuideSecondPopup().showAtLocation(anchor);

	}

}
