/*
 * Shows one user's profile page and lets the viewer act on that user. initDatas decodes a User
 * from the intent JSON, fills the header and text fields, and starts two asynchronous requests:
 * one for activity counters and one for the tag list. It also lays out the followed-sport icons
 * once the container has a measured width. The relationship status, kept in mStatus and applied by
 * updateStatus, decides whether following, chatting and note names are available; onClick,
 * attention and updateFriendStatusSuccess all read it or change it. The tag and sport sections
 * measure their heights in pre-draw listeners and collapse when they overflow, and the expand
 * icons toggle them; initViews must run before initDatas and initListeners.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.db.InviteMessgeDao;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserDataCount;
import com.torvaria.app.go.entitys.UserTag;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.FriendDetailOperationPopup;
import com.torvaria.app.go.views.NoteDialog;
import com.torvaria.app.go.views.flowlayout.FlowLayout;
import com.torvaria.app.go.views.flowlayout.TagAdapter;
import com.torvaria.app.go.views.flowlayout.TagFlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.reader.picture.OpenType;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

/**
 * 查看用户详细信息
 *
 */
public class FriendDynamicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of columns in the user picture row; addUserPictures splits the available width into
     * this many equal squares.
     */
    public static final int COL_NUM_PICTURE = 4;
    /**
     * Icons per row in the followed-sport grid; addAttentionSportDatas builds ceil(n / 4) rows
     * from it.
     */
    public static final int COL_NUM_SPORT = 4;

    private RelativeLayout mRlmeContainerTop;
    /**
     * mNextDraw is read only for its intrinsic width, which is reserved as arrow space in the
     * picture-row width math; tempDrawable holds the arrow icon chosen by the two switch methods.
     */
    private Drawable mHeadDraw, mNextDraw , tempDrawable;
    private ImageView mIvAvatar, mIvMore ,mExpressSport ,mExpressTag;
    private HorizontalScrollView mHSPicture;
    private LinearLayout mRlReleaseContainer, mRlJoinContainer, mRlClubContainer, mLLAttentionSport;
    private DisplayImageOptions mOptions ,mOptionsAvatar;
    private FriendDetailOperationPopup mFilterPopup;
    // 取得个人信息控件
    private TextView mTvName, mTvLevel, mTvEmotion, mTvSportTime, mTvJob, mTvCompany, mTvHome, mTvSchool, mTvReleaseCount,
            mTvJoinCount, mTvClubCount, mTvFansNum, mTvAttentionNum, mTvFindNum, mTvFans, mTvAttention, mTvFind,
            mTvSignature ,mTvAttionSportNum ,mTvAddUserTag;
    private Button  mBtnBlacklist, mBtnReport, mBtnFind;
    private ImageView mIvSex,mIvToFollow;
    private RelativeLayout mBtnChat ,mRlAttentionContainer,mRlFindContainer,mRlFansContainer,mBtnAttention;
    private NoteDialog mNoteDialog;
    private User mUser;
    /**
     * Set to the number of comma-separated sport keys when the sport container first reaches
     * pre-draw, not to the number of icons actually shown.
     */
    private int mSportNum = 0;      // 运动爱好个数

    /**
     * Captured once by the pre-draw listener on the last sport icon; switchSportExpress uses the
     * item height as the collapsed height and the total as the expanded height.
     */
    private int mTempAttentionSportHeight ,mTempAttentionSportItemHeight;//初始化 关注的运动总高度 item项高度
    private boolean hasMesureSport = false; //防止重复测量
    /**
     * Same meaning as tagExpress: when true, the next switchSportExpress call collapses the
     * container, and when false it expands it.
     */
    private boolean sportExpress = false; //运动标签是否处于展开状态

    //以下为好友聊天相关
    /*此为对方的用户名*/
    private String mToChatUsername;
    /*当前使用的会话*/
    private EMConversation mConversation;
    
    
    //标签 性质
    private List<UserTag> mUserTags;   //标签数据
    /**
     * Sum of every tag's count rather than the number of distinct tags; getUserTag rebuilds it
     * from each response.
     */
    private int tagTotalCount = 0;     //标签总个数
    private TagFlowLayout mTagFlowLayout;
    private FriendTagAdapter mTagAdapter;
    private TextView mTvTagTotalCount; //标签个数总计
    private View mVTagLine; //分割线
    
    /**
     * The collapsed tag height is twice the item height, and the item height already includes the
     * sidebar_text_size padding added at measurement.
     */
    private int mTempTagItemHeight,mTempTagContentHeight; //初始化 标签item项高度 ，总高度
    private boolean hasMesureTag = false ;
    private boolean tagExpress = false; //标签是否处于展开状态
 
    private View mRlUserPictureContainer;
    /**
     * Pixel gap between sport icons in a row and between sport rows; read from padding_edit in
     * initViews.
     */
    private int mInterval;// 设置item间间隔
    
    //亲密度
    private int mStatus = 4;
    /**
     * True only when a logged-in user is cached and its id equals the viewed user's id;
     * updateStatus recomputes it on every call.
     */
    private boolean isSelf;
    /**
     * Becomes true only for status 1 or 2; btn_notename opens the note dialog only when it is
     * true.
     */
    private boolean isSetNoteName = false; //是否可添加备注名
    
    /**
     * Only inflates the layout; view lookup, data binding and listener wiring happen in initViews,
     * initDatas and initListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_dynamic);
    }

    /**
     * Looks up every view and builds the image options. Both initDatas and initListeners
     * dereference the fields assigned here, so this method has to run first.
     */
    protected void initViews() {
        mRlmeContainerTop = (RelativeLayout) findViewById(R.id.rl_me_container_top);
        // The header background is loaded only so that initDatas can read its minimum size and
        // keep its aspect ratio at full screen width.
        mHeadDraw = ViewDrawable.getDrawable(mContext, R.drawable.user_top_bg);

        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);

        mIvMore = (ImageView) findViewById(R.id.iv_frd_more);

        mIvSex = (ImageView) findViewById(R.id.iv_frd_sex);

        //初始化 关注的运动数，关注的运动标签容器,展开运动标签按钮
        mTvAttionSportNum = (TextView) findViewById(R.id.tv_attionsport_num);
        mNextDraw = ViewDrawable.getDrawable(mContext, R.drawable.btn_arrows_right_gray);
        mLLAttentionSport = (LinearLayout) findViewById(R.id.ll_attention_sport);
        mExpressSport = (ImageView) findViewById(R.id.iv_spread_sport);
        
        //初始化 标签容器 标签个数
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.fl_tag_container);
        mTvTagTotalCount = (TextView) findViewById(R.id.tv_tag_totalcount);
        mExpressTag = (ImageView)findViewById(R.id.iv_spread_tag);
        mTvAddUserTag = (TextView) findViewById(R.id.tv_add_tag);
        mVTagLine = findViewById(R.id.v_tag_line);//有标签 显示分割线，无标签 隐藏

        // 初始化个人信息 内容
        mTvName = (TextView) findViewById(R.id.tv_username);
        mTvLevel = (TextView) findViewById(R.id.tv_level);
        mTvEmotion = (TextView) findViewById(R.id.tv_emotion);
        mTvSportTime = (TextView) findViewById(R.id.tv_sport_time);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvHome = (TextView) findViewById(R.id.tv_home);
        mTvSchool = (TextView) findViewById(R.id.tv_school);
        
        mBtnChat = (RelativeLayout) findViewById(R.id.btn_chat);
        mBtnReport = (Button) findViewById(R.id.btn_report);
        mBtnBlacklist = (Button) findViewById(R.id.btn_blacklist);

        mTvReleaseCount = (TextView) findViewById(R.id.tv_friend_detail_release_count);
        mTvJoinCount = (TextView) findViewById(R.id.tv_friend_detail_join_count);
        mTvClubCount = (TextView) findViewById(R.id.tv_friend_detail_club_count);

        mTvFansNum = (TextView) findViewById(R.id.tv_fans_num);
        mTvAttentionNum = (TextView) findViewById(R.id.tv_attention_num);
        mTvFindNum = (TextView) findViewById(R.id.tv_find_num);
        mTvFans = (TextView) findViewById(R.id.tv_fans);
        mTvAttention = (TextView) findViewById(R.id.tv_attention);
        mTvFind = (TextView) findViewById(R.id.tv_find);
        mBtnAttention = (RelativeLayout) findViewById(R.id.btn_attention);
        mTvSignature = (TextView) findViewById(R.id.tv_signature);
        // The dialog and popup are created here so that initListeners can set this activity as
        // their click listener.
        mNoteDialog = new NoteDialog(mContext);
        mFilterPopup = new FriendDetailOperationPopup(mContext);

        // 功能容器
        mRlReleaseContainer = (LinearLayout) findViewById(R.id.rl_release_container);
        mRlJoinContainer = (LinearLayout) findViewById(R.id.rl_join_container);
        mRlClubContainer = (LinearLayout) findViewById(R.id.rl_club_container);
        mRlFansContainer = (RelativeLayout) findViewById(R.id.rl_fans_container);
        mRlAttentionContainer = (RelativeLayout) findViewById(R.id.rl_attention_container);
        mRlFindContainer = (RelativeLayout) findViewById(R.id.rl_find_container);

        mIvToFollow = (ImageView)findViewById(R.id.iv_frd_tofollow);//关注，取消关注图标

        Resources res = getResources();
        // mInterval is padding_edit in pixels; the sport grid uses it for both column gaps and row
        // gaps.
        mInterval = res.getDimensionPixelOffset(R.dimen.padding_edit);
        // 初始化图片加载控件
        int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);
        // Options for post and user pictures: the same rectangular placeholder is shown while
        // loading, for an empty URI and on failure; images are cached in memory and drawn with
        // corners rounded by radius_btn.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_rect)
                .showImageForEmptyUri(R.drawable.default_avatar_rect).showImageOnFail(R.drawable.default_avatar_rect)
                .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(radius)).build();

        // Avatar options use the width_site_avatar dimension as the corner radius and stretch the
        // bitmap exactly to the view, with their own placeholder.
        int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
        mOptionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle).showImageOnFail(R.drawable.default_avatar_cricle)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
    }

    /**
     * Binds the decoded user to the screen. The tag adapter and the hidden expand icons are set up
     * before any data arrives. Then the header is sized, the user and chat conversation are
     * resolved, and the fields are filled. The counter and tag requests start, sport layout is
     * deferred to pre-draw, and the relationship status is applied last.
     */
    protected void initDatas() {
    	//初始化标签适配器
        mUserTags = new ArrayList<UserTag>();
        mTagAdapter = new FriendTagAdapter(mUserTags);
        mTagFlowLayout.setAdapter(mTagAdapter);
        mTvTagTotalCount.setText("("+tagTotalCount+")");
        // Both expand icons stay invisible and unclickable until a pre-draw measurement shows that
        // their section overflows.
        mExpressTag.setVisibility(View.INVISIBLE);
        mExpressTag.setClickable(false);
        mExpressSport.setVisibility(View.INVISIBLE);
        mExpressSport.setClickable(false);
        
        // 初始化头部背景高度
        int w = mHeadDraw.getMinimumWidth();
        int h = mHeadDraw.getMinimumHeight();
        int width = mScreenWidth;
        int height = h * width / w;
        ViewGroup.LayoutParams params1 = mRlmeContainerTop.getLayoutParams();
        params1.height = height;
        params1.width = mScreenWidth;
        mRlmeContainerTop.setLayoutParams(params1);
        
        // A null result, for example from missing or undecodable intent data, falls into the
        // finish branch below, and no field is bound.
        mUser = JsonDecoder.jsonToObject(getIntentData(), User.class);
        
        // The chat conversation is fetched only when a logged-in user is cached; otherwise
        // mConversation stays null, and sendText needs it to be set.
        if (mUser != null) {
            //环信获取对方id
            mToChatUsername = mUser.getUsername();
            //获取会话
            if(Constants.CACHES.USER!=null)
            mConversation = EMChatManager.getInstance().getConversation(mToChatUsername);
        }
        
        if (mUser == null) {
            finish();
        } else {
            if (mUser.getMemo3() != null && mUser.getMemo3().isEmpty()) {

            }
            // 头像
            mImageLoader.displayImage(mUser.getAvatar(), mIvAvatar, mOptionsAvatar);

            // 性别
            Drawable drw;
            // A sex value of 1 selects the male icon; every other value, including unset ones,
            // selects the female icon.
            if (mUser.getSex() == 1) {
                drw = ViewDrawable.getDrawable(this, R.drawable.draw_man);
            } else {
                drw = ViewDrawable.getDrawable(this, R.drawable.draw_women);
            }
            mIvSex.setImageDrawable(drw);

            mTvName.setText(mUser.getNickname());
            mTvLevel.setText(getString(R.string.lable_level, mUser.getLevel()));
            mTvEmotion.setText(Utils.getEmotionStatus(mContext, mUser.getFeeling()));
            mTvSportTime.setText(Utils.getSportTime(mContext, mUser.getRunTime()));
            mTvJob.setText(mUser.getJob());
            mTvCompany.setText(mUser.getCompany());
            mTvHome.setText(mUser.getHome());
            mTvSchool.setText(mUser.getSchool());
            
            // Both requests are asynchronous, so the counters and tags are filled in their success
            // callbacks after this method returns.
            getUserDataCount(this);
            getUserTag(this);

            // A null or empty signature is replaced by a fixed placeholder text.
            if (mUser.getSignature() != null && !mUser.getSignature().isEmpty()) {
                mTvSignature.setText(mUser.getSignature());
            } else {
                mTvSignature.setText("这家伙很懒什么也没留下");
            }

            // sportType is a comma-separated list of keys that addAttentionSportDatas looks up in
            // Constants.CACHES.SPORT_MAP.
            final String sport = mUser.getSportType();
            if (sport != null && !sport.isEmpty()) {
                final String[] sports = sport.split(",");
                // The icon size depends on the container's measured width, which is still zero
                // here, so the grid is built on the first pre-draw. The listener stays registered
                // and keeps returning true, so isMeasure stops it from rebuilding on every frame.
                ViewTreeObserver observer = mLLAttentionSport.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    private boolean isMeasure = false;

                    public boolean onPreDraw() {
                        if (!isMeasure) {
                            isMeasure = true;
                            int width = mLLAttentionSport.getMeasuredWidth();
                            addAttentionSportDatas(mLLAttentionSport, sports, width);
                            mSportNum = sports.length;
                            mTvAttionSportNum.setText("("+mSportNum+")");
                        }
                        return true;
                    }
                });
            } 

            // A user with no Friend record is treated as status 4: not followed, chat enabled, no
            // note name.
            Friend friend = mUser.getFriend();
            if (friend != null) {
                updateStatus(friend.getStatus());
            }else
            {
            	updateStatus(4);
            }
            // Pre-fills the note dialog with the existing note name, or with the nickname when
            // none is set.
            mNoteDialog.setText(getNoteName(friend));
        }

    }

    /**
     * Returns the friend record's note name (getFtoUName) when it is non-empty; a null friend, or
     * a null or empty note name, falls back to the user's nickname.
     */
    private String getNoteName(Friend friend) {
        String name = null;
        if (friend != null) {
            name = friend.getFtoUName();
            if (name == null || name.isEmpty()) {
                name = mUser.getNickname();
            }
        } else {
            name = mUser.getNickname();
        }
        return name;
    }

    /**
     * Stores the status and sets the controls from it. Statuses 1 and 2 count as followed: note
     * names are allowed, chat is enabled, attention is selected and the "yes" follow icon is
     * shown. Status 3 disables chat and note names. Status 4, status 5 and any other value leave
     * chat enabled but show the user as not followed. onClick later compares mStatus with 1 and 2
     * to choose between unfollowing and following.
     */
    private void updateStatus(int status) {
        mStatus = status;
        Drawable drw ;
        switch (status) {
        case 1:
        	isSetNoteName = true;//可添加备注名
        	mBtnChat.setEnabled(true);//可聊天
        	mTvAttention.setSelected(true);
        	drw = ViewDrawable.getDrawable(mContext, R.drawable.user_attention_yes);
        	mIvToFollow.setImageDrawable(drw);//替换图标
        	break;
        case 2:
        	isSetNoteName = true;
        	mBtnChat.setEnabled(true);
        	mTvAttention.setSelected(true);
        	drw = ViewDrawable.getDrawable(mContext, R.drawable.user_attention_yes);
        	mIvToFollow.setImageDrawable(drw);
        	break;
        case 3:
        	isSetNoteName = false;//不可添加备注名
        	mBtnChat.setEnabled(false);//不可聊天
        	mTvAttention.setSelected(false);
        	drw = ViewDrawable.getDrawable(mContext, R.drawable.user_attention_no);
        	mIvToFollow.setImageDrawable(drw);//关注图标，可点击
        	break;
        case 4:
        	isSetNoteName = false;//不可添加备注名
        	mBtnChat.setEnabled(true);//可聊天
        	mTvAttention.setSelected(false);
        	drw = ViewDrawable.getDrawable(mContext, R.drawable.user_attention_no);
        	mIvToFollow.setImageDrawable(drw);//未关注
        	break;
        case 5:
        	isSetNoteName = false;//不可添加备注名
        	mBtnChat.setEnabled(true);//可聊天
        	mTvAttention.setSelected(false);
        	drw = ViewDrawable.getDrawable(mContext, R.drawable.user_attention_no);
        	mIvToFollow.setImageDrawable(drw);//未关注
        	break;
        default:
        	isSetNoteName = false;
        	mBtnChat.setEnabled(true);
        	mTvAttention.setSelected(false);
        	drw = ViewDrawable.getDrawable(mContext, R.drawable.user_attention_no);
        	mIvToFollow.setImageDrawable(drw);//未关注
        	break;
        }
        
        // isSelf is recomputed here so that every status change, including one from a server
        // callback, reapplies the self-view restrictions below.
        if(Constants.CACHES.USER==null)
        {
        	isSelf = false;
        	
        }else if(mUser.getId()==Constants.CACHES.USER.getId())
        {
        	isSelf = true;//是用户本人
        }else
        	isSelf = false;
        // On one's own profile, the more menu and the follow icon are hidden and chat is disabled
        // whatever the status. Chat visibility is set in both branches below, so it returns to
        // visible for other users on every call.
        if(isSelf){
        	mIvMore.setEnabled(false);
        	mBtnChat.setEnabled(false);//不可聊天
        	mIvMore.setVisibility(View.GONE);
        	mIvToFollow.setVisibility(View.GONE);
        }
        
        if(isSelf)
        	mBtnChat.setVisibility(View.GONE);
        else
        	mBtnChat.setVisibility(View.VISIBLE);
    }

    /**
     * Every click goes to the single onClick switch. The popup and the note dialog also get this
     * listener, and onClick handles ids such as btn_blacklist, btn_report, btn_notename and
     * btn_sure that are not looked up in initViews.
     */
    protected void initListeners() {
        mIvMore.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        mTvFansNum.setOnClickListener(this);
        mTvAttentionNum.setOnClickListener(this);
        mTvFindNum.setOnClickListener(this);
        mTvFans.setOnClickListener(this);
        mTvAttention.setOnClickListener(this);
        mTvFind.setOnClickListener(this);
        mRlJoinContainer.setOnClickListener(this);
        mRlReleaseContainer.setOnClickListener(this);
        mRlClubContainer.setOnClickListener(this);
        mIvToFollow.setOnClickListener(this);
        mNoteDialog.setOnClickListener(this);
        mFilterPopup.setOnClickListener(this);
        mRlFansContainer.setOnClickListener(this);
        mRlAttentionContainer.setOnClickListener(this);
        mRlFindContainer.setOnClickListener(this);
        mTvAddUserTag.setOnClickListener(this);
        mExpressTag.setOnClickListener(this);
        mExpressSport.setOnClickListener(this);
    }

    /**
     * 添加动态图片
     * 
     * @param container
     * @param pictures
     * @param widthParent
     * @return
     */
    private int addPostPictures(LinearLayout container, List<Invitation> pictures, int widthParent) {
        // Rebuilds the row from the invitations' first images as squares of (widthParent - 3 *
        // margin) / 4. For example, widthParent 1000 and margin 20 give (1000 - 60) / 4 = 235 px.
        // The return value is always widthParent - 4 * margin, whether one thumbnail or four are
        // added.
        container.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.padding_edit);
        Drawable ivDraw = mNextDraw;
        int ivWidth = ivDraw.getIntrinsicWidth();
        int hsWidth = widthParent - margin * 4;
        int width = (widthParent - margin * 3) / 4;
        for (int i = 0; i < pictures.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            if (i == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = margin;
            }

            ImageView ivPicture = new ImageView(mContext);
            final Invitation invitation = pictures.get(i);
            String image = invitation.getImages();
            if (image != null && !image.isEmpty()) {
                String imgs[] = image.split(",");
                if (imgs.length > 0 && imgs[0] != null && !imgs[0].isEmpty()) {
                    final int position = i;
                    // Reaching index 4 with a usable image returns at once, so at most four
                    // thumbnails are added. Entries without an image are skipped and leave no gap,
                    // but they still use up an index.
                    if (i >= 4) {
                        return hsWidth;
                    }
                    // Each comma-separated image entry holds a URL followed by '-'-separated data;
                    // only the text before the first '-' is used as the URL.
                    String[] pictureInfo = imgs[0].split("-");
                    String url = pictureInfo[0];
                    if (url != null && !url.isEmpty()) {
                        ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageLoader.displayImage(url, ivPicture, mOptions);
                        container.addView(ivPicture, params);

                        // Tapping a thumbnail fetches the full invitation first, and the picture
                        // screen opens only if that request succeeds.
                        ivPicture.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                invitationDetail(mContext, invitation);
                            }
                        });
                    }
                }
            }
        }
        return hsWidth;
    }

    /**
     * Sends a Detail request for the invitation. The viewer's userId is added only when someone is
     * logged in. On success, SportPictureActivity opens with the result as JSON; failures are
     * ignored, so a tap does nothing visible.
     */
    public void invitationDetail(Context context, final Invitation invitation) {
        API<Invitation> api = new API<Invitation>(context) {
            @Override
            public void success(Invitation result) {
                intentData(SportPictureActivity.class, JsonDecoder.objectToJson(result));
            }

            @Override
            public void failure(HttpException error, String message) {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Detail");
        params.put("o", "Invitation");
        params.put("invitationId", invitation.getId());
        if (Constants.CACHES.USER != null) {
            params.put("userId", Constants.CACHES.USER.getId());
        }
        api.request("api", params, Invitation.class);
    }

    /**
     * 添加条目
     * 
     * @param container
     * @param pictures
     * @return
     */
    private int addUserPictures(LinearLayout container, final String[] pictures) {
        // The row width is the screen width minus two arrow widths and four margins, and each
        // square is (width - 3 * margin) / 4. For example, a 1080 px screen, a 40 px arrow and a
        // 10 px margin give width 960 and squares of (960 - 30) / 4 = 232 px. Unlike
        // addPostPictures, this adds every picture; the return value is the computed width.
        container.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_me_picture);
        int width = mScreenWidth - mNextDraw.getIntrinsicWidth() * 2 - margin * 4;
        final int colNum = COL_NUM_PICTURE;
        final int itemWidth = (width - margin * (colNum - 1)) / colNum;
        for (int i = 0; i < pictures.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            if (i == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = margin;
            }

            ImageView ivPicture = new ImageView(mContext);
            final int position = i;
            String[] imageInfos = pictures[i].split("-");
            String url = imageInfos[0];
            // Entries whose URL part is empty are skipped, but the tap handler still captures the
            // original array index as position.
            if (url != null && !url.isEmpty()) {
                container.addView(ivPicture, params);
                ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage(url, ivPicture, mOptions);
                ivPicture.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A tap builds the viewer list from every picture with a non-empty URL and
                        // opens it at the captured index, in examine mode.
                        List<String> datas = new ArrayList<String>();
                        for (String picture : pictures) {
                            String[] imageInfos = picture.split("-");
                            if (imageInfos[0] != null && !imageInfos[0].isEmpty()) {
                                datas.add(imageInfos[0]);
                            }

                        }
                        intentForPicture(OpenType.Type.EXAMINE.toInteger(), datas, new ArrayList<String>(), position, 0);
                    }
                });
            }
        }

        return width;
    }

    /**
     * Routes every click by view id. Actions that change the relationship, report, chat or set
     * note names run only when isLogin() passes, because they read Constants.CACHES.USER;
     * navigation cases run without that check.
     */
    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
       
        // Opens the avatar alone in the picture viewer, in examine mode, starting at index 0.
        case R.id.iv_avatar:
            List<String> datas = new ArrayList<String>();
            datas.add(mUser.getAvatar());
            intentForPicture(OpenType.Type.EXAMINE.toInteger(), datas, new ArrayList<String>(), 0, 0);
            break;
        case R.id.iv_frd_more:
            mFilterPopup.showAtLocation(view);//显示弹窗
            break;
        // When followed (status 1 or 2), this sends status 4 to unfollow and returns early;
        // otherwise attention sends a follow request. The icon changes only after the server call
        // succeeds.
        case R.id.iv_frd_tofollow://已关注则取消关注，否则关注
            if (isLogin()) {
            	if(mStatus==2||mStatus==1){//已关注，取消关注
            		updateFriendStatus(mContext, Constants.CACHES.USER.getId(), mUser.getId(), 4);//取消关注传4
            		return;
            	}else{//未关注
            		attention(mContext, mUser.getId());
            	}
            }
            break;
        // Fans open FriendActivity with type 1 and following opens it with type 0; the container,
        // the label and the number each lead to the same screen.
        case R.id.rl_fans_container://粉丝详情
            intentType(FriendActivity.class,mUser.getId(),1);
            break;
        case R.id.tv_fans:
            intentType(FriendActivity.class,mUser.getId(),1);
            break;
        case R.id.tv_fans_num:
            intentType(FriendActivity.class,mUser.getId(),1);
            break;
        case R.id.rl_attention_container://关注详情
        	intentType(FriendActivity.class,mUser.getId(),0);
            break;
            
        case R.id.tv_attention:
        	intentType(FriendActivity.class,mUser.getId(),0);
            break;
        case R.id.tv_attention_num:
        	intentType(FriendActivity.class,mUser.getId(),0);
            break;
        case R.id.rl_find_container://他人的发现
        	intentType(FriendFindActivity.class,mUser.getId(),1);
            break;
        case R.id.tv_find:
        	intentType(FriendFindActivity.class,mUser.getId(),1);
            break;
        case R.id.tv_find_num:
        	intentType(FriendFindActivity.class,mUser.getId(),1);
            break;
        // Released and joined activities pass the whole user as JSON to PlanActivity with types 1
        // and 2; clubs pass only the id.
        case R.id.rl_release_container://发布的活动
            intentType(PlanActivity.class, JsonDecoder.objectToJson(mUser), 1);
            break;
            
        case R.id.rl_join_container://参与的活动
        	intentType(PlanActivity.class, JsonDecoder.objectToJson(mUser), 2);
        	break;
            
        case R.id.rl_club_container://俱乐部
        	intentType(MyClubActivity.class, mUser.getId(), 2);
            break;
        case R.id.iv_spread_sport:
        	switchSportExpress();
        	break;
        // Opens the tag editor for a result; onActivityResult refetches the tags only when it
        // returns RESULT_OK.
        case R.id.tv_add_tag:
        	intentDataForResult(AddUserTagActivity.class,mUser.getId(),Constants.REQUEST_CODE.REQUEST_ADD_USERTAG);
        	break;
        case R.id.iv_spread_tag:
        	switchTagExpress();
        	break;
        	
            
        // Blacklisting sends status 3; updateFriendStatusSuccess then deletes the conversation and
        // closes this screen.
        case R.id.btn_blacklist:
            if (isLogin()) {
                mFilterPopup.dismiss();
                updateFriendStatus(mContext, Constants.CACHES.USER.getId(), mUser.getId(), 3);
            }
          break;
        // A note name is saved only when non-empty; on empty input the dialog stays open and a
        // toast asks for a name.
        case R.id.btn_sure://确认备注名
            String name = mNoteDialog.getNoteName();
            if (name != null && !name.isEmpty()) {
                updateNoteName(mContext, name, mUser.getId());
                mNoteDialog.dismiss();
            } else {
                showText(R.string.toast_input_note_name);
            }
            break;
            
        // Same follow/unfollow choice as the follow icon, but it falls through to break instead of
        // returning.
        case R.id.btn_attention:
        	if (isLogin()) {
                if (mStatus == 2||mStatus==1) {
                    updateFriendStatus(mContext, Constants.CACHES.USER.getId(), mUser.getId(), 4);
                } else {
                    attention(mContext, mUser.getId());
                }
            }
            break;
        case R.id.btn_find:
        	intentType(UserPostActivity.class,mUser.getId());
            break;
        case R.id.btn_report:
        	if (isLogin()) {
            	mFilterPopup.dismiss();
                report(mContext, mUser.getId(), null);
            }
            break;
        case R.id.btn_chat:
            if (isLogin()) {
                intentChat(mUser.getUsername(), mUser);
            }
            break;
        // Note names can be set only while isSetNoteName is true, that is, after status 1 or 2;
        // otherwise a prompt toast is shown.
        case R.id.btn_notename://添加备注名
            if (isLogin()) {
            	if(!isSetNoteName)
            	{
            		showText(R.string.toast_add_note_name_prompt);
            	}else
            	{
            		mFilterPopup.dismiss();
            		mNoteDialog.show();
            	}
                
            }
            break;
        // Scrolls the picture row by one focus step to the left or right.
        case R.id.ib_last:
            mHSPicture.arrowScroll(View.FOCUS_LEFT);
            break;
        case R.id.ib_next:
            mHSPicture.arrowScroll(View.FOCUS_RIGHT);
            break;
        default:
            break;
        }
    }

    /**
     * After a successful report, a toast is shown and the profile closes.
     */
    @Override
    protected void reportSuccess(Context context, Object userId, Object invitationId) {
        super.reportSuccess(context, userId, invitationId);
        showText(R.string.toast_report_success);
        finish();
    }

    /**
     * Applies the confirmed status to the UI. Unfollowing (4) deletes the chat conversation and
     * invite messages with this user. Blacklisting (3) deletes them as well and closes the screen.
     */
    @Override
    protected void updateFriendStatusSuccess(Context context, int userId, int friendId, int status) {
        super.updateFriendStatusSuccess(context, userId, friendId, status);
        updateStatus(status);
        if (status == 4) {//取消关注 同时删除会话
            deleteMessage(mUser.getUsername());
        }else if(status==3){
        	deleteMessage(mUser.getUsername());
        	finish();
        }
    }

    /**
     * Deletes the SDK conversation and then the local invite messages for the username. A null or
     * empty name does nothing. Any exception is only printed, so a failure in the second step
     * leaves the first one done.
     */
    private void deleteMessage(String tobeDeleteCons) {
        try {
            if (tobeDeleteCons != null && !tobeDeleteCons.isEmpty()) {
                EMChatManager.getInstance().deleteConversation(tobeDeleteCons, false);
                InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(mContext);
                inviteMessgeDao.deleteMessage(tobeDeleteCons);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加关注的运动条目
     * 
     * @param parent
     * @param sports
     * @param width
     */
    private void addAttentionSportDatas(LinearLayout parent, String[] sports, int width) {
        // Builds ceil(length / 4) horizontal rows; for example, 10 sports give 10 / 4 + 1 = 3
        // rows. Icons are squares of (width - 5 * mInterval) / 4, so width 1000 and interval 20
        // give 225 px. When position reaches length, the method returns, which ends both loops in
        // the last row.
        if (parent != null) {
            parent.removeAllViews();
            int length = sports.length;
            int colNum = COL_NUM_SPORT;
            for (int i = 0, size = length / colNum + (length % colNum > 0 ? 1 : 0); i < size; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout layout = new LinearLayout(mContext);
                // The first row gets no top margin, and each later row is pushed down by
                // mInterval.
                if (i == 0) {
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    lp.setMargins(0, mInterval, 0, 0);
                }
                layout.setLayoutParams(lp);
                parent.addView(layout);
                int col = (width - mInterval * (colNum + 1)) / colNum;
                LinearLayout.LayoutParams params;
                for (int j = 0; j < colNum; j++) {
                    final int position = i * colNum + j;
                    if (position >= length) {
                        return;
                    }
                    params = new LinearLayout.LayoutParams(col, col);
                    if (j == 0) {
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        params.setMargins(mInterval, 0, 0, 0);
                    }
                    ImageView ivSport = new ImageView(mContext);
                    ivSport.setScaleType(ImageView.ScaleType.FIT_XY);
                    // A key missing from SPORT_MAP adds no icon, so a row can hold fewer than
                    // four. The measuring listener is attached only when the last key is found.
                    Sport sport = Constants.CACHES.SPORT_MAP.get(sports[position]);
                    if (sport != null) {
                        Picasso.with(mContext).load(sport.getSelectedImage()).into(ivSport);
                        layout.addView(ivSport, params);
                        // The listener on the last icon records the icon height, used as the
                        // collapsed height, and the container height, used as the expanded height.
                        // With more than six sports, the expand icon is shown, and setting
                        // sportExpress to true before switchSportExpress makes that call collapse
                        // the grid to one row. hasMesureSport keeps this capture to the first
                        // pre-draw.
                        if (position == length - 1) {
                            final ImageView tempSport = ivSport;
                            final int tempSize = length;
                            ViewTreeObserver observer = ivSport.getViewTreeObserver();
                            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                public boolean onPreDraw() {
                                	if(!hasMesureSport)
                                	{
                                		mTempAttentionSportItemHeight = tempSport.getMeasuredHeight();
                                    	mTempAttentionSportHeight = mLLAttentionSport.getMeasuredHeight();
                                    	Log.i("FriendDynamic",mTempAttentionSportItemHeight +"|"+mTempAttentionSportHeight);
                                    	if(tempSize>6)//运动多于6个，显示展开图标
                                    	{
                                    		mExpressSport.setVisibility(View.VISIBLE);
                                    		mExpressSport.setClickable(true);
                                    		sportExpress = true;
                                    		switchSportExpress();
                                    	}
                                    	else{
                                    		mExpressSport.setVisibility(View.INVISIBLE);
                                    		mExpressSport.setClickable(false);
                                    		sportExpress = false;
                                    	}
                                    	hasMesureSport = true;
                                	}
                                    return true;
                                }
                            });
                        }
                    }
                }

            }

        }
    }

    /**
     * Sends an Edit request with the logged-in user's id, so Constants.CACHES.USER must be set. On
     * success, the returned Friend is stored on mUser, the user is cached in FRIEND_MAP under its
     * username, and the cache is saved. A failure only hides the loader.
     */
    private void updateNoteName(final Context context, final String noteName, final int friendId) {
        showLoad(context);
        API<Friend> api = new API<Friend>(context) {
            @Override
            public void success(Friend result) {
                loadDismiss();
                mUser.setFriend(result);
                Constants.CACHES.FRIEND_MAP.put(mUser.getUsername(), mUser);
                saveFriendsCaches();
            }

            @Override
            public void failure(HttpException error, String msg) {
                loadDismiss();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Edit");
        params.put("o", "Friend");
        params.put("userId", Constants.CACHES.USER.getId());
        params.put("friendId", friendId);
        params.put("noteName", noteName);
        api.request("api", params, Friend.class);
    }

    /**
     * Sends a Save request to follow the user. On success, status 1 is applied locally, because
     * the server returns only a message and not a status; a failure only hides the loader.
     */
    private void attention(final Context context, int friendId) {
        showLoad(context);
        API<String> api = new API<String>(context) {
            @Override
            public void success(String message) {
                loadDismiss();
                updateStatus(1);
                showText(R.string.toast_attention_success);
            }

            @Override
            public void failure(HttpException error, String msg) {
                loadDismiss();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Save");
        params.put("o", "Friend");
        params.put("userId", Constants.CACHES.USER.getId());
        params.put("friendId", friendId);
        api.request("api", params, String.class);
    }
    /**
     * Builds a text message for mToChatUsername and adds it to mConversation before sending, so
     * the conversation must have been fetched in initDatas. Empty or null content sends nothing,
     * and send errors are only printed.
     */
    private void sendText(String content) {
        if (content != null && !content.isEmpty()) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // 设置消息body
            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            // 设置接收人
            message.setReceipt(mToChatUsername);
            // 把消息加入到此会话对象中
            mConversation.addMessage(message);
            // 发送消息
            try {
				EMChatManager.getInstance().sendMessage(message);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Blacklists the user in the chat SDK first. The server status 3 update is sent only if that
     * call does not throw; if it throws, a failure toast is shown instead.
     */
    @SuppressLint("ShowToast")
	private void addUserToBlacklist(final User user) {
    	final String failure = getResources().getString(R.string.Move_into_blacklist_failure);
        
        try {
			// 调用sdk加入黑名单方法
			EMContactManager.getInstance().addUserToBlackList(user.getUsername(),false);
			updateFriendStatus(mContext, Constants.CACHES.USER.getId(), mUser.getId(), 3);
		} catch (EaseMobException e) {
			e.printStackTrace();
			showText(failure);
		}
    }

    /**
     * Requests UserTotalCount with the key user_id, unlike the userId key used by the other
     * requests, and fills the six counters on success. On failure, the counters keep their layout
     * text.
     */
    private void getUserDataCount(Context context) {
        API<UserDataCount> api = new API<UserDataCount>(context) {
            @Override
            public void success(UserDataCount result) {
                // 初始化用户统计数据 活动数等
                mTvFansNum.setText(String.valueOf(result.getFanscount()));
                mTvAttentionNum.setText(String.valueOf(result.getFollowcount()));
                mTvFindNum.setText(String.valueOf(result.getInvitationcount()));
                mTvReleaseCount.setText(getString(R.string.lable_frd_releasecount, String.valueOf(result.getActivepubcount())));
                mTvJoinCount.setText(getString(R.string.lable_frd_joincount, String.valueOf(result.getActivejoincount())));
                mTvClubCount.setText(getString(R.string.lable_frd_clubcount, String.valueOf(result.getClubcount())));
            }
            @Override
            public void failure(HttpException error, String msg) {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "UserTotalCount");
        params.put("user_id", mUser.getId());
        api.request("api", params, new TypeToken<UserDataCount>(){}.getType());
    }
    
    /**
     * On success, the tag counts are summed into tagTotalCount, the container and divider are
     * hidden for an empty list and shown otherwise, and the tags are sorted by word count. The
     * sorted list then replaces the adapter data, which is refreshed, and the total is updated.
     */
    private void getUserTag(Context context) {
        API<List<UserTag>> api = new API<List<UserTag>>(context) {
			@Override
            public void success(List<UserTag> s) {
             UserTag[] tempTags = new UserTag[s.size()];
           
             tagTotalCount=0;//在获取数据时，先进行归0 处理(从网络返回数据，而不是从adapter集合中得到数据),这样就不会导致tagTotalCount一直增加了，防止多次请求时，总两叠加了
             for(int i=0;i<tempTags.length;i++)
             {
          	   tagTotalCount+=s.get(i).getCount();
          	   tempTags[i]=s.get(i);
             }      
            //隐藏标签容器
            if(tempTags.length == 0)
            {
            	mTagFlowLayout.setVisibility(View.GONE);//隐藏标签容器
            	mVTagLine.setVisibility(View.GONE);//隐藏分割线
            }else
            {
            	mTagFlowLayout.setVisibility(View.VISIBLE);//显示标签容器
            	mVTagLine.setVisibility(View.VISIBLE);//显示分割线
            }
            
            // bubbleSortTag sorts tempTags in place and returns a new list in the sorted order,
            // which becomes mUserTags.
            mUserTags = bubbleSortTag(tempTags);//数组冒泡排序，并转换为list
            mTagAdapter.setDatas(mUserTags);//重新设置适配器
	        mTagAdapter.notifyDataChanged();//刷新数据
	        mTvTagTotalCount.setText("("+tagTotalCount+")");//更新标签总个数
          }
           
          @Override
          public void failure(HttpException error, String msg) {
          }
        };
	          Map<String, Object> params = new HashMap<String, Object>();
	          params.put("command", "UserTagList");
	          params.put("userId", mUser.getId());
	          api.request("api", params, new TypeToken<List<UserTag>>(){}.getType());
    }
    
    /**
     * Inflates one item_tag view per tag with a count badge. The view for the last position
     * measures the tag block to decide whether it should collapse.
     */
    private class FriendTagAdapter extends TagAdapter<UserTag> {
         final LayoutInflater mInflater = LayoutInflater.from(mContext); // 获取布局加载器
         
          public FriendTagAdapter(List<UserTag> datas) {
                 super(datas);
          }

          @Override
          public View getView(FlowLayout parent, int position, UserTag userTag) {
         	 Drawable temDrawable = null ;
             View mView = mInflater.inflate(R.layout.item_tag, mTagFlowLayout, false);
             TextView tag = (TextView) mView.findViewById(R.id.tv_tag);
             TextView tagCount = (TextView) mView.findViewById(R.id.tv_tagcount);//tag显示个数
             tag.setText(userTag.getTagName());
             int tempCount = userTag.getCount();
             String count = String.valueOf(tempCount);
             // The badge is shown only for counts above 1; for 0 or 1 it stays as the layout sets
             // it. Its color cycles through six drawables by position % 6, so positions 0 and 6
             // are red and 1 and 7 are blue. Counts above 99 widen it to 1.5 times its height, for
             // example from 40 to 60 px.
             if(tempCount>1)
             {
            	 tagCount.setVisibility(View.VISIBLE);
            	 tagCount.setText(count);//标签个数进行显示
            	 if(position%6==0 ) temDrawable = mContext.getResources().getDrawable(R.drawable.tag_circle_red);
            	 else if(position%6==1 )temDrawable = mContext.getResources().getDrawable(R.drawable.tag_circle_blue);
            	 else if (position%6==2 )temDrawable = mContext.getResources().getDrawable(R.drawable.tag_circle_orange);
            	 else if (position%6==3 )temDrawable = mContext.getResources().getDrawable(R.drawable.tag_circle_darkblue);
            	 else if (position%6==4 )temDrawable = mContext.getResources().getDrawable(R.drawable.tag_circle_yellow);
            	 else if (position%6==5 )temDrawable = mContext.getResources().getDrawable(R.drawable.tag_circle_purpred);
            	 tagCount.setBackgroundDrawable(temDrawable);
            	 ViewGroup.LayoutParams mParams =tagCount.getLayoutParams();
            	 int height = mParams.height;
            	 if(tempCount>99)mParams.width = height*3/2;
            	 tagCount.setLayoutParams(mParams);
             }
             // When the last tag is drawn, the item height is taken as the first child's height
             // plus sidebar_text_size, and the whole block's height is measured. More than two
             // rows' worth shows the expand icon and collapses the block. For example, 60 + 12 =
             // 72 and a 250 px block collapses to 144. hasMesureTag keeps this to one capture per
             // load.
             if(position==getCount()-1){
            	 ViewTreeObserver viewTreeObserver = mView.getViewTreeObserver();
                 viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                     public boolean onPreDraw() {
                     	mTagFlowLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                     	if(!hasMesureTag)
                     	{
                     		int padding = getResources().getDimensionPixelSize(R.dimen.sidebar_text_size);//分割高度
                         	mTempTagItemHeight = mTagFlowLayout.getChildAt(0).getMeasuredHeight();//标签单项实际高度
                         	mTempTagItemHeight = mTempTagItemHeight +padding;
                         	
                         	mTempTagContentHeight = mTagFlowLayout.getMeasuredHeight();//标签总高度
                         	
							if(mTempTagContentHeight>mTempTagItemHeight*2)//多于2排，显示展开图标
							{
								mExpressTag.setVisibility(View.VISIBLE);
								mExpressTag.setClickable(true);
								tagExpress = true;
								switchTagExpress();
							}else{
								mExpressTag.setVisibility(View.INVISIBLE);
								mExpressTag.setClickable(false);
								tagExpress = false;
							}
	                    	hasMesureTag = true;
	                    }
                        return true;
                    }});
             }
             
             return mView;
          }
          
    }
    /**
     * After tags are added, hasMesureTag is reset and the height goes back to wrap_content before
     * the refetch. Without this, the next measurement would read the old collapsed height as the
     * full content height.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
             case Constants.REQUEST_CODE.REQUEST_ADD_USERTAG://添加标签
            	 hasMesureTag = false ;
            	 ViewGroup.LayoutParams tfLayout = mTagFlowLayout.getLayoutParams();
            	 tfLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            	 mTagFlowLayout.setLayoutParams(tfLayout);
            	 getUserTag(mContext);//更新个人标签
            	 break;
                 default:
                        break;
          }
    }
    }
    /**
     *   设置标签[显示一定行数的标签容器，超出折叠、可点击展开]
     */ 
    private void switchTagExpress()
    {
		// When tagExpress is true, the block collapses to two item heights and shows the down
		// arrow; otherwise it expands to the measured content height and shows the up arrow. Both
		// heights are 0 until the last-tag listener has run.
		ViewGroup.LayoutParams tfLayout = mTagFlowLayout.getLayoutParams();//获取flowlayout的布局参数
		if(tagExpress)//折叠
		{
			tempDrawable = getResources().getDrawable(R.drawable.iv_spread_down);
			tfLayout.height = mTempTagItemHeight*2;
			tagExpress = false; 
		}else//展开
		{
			tempDrawable = getResources().getDrawable(R.drawable.iv_spread_up);
			tfLayout.height = mTempTagContentHeight;
			tagExpress = true;
		}
		mExpressTag.setImageDrawable(tempDrawable);
		mTagFlowLayout.setLayoutParams(tfLayout);//设置回flowlayout
    }
    /**
     * When sportExpress is true, the grid collapses to one icon height, which shows the first row,
     * and shows the down arrow; otherwise it expands to the measured container height and shows
     * the up arrow.
     */
    private void switchSportExpress()
    {
		ViewGroup.LayoutParams tfLayout = mLLAttentionSport.getLayoutParams();//获取运动容器的布局参数
		if(sportExpress)//折叠
		{
			tempDrawable = getResources().getDrawable(R.drawable.iv_spread_down);
			tfLayout.height = mTempAttentionSportItemHeight;
			sportExpress = false; 
		}else//展开
		{
			tempDrawable = getResources().getDrawable(R.drawable.iv_spread_up);
			tfLayout.height = mTempAttentionSportHeight;
			sportExpress = true;
		}
		mExpressSport.setImageDrawable(tempDrawable);
		mLLAttentionSport.setLayoutParams(tfLayout);//设置回运动容器
    }
    
    /**
	 * 标签排序函数（按标签字数由少到多）
	 * 
	 * @param source
	 * @return
	 */
	private List<UserTag> bubbleSortTag(UserTag[] source) {
		// Bubble sort in ascending order of Utils.getWordCountRegex(tagName). Tags swap only when
		// strictly shorter, so equal lengths keep their server order. A pass with no swaps ends
		// the sort. For example, lengths [3,1,2] become [1,2,3] in one pass, and the second pass
		// stops. Empty and one-element arrays skip the loops.
		UserTag temp = new UserTag();
		List<UserTag> tempUserTags = new ArrayList<UserTag>();
		for (int i = source.length - 1; i > 0; i--) { // 比较多少轮
			boolean isSort = false;
			for (int j = 0; j < i; j++) {// 每轮中的比较算法
				if(Utils.getWordCountRegex(source[j+1].getTagName())<Utils.getWordCountRegex(source[j].getTagName()))
				{
					temp = source[j];
					source[j] = source[j + 1];
					source[j + 1] = temp;
					isSort = true;
				}
			}
			if (!isSort)
				break;
		}
		for(int i =0;i<source.length;i++)
		{
			tempUserTags.add(source[i]);
		}
		return tempUserTags;
	}
   
}
