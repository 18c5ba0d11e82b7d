/*
 * Shows a web page in a WebView. Type 1 means the data is a banner JSON that gives both the title
 * and the URL. Any other type treats the data itself as the URL and uses the fixed message title.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvaria.app.go.entitys.Banner;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 系统消息与广告详情：type 0时data为消息的链接，type 1时data为广告JSON
 */
public class SysMessageDetailActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_message_detail);
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) findViewById(R.id.wv_sys_message);
	}

	@Override
	protected void initDatas() {
		String url = getIntentData();
		if (getIntentType() == 1) {
			// The banner's name and URL are taken from this one parse. Any type other than 1 takes
			// the else branch.
			Banner banner = JsonDecoder.jsonToObject(url, Banner.class);
			setTitle(banner.getName());
			url = banner.getUrl();
		} else {
			setTitle(R.string.title_sys_message_detail);
		}
		// With a WebViewClient set, pages opened from links load inside this WebView rather than
		// in an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}

	@Override
	protected void initListeners() {
	}
}
