/*
 * Shows one challenge video's web page together with a native bottom bar for collecting, praising,
 * commenting and sharing it. Setup runs in the order initViews, initDatas and initListeners.
 * initDatas loads the page from the launching intent and starts an invitation request whose result
 * fills mVideoInvitation. Every counter and toggle in the bar reads and updates that cached
 * invitation in place, so each success callback edits it locally instead of fetching it again.
 * Sharing is a chain of two requests: a share setting first, then the invitation's details. The
 * comment bar swaps with the nav bar and hosts a two-page emoji picker that builds its text by
 * reflection on SmileUtils.
 */
package com.torvaria.app.go.activityweb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.adapter.ExpressionAdapter;
import com.torvaria.app.go.easemob.go.adapter.ExpressionPagerAdapter;
import com.torvaria.app.go.easemob.go.utils.SmileUtils;
import com.torvaria.app.go.easemob.go.widget.ExpandGridView;
import com.torvaria.app.go.easemob.go.widget.PasteEditText;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.video.SelfCreateVidoActivity;
import com.torvaria.app.go.views.GoWebView;
import com.torvaria.app.go.webinterface.video.BaseVideoJsInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

public class ChallengeVideoDetailActivity extends BaseActivity implements View.OnClickListener,
        GoWebView.OnPageFinishListener, TextWatcher {

    /**
     * Hosts the page; it is stopped and destroyed in onDestroy.
     */
    private GoWebView mGwvChallengeDetail;

    /**
     * Taken from the intent's paramType extra, 0 if absent; the value 7 opens the comment bar as
     * soon as the screen starts.
     */
    private int mJumpType;
    /**
     * Marks that the next onGetHtmlSetting result was asked for by the share button. That callback
     * clears it after one use.
     */
    private boolean isShare = false;
    /**
     * Also copied into shareUrl, so a shared link is the same page that was loaded.
     */
    private String mVideoDetailUrl;
    private int mVideoId;

    /**
     * Stays null until getVideoInvitation succeeds; onClick refetches instead of acting while it
     * is null.
     */
    private Invitation mVideoInvitation;

    private RelativeLayout mBtnComment;

    private int isComment = 0;

    /**
     * Mirrors whether the video is collected, set from the server flag in initCommentBarNum;
     * collectSuccess flips it together with isCollection.
     */
    private boolean isCollect = true;

    /**
     * mNavBar and mChatBar are shown one at a time: the comment button swaps to the chat bar and
     * initCommentBar swaps back.
     */
    private View mNavBar, mChatBar, mContainerMore, mRlCollect, mRlPraise;

    private ImageView mIvEmoticonsNormal, mIvEmoticonsChecked;

    private PasteEditText mEtContent;

    private LinearLayout mEmojiIconContainer;

    private ViewPager mExpressionViewpager;

    /**
     * Emoji resource names ee_1 to ee_35, split across the two picker pages by getGridChildView.
     */
    private List<String> mReslist;

    private Button mBtnSend;

    private TextView mTvCollect, mTvCommentMycount, mTvAssist;

    private String shareUrl;
    /**
     * Starts empty and is replaced by the share setting before invitationDetail reads memo1 and
     * memo2 from it.
     */
    private Setting mSetting = new Setting();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_detail);
    }

    @Override
    protected void initViews() {
        mGwvChallengeDetail = (GoWebView) findViewById(R.id.wv_challenge_detail);
        mNavBar = findViewById(R.id.nav_bar);
        mChatBar = findViewById(R.id.bar_bottom);
        mIvEmoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        mIvEmoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mEtContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        mEmojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        mExpressionViewpager = (ViewPager) findViewById(R.id.vPager);

        mContainerMore = findViewById(R.id.more);
        mBtnComment = (RelativeLayout) findViewById(R.id.btn_comment);
        mTvCollect = (TextView) findViewById(R.id.tv_collect);
        mTvCommentMycount = (TextView) findViewById(R.id.tv_comment_mycount);
        mTvAssist = (TextView) findViewById(R.id.tv_assist);

        Drawable drawable = getResources().getDrawable(R.drawable.img_share);
        getIbRight().setImageDrawable(drawable);
    }

    @Override
    protected void initDatas() {
        setTitle("视频详情");
        // paramId, paramUrl and paramType come from the launching intent; a missing id becomes 0
        // and a missing url is null.
        mVideoId = getIntent().getIntExtra("paramId", 0);
        mVideoDetailUrl = getIntent().getStringExtra("paramUrl");
        shareUrl = mVideoDetailUrl;
        mJumpType = getIntent().getIntExtra("paramType", 0);
        mGwvChallengeDetail.initSettings();

        // Registers the bridge object under the name the page's JavaScript calls.
        mGwvChallengeDetail.addJavascriptInterface(new VideoDetailJsInterface(this), "torvaria");
        mGwvChallengeDetail.loadUrlWithGoDefaultParam(mVideoDetailUrl);
        // Must run before getGridChildView, which slices this list into pages.
        mReslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        // Page 1 holds ee_1 to ee_20 and page 2 holds ee_21 to ee_35, each followed by a delete
        // key, so the pages have 21 and 16 cells.
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        mExpressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        mBtnSend.setVisibility(View.VISIBLE);
        mIvEmoticonsNormal.setVisibility(View.VISIBLE);
        mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
        // Send stays disabled until onTextChanged sees non-empty text.
        mBtnSend.setEnabled(false);

        // Counters stay blank until this request's success callback runs initCommentBarNum.
        getVideoInvitation(this, mVideoId);
        if (mJumpType == 7) {
            // Reuses the click path, so the login check and the bar swap apply just as for a tap.
            onClick(mBtnComment);
        }
    }

    @Override
    protected void initListeners() {
        getIbRight().setOnClickListener(this);
        mGwvChallengeDetail.setOnPageFinishListener(this);
        mEtContent.setOnClickListener(this);
        mEtContent.addTextChangedListener(this);
        mIvEmoticonsNormal.setOnClickListener(this);
        mIvEmoticonsChecked.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading dialog left over from a share request or another screen.
        loadDismiss();
    }

    @Override
    protected void onDestroy() {
        // Stops loading and frees the web view before the activity's own teardown.
        mGwvChallengeDetail.stopLoading();
        mGwvChallengeDetail.destroy();
        super.onDestroy();
    }

    @Override
    public void onPageFinish() {
        // Replaces the fixed title set in initDatas with the loaded page's title.
        setTitle(mGwvChallengeDetail.getTitle());
    }

    @Override
    public void onBackPressed() {
        // When the comment bar is open, back closes it and restores the nav bar instead of leaving
        // the screen.
        if (mChatBar.getVisibility() == View.VISIBLE) {
            initCommentBar();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View paramView) {
        int clickedId = paramView.getId();
        // Collect, praise and send all dereference mVideoInvitation, so while it is null these
        // clicks only start a new fetch and do nothing else.
        if (mVideoInvitation == null
                && (clickedId == R.id.btn_collect || clickedId == R.id.btn_praise || clickedId == R.id.btn_send)) {
            getVideoInvitation(this, mVideoId);
            return;
        }
        switch (paramView.getId()) {
            case R.id.tv_create_video:
                intent(SelfCreateVidoActivity.class);
                break;
            case R.id.iv_right:
                // Starts the share chain: the setting arrives in onGetHtmlSetting, which then
                // calls invitationDetail.
                isShare = true;
                getHtmlSetting("videoshare");
                break;
            case R.id.btn_collect:
                collect(mContext, mVideoInvitation.getId());
                break;
            case R.id.btn_comment:
                // Only logged-in users get the comment bar; otherwise the click does nothing here.
                if (isLogin()) {
                    mNavBar.setVisibility(View.GONE);
                    mChatBar.setVisibility(View.VISIBLE);
                    mEtContent.requestFocus();
                    showKeyboard();
                    isComment = 0;
                }
                break;
            case R.id.btn_praise:
                // Toggles the praise flag and updates the shown count before the request returns.
                // For example, with 10 praises and isAssist 0, the flag becomes 1, the count
                // becomes 11 and the selected icon is shown; a second tap brings it back to 10.
                if (mVideoInvitation.getIsAssist() == 0) {
                    mVideoInvitation.setIsAssist(1);
                    praise(mContext, Constants.CACHES.USER.getId(), mVideoInvitation.getId(), 1);
                    mVideoInvitation.setAssist(mVideoInvitation.getAssist() + 1);
                    Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_praise_sel);
                    mTvAssist.setCompoundDrawables(draw, null, null, null);
                    mTvAssist.setText(String.valueOf(mVideoInvitation.getAssist()));
                } else {
                    mVideoInvitation.setIsAssist(0);
                    praise(mContext, Constants.CACHES.USER.getId(), mVideoInvitation.getId(), 0);

                    Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_praise);
                    mTvAssist.setCompoundDrawables(draw, null, null, null);
                    mVideoInvitation.setAssist(mVideoInvitation.getAssist() - 1);
                    mTvAssist.setText(String.valueOf(mVideoInvitation.getAssist()));
                    if (mSlidingAble) {
                    }
                }
                break;
            // Tapping the input closes the emoji panel and restores the normal emoji icon, so only
            // the keyboard is in use.
            case R.id.et_sendmessage:
                mIvEmoticonsNormal.setVisibility(View.VISIBLE);
                mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
                mEmojiIconContainer.setVisibility(View.GONE);
                mContainerMore.setVisibility(View.GONE);
                break;
            // The emoji panel and the keyboard are kept mutually exclusive: opening the panel
            // hides the keyboard.
            case R.id.iv_emoticons_normal:
                mContainerMore.setVisibility(View.VISIBLE);
                mIvEmoticonsNormal.setVisibility(View.INVISIBLE);
                mIvEmoticonsChecked.setVisibility(View.VISIBLE);
                mEmojiIconContainer.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
            case R.id.iv_emoticons_checked:
                mContainerMore.setVisibility(View.GONE);
                mIvEmoticonsNormal.setVisibility(View.VISIBLE);
                mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
                mEmojiIconContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                String content = getText(mEtContent);
                hideKeyboard();
                // Business type 2 is the value commentSuccess checks before it resets the bar and
                // bumps the count.
                comment(mContext, Constants.CACHES.USER.getId(), mVideoInvitation.getId(), 2, content);
                mEtContent.setHint("");
                break;

            default:
                break;
        }

    }

    @Override
    protected void commentSuccess(Context context, int userid, int businessId, int businessType, String content) {
        // Reloads the page so it shows the new comment.
        mGwvChallengeDetail.reload();
        super.commentSuccess(context, userid, businessId, businessType, content);
        // Only comments of type 2, as sent from this screen, clear the input, add one to the count
        // and close the bar.
        if (businessType == 2) {
            mIvEmoticonsNormal.setVisibility(View.VISIBLE);
            mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
            mContainerMore.setVisibility(View.GONE);
            mEtContent.setText("");
            // Tells the calling activity that a comment was posted.
            setResult(RESULT_OK);
            mVideoInvitation.setComment(mVideoInvitation.getComment() + 1);
            mTvCommentMycount.setText(String.valueOf(mVideoInvitation.getComment()));
            initCommentBar();
        }
    }

    @Override
    protected void collectSuccess(Context context, Object businessId) {
        super.collectSuccess(context, businessId);
        // Both the server flag and isCollect must say "not collected" for this branch to run;
        // otherwise the call is treated as an uncollect. The shown counter is the invitation's
        // share field: for example 4 becomes 5 on collect and 4 again on uncollect.
        if (mVideoInvitation.getIsCollection() == 0 && isCollect) {
            isCollect = false;
            mVideoInvitation.setIsCollection(1);
            mVideoInvitation.setShare(mVideoInvitation.getShare() + 1);
            mTvCollect.setText(String.valueOf(mVideoInvitation.getShare()));
            final Drawable drawCollect = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_collect_sel);
            mTvCollect.setCompoundDrawables(drawCollect, null, null, null);

            showText("已收藏");
        } else {
            isCollect = true;
            final Drawable drawCollect = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_collect);
            mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
            mVideoInvitation.setIsCollection(0);
            mVideoInvitation.setShare(mVideoInvitation.getShare() - 1);
            mTvCollect.setText(String.valueOf(mVideoInvitation.getShare()));

            showText("已取消收藏");
        }
    }

    @Override
    protected void commentFailure() {
        super.commentFailure();
    }

    @Override
    protected void onGetHtmlSetting(Setting setting, String errorMsg) {
        super.onGetHtmlSetting(setting, errorMsg);
        // Settings that arrive without a share request are ignored here.
        if (setting != null) {
            if (isShare) {
                isShare = false;
                // Saved for invitationDetail, whose success callback builds the share text from
                // memo1 and memo2.
                mSetting = setting;
                invitationDetail(mContext, mVideoId);
                Log.i("lyx", shareUrl + "|share");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables send only when the input is non-empty, so a blank comment cannot be sent.
        if (!TextUtils.isEmpty(s)) {
            mBtnSend.setEnabled(true);
        } else {
            mBtnSend.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fetches the invitation and caches it for the bar. On failure it only logs, which leaves
     * mVideoInvitation null, and the next collect, praise or send click tries again.
     */
    private void getVideoInvitation(Context context, int videoInvationId) {
        API<Invitation> api = new API<Invitation>(context) {

            @Override
            public void success(Invitation object) {
                mVideoInvitation = object;
                initCommentBarNum();
            }

            @Override
            public void failure(HttpException error, String msg) {
                Log.i("lyx", msg + "-|-getVideoInvitation failure");
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "DetailInvitation");
        params.put("o", "Invitation");
        params.put("invitationId", videoInvationId);
        // userId is sent only when a user is cached. Without it the per-user flags are not
        // requested, and initCommentBarNum skips the icons.
        if (Constants.CACHES.USER != null) {
            params.put("userId", Constants.CACHES.USER.getId());
        }
        api.request("api", params, Invitation.class);
    }

    /**
     * Writes the share, comment and assist counts into the bar. Icon states and isCollect are set
     * only for a logged-in user; otherwise the default icons stay.
     */
    private void initCommentBarNum() {
        mTvCollect.setText("" + mVideoInvitation.getShare());
        mTvCommentMycount.setText("" + mVideoInvitation.getComment());
        mTvAssist.setText("" + mVideoInvitation.getAssist());
        if (Constants.CACHES.USER != null) {
            if (mVideoInvitation.getIsAssist() == 0) {
                final Drawable drawAssist = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_praise);
                mTvAssist.setCompoundDrawables(drawAssist, null, null, null);
            } else {
                final Drawable drawAssist = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_praise_sel);
                mTvAssist.setCompoundDrawables(drawAssist, null, null, null);
            }
            if (mVideoInvitation.getIsCollection() == 0) {
                isCollect = true;
                final Drawable drawCollect = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_collect);
                mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
            } else {
                isCollect = false;
                final Drawable drawCollect = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_collect_sel);
                mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
            }
        }
    }

    /**
     * Closes the comment bar, clears its text and puts the nav bar and emoji icons back in their
     * resting state.
     */
    private void initCommentBar() {
        mChatBar.setVisibility(View.GONE);
        mNavBar.setVisibility(View.VISIBLE);
        mEtContent.setText(null);
        mContainerMore.setVisibility(View.GONE);
        mIvEmoticonsNormal.setVisibility(View.VISIBLE);
        mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one emoji grid page; i is 1 or 2, and any other value gives a page with only the
     * delete key.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            list.addAll(mReslist.subList(0, 20));
        } else if (i == 2) {
            list.addAll(mReslist.subList(20, mReslist.size()));
        }
        // The delete key is always the last cell on each page.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") {
                        // the emoji text is a static field of SmileUtils named after the resource
                        Class<?> clz = Class.forName("com.torvaria.app.go.easemob.go.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        mEtContent.append(SmileUtils.getSmiledText(mContext, (String) field.get(null)));
                    } else {
                        // Delete removes the text just before the cursor, never after it, and does
                        // nothing at the start of the text or when the input is empty.
                        if (!TextUtils.isEmpty(mEtContent.getText())) {

                            int selectionStart = mEtContent.getSelectionStart();
                            if (selectionStart > 0) {
                                String body = mEtContent.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // Looks back to the last "[" before the cursor. If the text from
                                // there up to the cursor is a SmileUtils key, the whole token
                                // goes. For example, with a three-character key at 2 to 5 and the
                                // cursor at 5, delete(2, 5) removes all of it; otherwise only
                                // delete(4, 5) runs.
                                int i = tempStr.lastIndexOf("[");
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEtContent.getEditableText().delete(i, selectionStart);
                                    else
                                        mEtContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    mEtContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Returns ee_1 through ee_getSum in order; a getSum of 0 or less gives an empty list.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    /**
     * Second step of sharing: fetches the invitation for its title and images and opens the share
     * sheet. The loading dialog is shown first and dismissed on both success and failure.
     */
    public void invitationDetail(Context context, int invitationId) {
        showLoad(mContext);
        API<Invitation> api = new API<Invitation>(context) {

            @Override
            public void success(Invitation invitation) {

                // The small-image field is a "-"-separated list, and its first entry is the share
                // image; a field with no "-" is used whole.
                String[] imgs2 = invitation.getSmallImages().split("-");
                String share_short_text_image = imgs2[0];
                String share_full_text = getString(R.string.share_text_invitation);
                // Title and text both join the setting's memo2 prefix to the video title, and
                // every link slot uses shareUrl.
                showShare(mSetting.getMemo1(), shareUrl, mSetting.getMemo2() + invitation.getTitle(), share_short_text_image,
                        shareUrl, mSetting.getMemo2() + invitation.getTitle(), shareUrl, false);
                loadDismiss();
            }

            @Override
            public void failure(HttpException error, String msg) {
                loadDismiss();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "DetailInvitation");
        params.put("invitationId", invitationId);
        if (Constants.CACHES.USER != null) {
            params.put("userId", Constants.CACHES.USER.getId());
        }
        api.request("api", params, Invitation.class);
    }

    /**
     * Page JavaScript calls these methods through the "torvaria" bridge. Bridge calls arrive off
     * the UI thread, so each one posts its work with runOnUiThread before starting an activity.
     */
    private class VideoDetailJsInterface extends BaseVideoJsInterface {

        public VideoDetailJsInterface(BaseActivity context) {
            super(context);
        }

        @JavascriptInterface
        public void getVideoPKList(final int invitationId, final String url) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    intentWithUrl(VideoWebActivity.class, invitationId, url);
                }
            });
        }

        @JavascriptInterface
        public void getVideoPKDetail(final int invitationId, final String invitationUrl) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    intentWithUrl(ChallengeVideoDetailActivity.class, invitationId, invitationUrl);
                }
            });
        }

        @JavascriptInterface
        public void goodDetail(final int goodId, final String goodUrl) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    intentWithUrl(VideoWebActivity.class, goodId, goodUrl);
                }
            });
        }
        
        @Override
        @JavascriptInterface
        public void onJsCallBack(final int viewId, final String... jsonsOrMsgs) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

    }

}
