/*
 * Shows an activity introduction received through the intent, in either a web view or a text view
 * depending on the content's format. initDatas uses both views, so it needs initViews to have run
 * first; it shows one view and hides the other.
 */
package com.torvaria.app.go.activityweb;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.utils.URLImageParser;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.GoWebView;

public class ActiveIntroduceAtivity extends BaseActivity {
	private TextView mTvContent;
	private GoWebView mGwvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_introduce_ativity);
	}

	@Override
	protected void initViews() {
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mGwvContent = (GoWebView) findViewById(R.id.gwv_content);
		// Settings are applied once here, before any content is loaded in initDatas.
		mGwvContent.initSettings();
		
		setTitle("活动介绍");
	}

	@Override
	protected void initDatas() {
		String mContent = getIntentData();
		Log.i("lyx", mContent);
		int type = getIntentType();
		// Content with two "###" markers is shown as HTML in the web view. Only the third part is
		// used, e.g. "a###b###<p>c</p>" shows "<p>c</p>".
		if(mContent.split("###").length > 2){
			mTvContent.setVisibility(View.GONE);
			mGwvContent.setVisibility(View.VISIBLE);
			// The chosen part passes through Utils.getNoneByContent and is loaded as UTF-8 HTML
			// with no base URL, so relative links in it have nothing to resolve against.
			mGwvContent.loadDataWithBaseURL(null, Utils.getNoneByContent(mContext, mContent.split("###")[2]), "text/html", "utf-8", null);
		}else {
			mTvContent.setVisibility(View.VISIBLE);
			mGwvContent.setVisibility(View.GONE);
			mTvContent.setText(Html.fromHtml(
					Utils.getNoneByContent(mContext, mContent),
					new URLImageParser(mTvContent), null));
		}
	}

	@Override
	protected void initListeners() {

	}
}
