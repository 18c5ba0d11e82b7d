/*
 * Collects extra sign-up details for an active in a web page, then moves on to payment. initDatas
 * reads the price package and active from the intent and requests the "supplyinfo_h5" setting,
 * which onGetHtmlSetting turns into the page URL. The next-step button only asks the page to
 * submit. jscallback is exposed to the page through the "dongme" bridge, and it opens PayActivity
 * with the same package and active.
 */
package com.torvaria.app.go.activityweb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.PricePackage;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.views.GoWebView;
import com.torvaria.app.go.widget.inter.JsInteractiveAble;
import com.weixin.paydemo.PayActivity;

public class AddInfoActivity extends BaseActivity implements View.OnClickListener ,JsInteractiveAble{

	private PricePackage mPackage;
	private Active mActive;
	private User mUser;
	private int isSaveProfile;
	private AddInfoActivity mActivity;
	private GoWebView mContentWebView;
	private Button mBtnNextStep;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info);

	}

	@Override
	protected void initViews() {
		mContentWebView = (GoWebView) findViewById(R.id.gwv_content);
		mBtnNextStep = (Button) findViewById(R.id.btn_next_step);
		setTitle(getResources().getString(R.string.add_info));
	}

	@Override
	protected void initDatas() {
		mActivity = this;
		mContentWebView.initSettings();
		// The cache is cleared so the form page is fetched fresh rather than taken from the web
		// view's cache.
		mContentWebView.clearCache(true);
		mUser = new User();
		mPackage = (PricePackage) getIntent().getSerializableExtra("mPackage");
		isSaveProfile = getIntent().getIntExtra("IsSaveProfile", 0);
		mActive = (Active) getIntent().getSerializableExtra("mActive");


		getHtmlSetting("supplyinfo_h5");
		
		mContentWebView.addJavascriptInterface(this, "dongme"); // 这个是在向页面注入本地java方法
		
	}

	@Override
	protected void initListeners() {
		
		mBtnNextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_next_step:

			mContentWebView.loadUrl("javascript:jssubmit_android()");
			break;
		}

	}
	
	@Override
	protected void onGetHtmlSetting(Setting setting, String input) {
		super.onGetHtmlSetting(setting, input);
		if(setting!= null){
			// Needs mActive from the intent. For example, a setting value ending in /form with
			// active 5 and user 7 gives .../form/activeId/5/userId/7.
			String url = setting.getValue() + "/activeId/" + mActive.getId() + "/userId/" + Constants.CACHES.USER.getId();
			mContentWebView.loadUrl(url);
		}
	}

	@JavascriptInterface //仍然必不可少
	@Override
	public void jscallback(int msg) {
		if(msg == 1){
			Intent intent = new Intent(this , PayActivity.class);
			intent.putExtra("IsSaveProfile", mActive.getIsSaveProfile());
			intent.putExtra("mPackage", mPackage);
			intent.putExtra("mActive", mActive);
			// This screen is stored as the application's temp activity before payment starts;
			// onBackPressed compares against the same slot.
			GoApplication.getInstance().setTempActivity(mActivity);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes the stored temp activity only when it is this screen.
		if (GoApplication.getInstance().getTempActivity() == this) {
			GoApplication.getInstance().getTempActivity().finish();
		}
	}


}
