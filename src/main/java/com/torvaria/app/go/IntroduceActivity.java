/*
 * An introduction pager shown without a title bar, which pages horizontally through four image
 * pairs and keeps a row of dot indicators in step with the selected page. initViews builds the
 * dots and, when a user is cached, registers that user's getTel value as the push alias. initDatas
 * attaches the adapter and reads device and location details. On the first run only, it reports
 * them with an InstallApp request. The register and login buttons open their screens and finish,
 * and every finish, including the one from Back, records the current version code under
 * "first_start".
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torvaria.app.go.adapter.StartAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.views.DirectionalViewPager;
import net.quanotec.utils.exception.HttpException;

public class IntroduceActivity extends BaseActivity implements View.OnClickListener {

	private DirectionalViewPager mViewPager;
	private StartAdapter mStartAdapter;
	/**
	 * Each row is one pager page holding two drawable ids, and the row count of four sets how many
	 * dots are made.
	 */
	private int[][] mImages = { { R.drawable.img_480_800_1,R.drawable.img_480_800_1 },
			{ R.drawable.img_480_800_2,R.drawable.img_480_800_1 },
			{ R.drawable.img_480_800_3,R.drawable.img_480_800_1 },{ R.drawable.img_480_800_5,R.drawable.img_480_800_1 } };
	private LinearLayout mLLDot;// 点容器视图
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * The page whose dot is highlighted; onPageSelected resets that dot before highlighting the
	 * new one.
	 */
	private int mOldPosition = 0;
	private int mCurrentItem;// 当前项
	private double latitude;
	private double longitude;
	private String telType;
	private String sysVersion;
	private String deviceType;
	public static final double RATE = 0.37244201909959074;
	/**
	 * Dividing 45 by 480 gives 0.09375 of the screen width as the dot row's height. On a
	 * 1080-pixel-wide screen that is (int) 101.25, which is 101 pixels.
	 */
	public static final double DOT_RATE = (double) 45 / 480;
	public SharedPreferences mPreferences;
	/**
	 * Zero until the first run has sent InstallApp, then stored as 1 in this activity's private
	 * preferences.
	 */
	private int isoneopen;

	/**
	 * 初始化极光推送
	 */
	private void init() {
		 JPushInterface.init(getApplicationContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSlidingAble = false; // 禁止滑动
		setContentView(R.layout.activity_introduce);
	}

	@Override
	public void initViews() {
		mViewPager = (DirectionalViewPager) findViewById(R.id.vp_start);
		mStartAdapter = new StartAdapter(getSupportFragmentManager());
		mViewPager.setOrientation(1); // 纵向

		mLLDot = (LinearLayout) findViewById(R.id.ll_headview);
		mViewPager.setOnPageChangeListener(mPageChangeListener);

		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				mScreenWidth, (int) (mScreenWidth * DOT_RATE));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.height_nonedata_height);
		mLLDot.setLayoutParams(params);

		// 初始化点
		for (int i = 0; i < mImages.length; i++) {
			ImageView imageView = getDotView(mContext);
			// mCurrentItem is still 0 here, so only the first dot starts pressed.
			if (i == mCurrentItem) {
				imageView.setBackgroundResource(R.drawable.img_banner_button_pressed);
			}
			mImageViews.add(imageView);
			mLLDot.addView(imageView);
		}
		
		if(Constants.CACHES.USER != null){
			// A response code of 0 is only logged; other codes are not handled.
			JPushInterface.setAlias(mContext, Constants.CACHES.USER.getTel(), new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
					if (responseCode == 0) {
						Log.d("test","极光登陆成功"+alias);
					}
				}
			});
		}else{
			Log.d("test","极光登陆shibai");

		}
	}

	@Override
	public void initDatas() {
		mStartAdapter.setData(mImages);
		// Replaces the vertical orientation set in initViews, so the pages scroll horizontally
		// once the adapter is attached.
		mViewPager.setOrientation(0); // 横向
		mViewPager.setAdapter(mStartAdapter);
		telType = android.os.Build.MODEL;
		sysVersion = android.os.Build.VERSION.RELEASE;
		deviceType = "android";
		LocationUtils locationUtils = GoApplication.getInstance().getLocationUtils();
		// Coordinates are read once, before InstallApp sends them, so they are whatever the
		// location helper holds at this moment.
		latitude = locationUtils.getLatitude();
		longitude = locationUtils.getLongitude();
		mPreferences = getPreferences(MODE_PRIVATE);
		isoneopen = mPreferences.getInt("isoneopen", 0);
		if(isoneopen == 0){
			InstallApp(this);
			// The flag is saved right after the request starts, without waiting for its result, so
			// later visits never send it again whatever the outcome.
			mPreferences.edit().putInt("isoneopen", 1).commit();
			Log.i("api", "第一次");
		}else{

			Log.i("api", "不是第一次");
		}
	}

	@Override
	protected void initListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist: // 立即注册
			intent(RegisterAcivity.class);
			finish();
			break;
		case R.id.login: // 立即登陆
			intent(LoginActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		// Runs on every finish, from either onClick case or from onBackPressed, and stores
		// Utils.getVersionCode under "VERSION" before the activity closes.
		SharedPreferences preferences = getSharedPreferences("first_start", Context.MODE_APPEND);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("VERSION", Utils.getVersionCode(this)).commit();
		super.finish();
	}

	/**
	 * 获得点视图
	 * 
	 * @param context
	 * @return
	 */
	private ImageView getDotView(Context context) {
		ImageView dot = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left and right margins both equal the radius_btn dimension, so neighbouring dots sit
		// twice that far apart.
		int dotRadius = (int) mContext.getResources().getDimension(R.dimen.radius_btn);
		lp.leftMargin = dotRadius;
		lp.rightMargin = dotRadius;
		dot.setLayoutParams(lp);
		dot.setBackgroundResource(R.drawable.img_banner_button_default);
		return dot;
	}

	/**
	 * viewpager的滑动监听
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			try {
				mCurrentItem = position;
				int imgSize = mImageViews.size();
				// Both indexes are checked against the dot count, so a position past the last dot
				// changes nothing instead of throwing; mOldPosition is still updated.
				if (imgSize > mOldPosition) {
					mImageViews.get(mOldPosition).setBackgroundResource(R.drawable.img_banner_button_default);
				}
				if (imgSize > position) {
					mImageViews.get(position).setBackgroundResource(R.drawable.img_banner_button_pressed);
				}
				mOldPosition = position;
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public void onResume() {
		// The push library's lifecycle calls are paired here and in onPause, each made before the
		// superclass call.
		JPushInterface.onResume(mContext);
		super.onResume();
	}

	@Override
	public void onPause() {
		JPushInterface.onPause(mContext);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void InstallApp( Context context) {
		// Both callbacks are empty, so the response and any error are ignored. deviceType is sent
		// as the literal "android" rather than from the field.
		API<String> api = new API<String>(context) {
			@Override
			public void success(String result) {

			}
			@Override
			public void failure(HttpException exception, String message) {
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "InstallApp");
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("telType", telType);
		params.put("sysVersion", sysVersion);
		params.put("deviceType", "android");
        api.request("api", params, String.class);
	}
}
