package com.torvaria.app.go.activityweb;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.video.SelfCreateVidoActivity;
import com.torvaria.app.go.views.GoWebView;
import com.torvaria.app.go.webinterface.video.BaseVideoJsInterface;

public class ChallengeVideoListActivity extends BaseActivity implements View.OnClickListener,
        GoWebView.OnPageStartListener, GoWebView.OnPageFinishListener {

    /**
     * Read and cleared in every onResume; when it is true at that moment, the list page reloads.
     */
    public static boolean HASUPLOAD = false;
    
    private GoWebView mGwvChallengeList;
    private TextView mTvCreateVideo;
    private boolean isShare = false;
    /**
     * Set from the list setting's value when the page loads, and reused as the link when sharing.
     */
    private String shareUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_list);
    }

    @Override
    protected void initViews() {
        mGwvChallengeList = (GoWebView) findViewById(R.id.wv_challenge_list);
        mTvCreateVideo = (TextView) findViewById(R.id.tv_create_video);

        Drawable drawable = getResources().getDrawable(R.drawable.img_share);
        getIbRight().setImageDrawable(drawable);
    }

    @Override
    protected void initDatas() {
        mGwvChallengeList.initSettings();
        mGwvChallengeList.addJavascriptInterface(new VideoListJsInterface(this), "torvaria");
        // The page is loaded only after this setting arrives in onGetHtmlSetting.
        getHtmlSetting("videolist_h5");
    }

    @Override
    protected void initListeners() {
        getIbLeft().setOnClickListener(this);
        getIbRight().setOnClickListener(this);
        mTvCreateVideo.setOnClickListener(this);
        mGwvChallengeList.setOnPageStartListener(this);
        mGwvChallengeList.setOnPageFinishListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadDismiss();
        if(HASUPLOAD) {
            mGwvChallengeList.reload();
        }
        // Cleared after each check, so one upload causes at most one reload.
        HASUPLOAD = false;
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.tv_create_video:
                intent(SelfCreateVidoActivity.class);
                break;
            case R.id.iv_left:
                // The left button steps back through the web view's history first and finishes
                // only when no history is left. It refreshes the title right away.
                if (mGwvChallengeList.canGoBack()) {
                    mGwvChallengeList.goBack();
                    setTitle(mGwvChallengeList.getTitle());
                } else {
                    finish();
                }
                break;
            case R.id.iv_right:
                isShare = true;
                getHtmlSetting("videoshare");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onGetHtmlSetting(Setting setting, String errorMsg) {
        super.onGetHtmlSetting(setting, errorMsg);
        if (setting != null) {
            // A share request opens the share sheet with the setting's memo text and shareUrl. Any
            // other setting is the list address, which is stored and loaded.
            if (isShare) {
                isShare = false;
                showShare(setting.getMemo1(), shareUrl, setting.getMemo2(),
                        getString(R.string.share_image_path), shareUrl, getString(R.string.app_name),
                        getString(R.string.share_url), false);
            } else {
                shareUrl = setting.getValue();
                mGwvChallengeList.loadUrlWithGoDefaultParam(setting.getValue());
            }
        }
    }

    @Override
    public void onPageStart() {
        // The loading dialog spans each page load and is dismissed in onPageFinish.
        showLoad(this);
    }

    @Override
    public void onPageFinish() {
        loadDismiss();
        setTitle(mGwvChallengeList.getTitle());
    }

    @Override
    public void onBackPressed() {
        if (mGwvChallengeList.canGoBack()) {
            mGwvChallengeList.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class VideoListJsInterface extends BaseVideoJsInterface {

        public VideoListJsInterface(BaseActivity context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void onJsCallBack(final int viewId, final String... jsonsOrMsgs) {

        }
    }

}
