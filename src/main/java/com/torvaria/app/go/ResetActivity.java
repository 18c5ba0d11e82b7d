/*
 * Runs password reset as a two-page pager. The first page checks a verification code sent to the
 * phone number from the launching intent, and the second page changes the password. The title
 * bar's right button moves forward once the typed code matches the one the server returned, and
 * back returns to the code page. The button label follows the selected page.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvaria.app.go.adapter.ResetAdapter;
import com.torvaria.app.go.fragment.CaptchaFragment;
import com.torvaria.app.go.fragment.ResetFragment;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.views.CustomViewPager;
import net.quanotec.app.base.views.PagerSlidingTabStrip;

/**
 * 重置密码Activity，包括获取验证码和重置密码
 * 
 */
public class ResetActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/** 获取验证码 */
	private CaptchaFragment mCaptchaFragment;
	/** 重置密码 */
	private ResetFragment mResetFragment;
	/** viewPager的Tab条*/
	private PagerSlidingTabStrip mTabStrip;
	/** 自定义ViewPager*/
	private CustomViewPager mViewPager;
	/** 验证码*/
	private String mVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		
	}

	@Override
	protected void initViews() {
		mCaptchaFragment = new CaptchaFragment();
		mResetFragment = new ResetFragment();
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.reset_tabs);
		mViewPager = (CustomViewPager) findViewById(R.id.vp_reset);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_reset);
		getBtnRight().setText(getString(R.string.btn_next));
		String tel = getIntentData();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Each page index is the list size at the moment it is added, so the code page is 0 and
		// the reset page is 1, matching their adapter positions.
		fragments.add(mCaptchaFragment.setPage(fragments.size()));
		fragments.add(mResetFragment.setPage(fragments.size()));
		ResetAdapter adapter = new ResetAdapter(fragments, getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		String[] tabs = getResources().getStringArray(R.array.tabs);
		adapter.setPageTitle(tabs);
		mTabStrip.setViewPager(mViewPager);
		setPagerSlidingTabStripValue();
		mCaptchaFragment.setTel(tel);
		mResetFragment.setTel(tel);
		// A code is requested as soon as the screen opens, and mVerify stays null until
		// sendVerifySuccess stores the result.
		sendVerify(mContext, tel,1);
	}

	@Override
	protected void initListeners() {
		mTabStrip.setOnPageChangeListener(this);
		getBtnRight().setOnClickListener(this);
	}

	/**
	 * 统一设置Tab条
	 */
	private void setPagerSlidingTabStripValue() {
		mTabStrip.setClickTab(false);
		mTabStrip.setShouldExpand(true);
		// Zero alpha makes the dividers between tabs invisible.
		mTabStrip.setDividerColor(0X00000000);
		mTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.height_line));
		mTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.height_indicator));
		mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.et_text_size));
		int green = getResources().getColor(R.color.background_btn_green);
		int gray = getResources().getColor(R.color.text_color_prompt);
		mTabStrip.setIndicatorColor(green);
		mTabStrip.setSelectedTextColor(green);
		mTabStrip.setTextColor(gray);
		mTabStrip.setTabBackground(0);
		mTabStrip.setUnderlineColorResource(R.color.background_line);
	}

	@Override
	public void onClick(View v) {
		int page= mCaptchaFragment.getPage();
		String verify = mCaptchaFragment.getVerify();
		// Only a right-button press on the code page runs the check. Both codes must be non-empty
		// and equal: a received 1234 and a typed 1234 move to the reset page. Any other click,
		// including the right button on the reset page, submits the new password.
		if(v.getId()==getBtnRight().getId()&&mViewPager.getCurrentItem()==page){
			if (mVerify != null && !mVerify.isEmpty() && verify != null && !verify.isEmpty()) {
				if (!mVerify.equals(verify)) {
					showText(R.string.toast_verify_error);
				} else {
					mViewPager.setCurrentItem(mResetFragment.getPage());
				}
			} else {
				showText(R.string.toast_input_verify);
				}
		}else{
			mResetFragment.modifyPwd();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		if(arg0 == mResetFragment.getPage()){
			// The label reads complete on the reset page and next on any other page.
			getBtnRight().setText(getString(R.string.btn_complete));
		}else{
			getBtnRight().setText(getString(R.string.btn_next));
		}
	}
	
	@Override
	public void onBackPressed() {
		int page = mCaptchaFragment.getPage();
		// Back from the reset page returns to the code page instead of leaving. Only back on the
		// code page closes the screen.
		if(mViewPager.getCurrentItem() != page){
			mViewPager.setCurrentItem(page);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void sendVerifySuccess(String verify, String tel) {
		super.sendVerifySuccess(verify, tel);
		// Stored for the comparison in onClick, which rejects input until this has run.
		mVerify = verify;
	}
}
