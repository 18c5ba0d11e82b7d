/*
 * Shows the signed-in user's QR code page in a GoWebView. initDatas asks for the qrcode_h5
 * setting, and onGetHtmlSetting loads that setting's value with "/userId/" and the cached user's
 * id appended. Page start and finish events show and hide the loading indicator. The right title
 * button reloads the URL, or asks for the setting again if none has arrived.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.views.GoWebView;

/**
 * <T>二维码界面</T>
 * 
 *
 */
public class QrCodeActivity extends BaseActivity implements GoWebView.OnPageStartListener, GoWebView.OnPageFinishListener {

	private GoWebView mContentWebView;
	private Setting mQrCodeSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_qr);
	}
	
	@Override
	protected void initViews() {
		mContentWebView =  (GoWebView) findViewById(R.id.wv_code_qr);
	}

	@Override
	protected void initDatas() {
		mContentWebView.initSettings();
		setTitle(R.string.title_my_qrcode);
		getBtnRight().setText("刷新");
		 // Returning true after loadUrl keeps link navigation inside this web view.
		 mContentWebView.setWebViewClient(new WebViewClient() {  
	            @Override  
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	                view.loadUrl(url);  
	                return true;  
	            }
				  
	        });
		
		getHtmlSetting("qrcode_h5");
	}

	@Override
	protected void initListeners() {
		mContentWebView.setOnPageStartListener(this);
		mContentWebView.setOnPageFinishListener(this);
		
		getBtnRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mQrCodeSetting is set only when a non-null setting arrives, so while it is null
				// the click retries the lookup instead of building a URL.
				if (mQrCodeSetting != null)
					mContentWebView.loadUrl(mQrCodeSetting.getValue() + "/userId/" + Constants.CACHES.USER.getId());
				else
					getHtmlSetting("qrcode_h5");
			}
		});
		
	}
	
	@Override
	protected void onGetHtmlSetting(Setting result, String msg) {
	
		super.onGetHtmlSetting(result, msg);
		// A null result leaves the page as it is and only writes a log line.
		if (result != null) {
			mQrCodeSetting = result;
			mContentWebView.loadUrl(mQrCodeSetting.getValue()+"/userId/"+Constants.CACHES.USER.getId());
			Log.i("test", mQrCodeSetting.getValue() + "/userId/" + Constants.CACHES.USER.getId());
		}
		else
			Log.i("test", "二维码setting为null!");
	}

	public void onPageStart() {
		
		// Shows the loading indicator on every page start, including redirects handled by the
		// client above.
		showLoad(this);
	}

	public void onPageFinish() {
		
		loadDismiss();
	}


}
