/*
 * Displays an HTML page in a web view whose address comes from a server setting. The intent data
 * chooses the setting: 101, the default, asks for the rules page and 102 asks for the recharge
 * page. BaseActivity's getHtmlSetting hands its result to onGetHtmlSetting, which appends the
 * logged-in user's id to the URL and loads it.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.views.GoWebView;

public class AboutSportMoneyActivity extends BaseActivity
{
	private int type;
	private GoWebView mContentWebView;
	private Setting mMoneySetting;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torvaria.app.go.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_sport_money);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvaria.app.go.BaseActivity#initViews()
	 */
	@Override
	protected void initViews()
	{
		mContentWebView = (GoWebView) findViewById(R.id.wv_about_sportmoney);
		mContentWebView.initSettings();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvaria.app.go.BaseActivity#initDatas()
	 */
	@Override
	protected void initDatas()
	{
		type = 101;
		if (getIntentData() != null)
		{
			// Intent data that is not numeric throws NumberFormatException; a number other than
			// 101 or 102 sets no title and requests nothing.
			type = Integer.valueOf(getIntentData());
		}
		
		// Returning true after loadUrl keeps every link inside this web view.
		mContentWebView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 载入网页
				view.loadUrl(url);
				return true;
			}
		});
		
		if (type == 101)
		{
			setTitle(R.string.title_about_sport_money);
			getHtmlSetting("moneyrule_h5");
		}
		else if (type == 102)
		{
			setTitle(R.string.title_recharge_sport_money);
			getHtmlSetting("dongbiplus_h5");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvaria.app.go.BaseActivity#initListeners()
	 */
	@Override
	protected void initListeners()
	{
		
	}
	
	protected void onGetHtmlSetting(Setting obj, String msg)
	{
		super.onGetHtmlSetting(obj, msg);
		if (obj != null)
		{
			mMoneySetting = obj;
			// A setting value V with user id 42 loads "V/userId/42"; a cached logged-in user is
			// required here.
			mContentWebView.loadUrl(mMoneySetting.getValue() + "/userId/"
					+ Constants.CACHES.USER.getId());
			
		}
		else
		{
			// A null setting is only logged, and the web view stays empty.
			Log.i("test", "动币介绍setting为null!");
		}
	}
	
}
