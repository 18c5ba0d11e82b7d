/*
 * Shows the points rules in a WebView: initDatas asks the base class for the setting keyed
 * "scorerule_h5", and onGetHtmlSetting loads that setting's value as a URL, only logging when no
 * setting arrives.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvaria.app.go.entitys.Setting;

public class IntegralRuleActivity extends BaseActivity {

    private WebView mContentWebView;
    private Setting mIntegralSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule);
    }

    @Override
    protected void initViews() {
        mContentWebView = (WebView) findViewById(R.id.wv_about_intergral);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_integral_rule);
        // Loading the link here and returning true keeps pages the content opens inside this
        // WebView instead of passing them to another app.
        mContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        getHtmlSetting("scorerule_h5");
    }

    @Override
    protected void onGetHtmlSetting(Setting setting, String message) {
        super.onGetHtmlSetting(setting, message);
        if (setting != null) {
            mIntegralSetting = setting;
            mContentWebView.loadUrl(mIntegralSetting.getValue());

        } else {
            Log.i("test", "积分介绍setting为null!");

        }

    }

    @Override
    protected void initListeners() {

    }
}
