/*
 * Hosts a GoWebView that loads the URL passed in the starting intent through
 * loadUrlWithGoDefaultParam, and exposes a JavaScript bridge so the page can open a challenge
 * video detail screen. The screen title follows the page: it is set when a page finishes loading
 * and again after a back step. Back, from the left title button or the system key, first walks the
 * web history and leaves the activity only when there is none. When onGetHtmlSetting delivers a
 * non-null setting, its value replaces the shown page.
 */
package com.torvaria.app.go.activityweb;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.views.GoWebView;
import com.torvaria.app.go.webinterface.video.BaseVideoJsInterface;

public class VideoWebActivity extends BaseActivity implements View.OnClickListener,
        GoWebView.OnPageFinishListener {

    private GoWebView mGwvVideoWeb;
    private String mParamUrl;
    private int mParamId;

    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web);
    }

    @Override
    protected void initViews() {
        mGwvVideoWeb = (GoWebView) findViewById(R.id.wv_video_web);
    }

    @Override
    protected void initDatas() {
        mGwvVideoWeb.initSettings();
        // The page reaches this bridge as "torvaria". It is registered before the first load, so
        // scripts on that page can already use it.
        mGwvVideoWeb.addJavascriptInterface(new VideoWebJsInterface(this), "torvaria");
        // Missing extras give 0 for the id and null for the URL, and that URL goes straight to the
        // first load.
        mParamId = getIntent().getIntExtra("paramId", 0);
        mParamUrl = getIntent().getStringExtra("paramUrl");
        mGwvVideoWeb.loadUrlWithGoDefaultParam(mParamUrl);
    }

    @Override
    protected void initListeners() {
        getIbLeft().setOnClickListener(this);
        getIbRight().setOnClickListener(this);
        mGwvVideoWeb.setOnClickListener(this);
        mGwvVideoWeb.setOnPageFinishListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left :
                if (mGwvVideoWeb.canGoBack()) {
                    mGwvVideoWeb.goBack();
                    // onPageFinish sets the title again once the earlier page has loaded.
                    setTitle(mGwvVideoWeb.getTitle());
                    return;
                }
                finish();
                break;
            default :
                break;
        }
    }

     @Override
    protected void onGetHtmlSetting(Setting setting, String url) {
        super.onGetHtmlSetting(setting,url);
        if (setting != null) {
            // The value is kept as shareUrl and also loaded, so the shown page and the share link
            // match; a null setting leaves both untouched.
            shareUrl = setting.getValue();
            mGwvVideoWeb.loadUrlWithGoDefaultParam(setting.getValue());
        }
    }

    @Override
    public void onPageFinish() {
        setTitle(mGwvVideoWeb.getTitle());
    }

    @Override
    public void onBackPressed() {
        if (mGwvVideoWeb.canGoBack()) {
            mGwvVideoWeb.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * js与android交互
     */
    private class VideoWebJsInterface extends BaseVideoJsInterface {

        public VideoWebJsInterface(BaseActivity activity) {
            super(activity);
        }

        @Override
        @android.webkit.JavascriptInterface
        public void onJsCallBack(int id, String... params) {
        }

        /**
         * 进入他的挑战视频详情页
         */
        @JavascriptInterface
        public void getVideoPKDetail(final int id, final String url) {
            // WebView calls bridge methods on a background thread, so the activity start is posted
            // to the UI thread.
            VideoWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoWebActivity.this.intentWithUrl(ChallengeVideoDetailActivity.class, id, url);
                }
            });
        }
    }
}
