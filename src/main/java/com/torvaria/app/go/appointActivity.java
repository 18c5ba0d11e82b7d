/*
 * Shows an overlay menu whose panels slide in when it is created and slide out before it closes.
 * Its entries open the sport-release and picture-upload screens for a result, or the challenge
 * video list without one. The exit entries and the back key all run outAnim, which replaces the
 * slide-in animations with slide-out ones and finishes the activity when the shared one ends.
 * Results with the release request code are passed on to locationFragment, but only while it is
 * added.
 */
package com.torvaria.app.go;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.activityweb.ChallengeVideoListActivity;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.fragment.LocationFragment;
import com.torvaria.app.go.fragment.MyLocationFragment;
import com.torvaria.app.go.utils.Utils;

public class appointActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to the newest instance in onCreate, before super.onCreate runs.
	 */
	public static appointActivity mInstance;
	private LinearLayout mLlcenter, mllAppointTop, mllExit;
	private TextView mUploadp, mExit,mAppoint, mTvUploadVideo;
	private TranslateAnimation translate, translateTop;
	private LocationFragment locationFragment;// 主界面
	private MyLocationFragment myLocationFragment;// 我的定位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mInstance = this;
		// The fade transition is set before super.onCreate runs.
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_appoint);
	}
	
	protected void initViews() {
		// One translate object is started on five views at once; translateTop drives only the top
		// bar.
		translate = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.appoint_translate_in);
		translateTop = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.appoint_translate_top_in);
		myLocationFragment = new MyLocationFragment();
		locationFragment = new LocationFragment();
		
		mLlcenter = (LinearLayout) findViewById(R.id.ll_center);
		mUploadp = (TextView) findViewById(R.id.tv_appoint_uploadp);
		mAppoint = (TextView) findViewById(R.id.tv_appoint_appoint);
		mTvUploadVideo = (TextView) findViewById(R.id.tv_upload_video);
		mExit = (TextView) findViewById(R.id.tv_appoint_exit);
		mllExit = (LinearLayout) findViewById(R.id.ll_exit);
		mllAppointTop = (LinearLayout) findViewById(R.id.ll_appoint_top);
		mAppoint.startAnimation(translate);
		mUploadp.startAnimation(translate);
		mLlcenter.startAnimation(translate);
		mllAppointTop.startAnimation(translateTop);
		mllExit.startAnimation(translate);
		mExit.startAnimation(translate);
	}

	protected void initDatas() {
		// Alpha 245 of 255 leaves both backgrounds almost opaque.
		mllAppointTop.getBackground().setAlpha(245);
		mLlcenter.getBackground().setAlpha(245);
	}

	@Override
	protected void initListeners() {
		mUploadp.setOnClickListener(this);
		mAppoint.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mllExit.setOnClickListener(this);
		mTvUploadVideo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that Utils.isFastDoubleClick reports as too quick are dropped without any action.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_appoint_appoint:
				intentForResult(ReleaseSportActivity.class, Constants.REQUEST_CODE.REQUEST_CODE_RELEASE);
				break;
			case R.id.tv_appoint_uploadp:
				intentForResult(UploadPictureActivity.class, Constants.REQUEST_CODE.REQUEST_CODE_RELEASE_POST);
				break;
			case R.id.tv_upload_video:
				intent(ChallengeVideoListActivity.class);
				break;
			case R.id.ll_exit:
				outAnim();
				break;
			case R.id.tv_appoint_exit:
				outAnim();
				break;
			}
		}
	}
	
	/**
	 * Back does not finish at once; the activity closes only after the slide-out animation ends.
	 */
	public void onBackPressed() {
		outAnim();
	};
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//发布运动返回
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results for REQUEST_CODE_RELEASE_POST are not forwarded; only the release request
    	// reaches the fragment.
    	if(requestCode == Constants.REQUEST_CODE.REQUEST_CODE_RELEASE && locationFragment.isAdded()){
    		locationFragment.onActivityResult(requestCode, resultCode, data);
    	}
     }
	
	protected void outAnim() {
		Handler handler = new Handler();
		translate = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.appoint_translate_out);
		translateTop = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.appoint_translate_top_out);
		// The listener sits only on translate, so finishing waits for the shared slide-out and not
		// for translateTop.
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				finish();
				 // Uses the same animation for entering and leaving, overriding the default close
				 // transition.
				 appointActivity.this.overridePendingTransition(R.anim.fade_out_none, R.anim.fade_out_none);
			}
		});
		mAppoint.startAnimation(translate);
		mUploadp.startAnimation(translate);
		mLlcenter.startAnimation(translate);
		mllAppointTop.startAnimation(translateTop);
		mllExit.startAnimation(translate);
		mExit.startAnimation(translate);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
