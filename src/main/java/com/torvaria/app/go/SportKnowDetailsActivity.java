/*
 * Shows one sport-knowledge post: a header with the author, counters, one picture and an embedded
 * web page (which can play video), above a paged list of comments with a bottom bar for writing
 * comments. The post arrives as JSON in the launching intent and is decoded into mInvitation,
 * which the click handlers and success callbacks all read and update. Comment paging is driven by
 * mPage through onRefresh and onGetMore, and getCommentSuccess merges each page into the adapter
 * and into the mcomments mirror that item clicks index into. The bottom area toggles between
 * mNavBar and mChatBar, and isComment, commentId and mreturnname decide whether a send posts a new
 * comment or a reply. Every exit goes through finish, which hands the edited post back to the
 * caller as the activity result.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.InvitationAdapter;
import com.torvaria.app.go.adapter.SportPictureCommentAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.easemob.go.activity.BaiduMapActivity;
import com.torvaria.app.go.easemob.go.adapter.ExpressionAdapter;
import com.torvaria.app.go.easemob.go.adapter.ExpressionPagerAdapter;
import com.torvaria.app.go.easemob.go.utils.SmileUtils;
import com.torvaria.app.go.easemob.go.widget.ExpandGridView;
import com.torvaria.app.go.easemob.go.widget.PasteEditText;
import com.torvaria.app.go.entitys.Banner;
import com.torvaria.app.go.entitys.Comment;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.MyDelCommentPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.app.base.views.RTPullListView.OnGetMoreListener;
import net.quanotec.app.base.views.RTPullListView.OnRefreshListener;
import net.quanotec.utils.exception.HttpException;

/**
 * 
 * 运动知识
 * 
 */
public class SportKnowDetailsActivity extends BaseActivity implements OnClickListener, TextWatcher,
		OnRefreshListener, OnGetMoreListener {

	/**
	 * Folder appended to the SD card root when the save action downloads the post's full-size
	 * images.
	 */
	public static final String PICTURE_SAVE_PATH = "/UqigoDownloads/";

	/**
	 * Caps the avatar row built in getpriseUser: with SIZE or more users only SIZE - 1 avatars are
	 * added.
	 */
	public static final int SIZE = 7;

	/**
	 * Height-to-width ratio for the picture pager; with a 1080 px screen width the pager becomes
	 * 1080 x 660.
	 */
	public static final double RATE_PICTURE = 0.6111111111111112;

 
	private View mNavBar, mChatBar;

	private ImageButton mIbLast, mIbNext;

	private ImageView mIvAvatar;

	private LinearLayout mLLPrice;

	private RTPullListView mLvComment;

	// header view
	private View mHeadView;

 

	/**
	 * Header counters (look, praise, comment) plus the bottom-bar counters; the comment count is
	 * mirrored into three views that every comment callback updates together.
	 */
	private TextView mTvName, mTvLevel, mTvDistance, mTvTime, mTvAddress, mTvLook,
			mTvPraise, mTvComment,tvCommentcount, mTvContent, mTvPrompt, mTvAssist, mTvCollect, mTvCommentMycount;

	private View mContainerMore, mUserInfo, mPromptView, mRlPraise, mRlCollect;

	private ViewPager mExpressionViewpager, mVpPicture;

	private LinearLayout mEmojiIconContainer;

	private Button mBtnSend;

	private ImageView mIvEmoticonsNormal, mIvEmoticonsChecked;

	private PasteEditText mEtContent;

	private InvitationAdapter mVPAdapter;

	private DisplayImageOptions mOptionsLook;

	/**
	 * Left margin between avatars in the avatar row, also used in the avatar-size formula.
	 */
	private int mInterval;
 
	/**
	 * Post being shown; decoded from the intent in initDatas, changed by collect and comment
	 * callbacks, and returned to the caller in finish.
	 */
	private Invitation mInvitation;

	/**
	 * Pictures from getMidImages shown in the pager; the parsing loop keeps at most one entry.
	 */
	private List<Banner> banners;

	/**
	 * Full-size pictures from getImages; passed to the pager adapter and downloaded by the save
	 * action.
	 */
	private List<Banner> mBanners;

	private SportPictureCommentAdapter mAdapter;

	private Drawable mDrawMap;


	/**
	 * Current comment page; 1 means the next result replaces the list, higher values append to it.
	 */
	private int mPage;

	/**
	 * Emoticon names ee_1 to ee_35 split across the two emoticon grid pages.
	 */
	private List<String> mReslist;
	/**
	 * mHeight is the side of each square avatar, computed on first draw in getpriseUser and reused
	 * by getCountView.
	 */
	private int mCommentBackground, mPadding, mHeight;
	/**
	 * Comments in the order shown, used to map a clicked row back to its comment; cleared on
	 * refresh and filled again by each page.
	 */
	private List<Comment> mcomments = new ArrayList<Comment>();
	/**
	 * 0 sends the text as a new comment, 1 sends it as a reply to commentId.
	 */
	private int isComment = 0;
	/**
	 * True while the post is not collected; collectSuccess flips it so the next success takes the
	 * other branch.
	 */
	private boolean isCollect = true;
	private Boolean islandport = true;

	/**
	 * 回复评论的id
	 */
	private int commentId;
	/**
	 * 回复提示，如：回复  昵称: 
	 */
	private String mreturn;
	/**
	 * 回复人的名字
	 */
	private String mreturnname;

	/**
	 * Popup offered when the user taps their own comment; its buttons route back to onClick.
	 */
	private MyDelCommentPop mDelCommentPop;
	/** 需要删除的评论ID */
	private int myposition;

	/**
	 * Only sets the layout; the findViewById calls in initViews need this layout in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_picture);
	}

	/**
	 * Looks up every view; the header and prompt views are inflated here but only attached to the
	 * list in initDatas and noneDatasPrompt.
	 */
	@Override
	protected void initViews() {
		// header view
		mHeadView = View.inflate(mContext, R.layout.view_sport_know_head, null);
		videowebview = (WebView) mHeadView.findViewById(R.id.video_webview);
		mUserInfo = mHeadView.findViewById(R.id.user_info);
		mIvAvatar = (ImageView) mHeadView.findViewById(R.id.iv_avatar);
		mTvName = (TextView) mHeadView.findViewById(R.id.tv_name);
		mTvLevel = (TextView) mHeadView.findViewById(R.id.tv_level);
		mTvDistance = (TextView) mHeadView.findViewById(R.id.tv_distance);
		mTvTime = (TextView) mHeadView.findViewById(R.id.tv_time);
		mTvAddress = (TextView) mHeadView.findViewById(R.id.tv_content);
		mLLPrice = (LinearLayout) mHeadView.findViewById(R.id.ll_user_container);
		mDrawMap = ViewDrawable.getDrawable(mContext, R.drawable.draw_new_sport_detail_address);
		mVpPicture = (ViewPager) mHeadView.findViewById(R.id.vp_sport_picture); 
		mVPAdapter = new InvitationAdapter(getSupportFragmentManager()); 
		mTvLook = (TextView) mHeadView.findViewById(R.id.tv_look); 
		mTvPraise = (TextView) mHeadView.findViewById(R.id.tv_praise);
		mTvComment = (TextView) mHeadView.findViewById(R.id.tv_comment);
		mTvContent = (TextView) mHeadView.findViewById(R.id.tv_text);
		mIbLast = (ImageButton) mHeadView.findViewById(R.id.ib_last);
		mIbNext = (ImageButton) mHeadView.findViewById(R.id.ib_next);
		tvCommentcount=(TextView) mHeadView.findViewById(R.id.tv_commentcount);

		// Separate "no comments" header that noneDatasPrompt adds or removes.
		mPromptView = View.inflate(mContext, R.layout.view_prompt, null);
		mTvPrompt = (TextView) mPromptView.findViewById(R.id.tv_prompt);

		mTvAssist = (TextView) findViewById(R.id.tv_assist);
		mRlPraise = findViewById(R.id.btn_praise);
		mTvCollect = (TextView) findViewById(R.id.tv_collect);
		mTvCommentMycount = (TextView) findViewById(R.id.tv_comment_mycount);
		mRlCollect = findViewById(R.id.btn_collect);
		mNavBar = findViewById(R.id.nav_bar);
		mChatBar = findViewById(R.id.bar_bottom);

		findViewById(R.id.btn_more).setVisibility(View.GONE);
		findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
		mIvEmoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		mIvEmoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEtContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		mEmojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		mExpressionViewpager = (ViewPager) findViewById(R.id.vPager);
		mContainerMore = findViewById(R.id.more);

		mLvComment = (RTPullListView) findViewById(R.id.lv_comment);
		mAdapter = new SportPictureCommentAdapter(mContext);

		Resources res = getResources();
		mCommentBackground = res.getColor(R.color.background_sport_picture_comment);
		mPadding = res.getDimensionPixelSize(R.dimen.padding_edit);
		int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);

		// Rounded author avatar, with the default image shown while loading, for an empty URI and
		// on failure.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar_rect)
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(radius)).build();

		mInterval = res.getDimensionPixelOffset(R.dimen.line_spacing_extra_favour);
		Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.img_share);
		mTvAssist.setCompoundDrawables(draw, null, null, null);
	}
	
	

	/**
	 * Fills the page from the intent's JSON, sets up the emoticon pages and web view, and starts
	 * the first comment load; finishes at once if the JSON cannot be decoded.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initDatas() {

		setTitle("运动知识详情"); 
		getIbRight().setVisibility(View.GONE); // 隐藏右上角
		getBtnRight().setText("");
		mUserInfo.setBackgroundColor(getResources().getColor(R.color.background_sport_fragment));

		mDelCommentPop = new MyDelCommentPop(mContext);
		mTvPrompt.setText(R.string.lable_none_comment);
		mLvComment.setPageSize(12);
		// Header is added before setAdapter and marked non-selectable, so taps on it do not reach
		// the comment click handling.
		mLvComment.addHeaderView(mHeadView, null, false);
		mLvComment.setAdapter(mAdapter);

		// 35 names feed two grid pages: 20 plus a delete key on the first, the remaining 15 plus a
		// delete key on the second.
		mReslist = getExpressionRes(35);//表情
		List<View> views = new ArrayList<View>();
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

		// 设置数据
		mInvitation = JsonDecoder.jsonToObject(getIntentData(), Invitation.class);
		if (mInvitation == null) {
			finish();
		} else {
			
			mTvLevel.setVisibility(View.GONE);
			mTvDistance.setVisibility(View.GONE);
			mTvTime.setVisibility(View.VISIBLE);

			mTvAddress.setCompoundDrawables(mDrawMap, null, null, null);
			mTvAddress.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.head_view_margin));
			mTvAddress.setText(Utils.getMarsByContent(mContext, mInvitation.getAddress()));
			mTvCollect.setText(mInvitation.getShare() + "");
			mTvCommentMycount.setText(mInvitation.getComment() + "");
			mTvAssist.setText("分享");
			// Collect state is only shown for a signed-in user; isCollect true means not yet
			// collected, which decides the branch collectSuccess takes.
			if(Constants.CACHES.USER != null) {
				Log.i("test", mInvitation.getIsCollection() + "是否收藏");
				if (mInvitation.getIsCollection() == 0) {
					isCollect = true;
					Drawable drawCollect = ViewDrawable
							.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_collect);
					mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
				} else {
					isCollect = false;
					Drawable drawCollect = ViewDrawable.getDrawable(mContext,
							R.drawable.btn_new_nav_sport_detail_collect_sel);
					mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
				}
			}
			mTvName.setCompoundDrawables(null, null, null, null);
			mTvName.setText(Utils.getUnkownByContent(mContext, mInvitation.getNickname())); 
			mImageLoader.displayImage(mInvitation.getMidAvatar(), mIvAvatar, mOptions);
			mTvTime.setText(Utils.getTimestampString(mInvitation.getCreateTime()));
			mTvContent.setText(Utils.getUnkownByContent(mContext, mInvitation.getTitle())); 
			mTvLook.setText(String.valueOf(mInvitation.getLook()));
			mTvPraise.setText(String.valueOf(mInvitation.getAssist()));
			mTvComment.setText(String.valueOf(mInvitation.getComment())); 
			tvCommentcount.setText(mInvitation.getComment()+"评论");

			// The pager gets the full screen width and a height of width times RATE_PICTURE.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					mScreenWidth, (int) (mScreenWidth * RATE_PICTURE));
			mVpPicture.setLayoutParams(params);

			
			
			String imageMid = mInvitation.getMidImages();
			if (imageMid == null || imageMid.isEmpty()) {
				mIbLast.setVisibility(View.GONE);
				mIbNext.setVisibility(View.GONE);
			} else {
				// Each comma-separated entry is split on "-" and its first part kept as the image
				// path; for "a.jpg-1,b.jpg-2" only a.jpg is added, since the loop breaks after the
				// first usable entry.
				String[] images = imageMid.split(",");
				banners = new ArrayList<Banner>();
				for (int i = 0; i < images.length; i++) {
					String[] imageInfos = images[i].split("-");
					if (imageInfos.length == 0 || imageInfos[0] == null
							|| imageInfos[0].isEmpty()) {
						continue;
					}

					Banner banner = new Banner();
					banner.setImage(imageInfos[0]);
					banners.add(banner);
					break;
				}
				mVPAdapter.setDatas(banners);
				mVpPicture.setAdapter(mVPAdapter);
				// With a single picture the previous/next arrows are hidden.
				if (banners.size() == 1) {
					mIbLast.setVisibility(View.GONE);
					mIbNext.setVisibility(View.GONE);
				}else {
					mIbLast.setVisibility(View.VISIBLE);
					mIbNext.setVisibility(View.VISIBLE);
				}
			}

			// Unlike the mid-size list, every usable entry is kept here; "a.jpg-1,b.jpg-2" yields
			// a.jpg and b.jpg.
			String imageBig = mInvitation.getImages();
			
			if (imageBig != null && !imageBig.isEmpty()) {
				String[] images = imageBig.split(",");
				mBanners = new ArrayList<Banner>();
				for (int i = 0; i < images.length; i++) {
					String[] imageInfos = images[i].split("-");
					if (imageInfos.length == 0 || imageInfos[0] == null
							|| imageInfos[0].isEmpty()) {
						continue;
					}

					Banner banner = new Banner();
					banner.setImage(imageInfos[0]);
					mBanners.add(banner);
				}
				mVPAdapter.setBigImage(mBanners);
			}

			// Shows the "no comments" header until the first page arrives.
			noneDatasPrompt(0);
 
			// Per-user, per-post preference flags such as "<userId>INVITATION<postId>" disable
			// buttons the user already used; the collect flag goes into a local variable that only
			// drives the enabled state, not the isCollect field.
			if(Constants.CACHES.USER!=null){
				String key = Constants.CACHES.USER.getId() + "INVITATION" + mInvitation.getId();
				boolean isPraise = mPreferences.getBoolean(key, false);
				
				mTvAssist.setEnabled(!isPraise);
				mRlPraise.setEnabled(!isPraise);
				
				String keyCollect = Constants.CACHES.USER.getId() + "COLLECT" + mInvitation.getId();
				boolean isCollect = mPreferences.getBoolean(keyCollect, false);
				
				mTvCollect.setEnabled(!isCollect);
				mRlCollect.setEnabled(!isCollect);
			}
 	
			// The page is requested before the settings and clients below are applied.
			videowebview.loadUrl(mInvitation.getUrl());
			Log.i("test", mInvitation.getUrl());


			// 加载网页
			WebSettings ws = videowebview.getSettings();
			ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
			ws.setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
			ws.setSavePassword(true);
			ws.setSaveFormData(true);
			ws.setJavaScriptEnabled(true);
			ws.setGeolocationEnabled(true);
			ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
			ws.setDomStorageEnabled(true);
			xwebchromeclient = new xWebChromeClient();
			videowebview.setWebChromeClient(xwebchromeclient);

			videowebview.setWebViewClient(new xWebViewClientent());

			// Starts the first comment load only when the adapter is empty; onRefresh resets mPage
			// to 1.
			if (mAdapter.getCount() == 0) {
				mLvComment.clickToRefresh();
				onRefresh();
			}
			
		}

	}
	
	/**
	 * Keeps at most one prompt header: removes it whenever any header exists (a no-op if it is not
	 * attached) and adds it back only when size is 0.
	 */
	private void noneDatasPrompt(int size) {
		int count = mLvComment.getHeaderViewsCount();
		if (count > 0) {
			mLvComment.removeHeaderView(mPromptView);
		}

		if (size == 0) {
			mLvComment.addHeaderView(mPromptView, null, false);
		}
	}
	
	/**
	 * 获取评论的列表的成功回调
	 */
	@Override
	protected void getCommentSuccess(Context context, List<Comment> comments) {
		// mPage != 1 tells the adapter to append; page 1 replaces what it shows, while mcomments
		// is cleared in onRefresh and only ever appended here.
		super.getCommentSuccess(context, comments);
		mAdapter.setDatas(comments, mPage != 1);
		mcomments.addAll(comments);
		// Passes the page size back to the pull list, which uses it against its page size of 12.
		mLvComment.sendHandle(comments.size());
		int count = mAdapter.getCount();
		/** 评论点击：删除自己的评论，或回复他人的评论 */
		mLvComment.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isLogin()) {
					Log.i("test", "comment.getReUserId()"+mcomments.get(position - 2).getReUserId()+"   "+mcomments.get(position - 2).getReUsername() );
					// Tapping one's own comment opens the delete popup and remembers that
					// comment's id in myposition; tapping anyone else's switches the bar into
					// reply mode.
					if (Constants.CACHES.USER.getId() == mcomments
							.get(position - 2).getUserId()) {
						mDelCommentPop.showAtLocation(view);
						myposition = mcomments.get(position - 2).getId();
					} else {
						commentId = mcomments.get(position - 2).getId();
						// Reply state read by the send button: isComment 1 and a non-null
						// mreturnname send a reply to commentId.
						isComment = 1;
						mreturn = "回复  "
								+ mcomments.get(position - 2).getNickname()
								+ ": ";
						mreturnname = mcomments.get(position - 2).getNickname();
						mEtContent.setHint(mreturn);
						mNavBar.setVisibility(View.GONE);
						mChatBar.setVisibility(View.VISIBLE);
						mEtContent.requestFocus();
						showKeyboard();

					}
				}
			}

		});
		// Uses the adapter's total count, so the prompt goes away once any page has shown
		// comments.
		noneDatasPrompt(count);
	}

	/**
	 * 获取评论的列表的失败回调
	 */
	@Override
	protected void getCommentFailure() {
		super.getCommentFailure();
		// A failed load is reported to the adapter and the pull list as zero items, so the prompt
		// reflects whatever the adapter still holds.
		mAdapter.setDatas(null, mPage != 1);

		mLvComment.sendHandle(0);
		int count = mAdapter.getCount();
		noneDatasPrompt(count);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initListeners() {
		mEtContent.setOnClickListener(this);
		mEtContent.addTextChangedListener(this);
		mIvEmoticonsNormal.setOnClickListener(this);
		mIvEmoticonsChecked.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		getIbRight().setOnClickListener(this);
		mLvComment.setOnRefreshListener(this);
		mLvComment.setOnGetMoreListener(this);
		getIbLeft().setOnClickListener(this);
		mTvAddress.setOnClickListener(this);
		// Any touch on the list closes the keyboard and the comment bar; returning false lets the
		// list still scroll and handle the touch.
		mLvComment.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mChatBar.setVisibility(View.GONE);
				mNavBar.setVisibility(View.VISIBLE);
				mContainerMore.setVisibility(View.GONE);
				mIvEmoticonsNormal.setVisibility(View.VISIBLE);
				mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		mDelCommentPop.setOnClickListener(this);
	
	}

	@Override
	public void onBackPressed() {
		// An open comment bar is closed first; only a second back closes the page.
		if (mChatBar.getVisibility() == View.VISIBLE) {
			initCommentBar();
		} else {
			finish();
		}
	}

	/**
	 * 详情页数据更新，列表页一同更新
	 */
	@Override
	public void finish() {
		// Every exit, including report success and the back key, returns the possibly edited post
		// as JSON under "intent_data" so the list that opened this page can refresh its row.
		Intent intent = new Intent();
		intent.putExtra("intent_data", JsonDecoder.objectToJson(mInvitation));
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Rebuilds parent with one row per comment and also appends them to mcomments; the last row
	 * alone gets mPadding as its bottom margin.
	 */
	@SuppressLint("InflateParams")
	private void addCommentDatas(LinearLayout parent, List<Comment> comments) {
		parent.removeAllViews();
		mcomments.addAll(comments);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = comments.size();
		for (int i = 0; i < size; i++ ) {
			Comment comment = comments.get(i);

			View item = inflater.inflate(R.layout.item_friend, null, false);
			item.setBackgroundColor(mCommentBackground);

			item.findViewById(R.id.tv_distance).setVisibility(View.GONE);

			TextView tvContent = (TextView) item.findViewById(R.id.tv_content);
			TextView tvUsername = (TextView) item.findViewById(R.id.tv_name);
			ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
			

			tvContent.setTextColor(getResources().getColor(R.color.text_color_describe));

			String content = Utils.getUnkownByContent(mContext, comment.getComment());
			tvContent.setText(Utils.getText(mContext, content));
			tvContent.setSingleLine(false);

			final User user = comment.getUser();
			// Name, sex icon, avatar and level are only filled when the comment carries a user;
			// otherwise the row keeps the layout defaults.
			if (user != null) {
				tvUsername.setText(Utils.getUnkownByContent(mContext, user.getNickname()));
				tvUsername.setCompoundDrawables(null, null,
						Utils.getSexDraw(mContext, user.getSex()), null);
				mImageLoader.displayImage(user.getMidAvatar(), ivAvatar, mOptions);

				TextView tvLevel = (TextView) item.findViewById(R.id.tv_level);
				tvLevel.setText(getString(R.string.lable_level, user.getLevel()));
			}

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			if (i == size - 1) {
				params.bottomMargin = mPadding;
			} else {
				params.bottomMargin = 0;
			}

			parent.addView(item, params);
			// Avatar taps load the full user and open that user's dynamic page, passing the user
			// as JSON.
			ivAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getUserById(mContext, user.getId(), new MRunnable<User>() {
						@Override
						public void run(User friend) {
							intent(FriendDynamicActivity.class,
									JsonDecoder.objectToJson(friend), 1);
						}
					});
				}
			});
		}

	}
 
	 
	/**
	 * Single dispatcher for the page's own buttons, the comment bar and the delete popup, switched
	 * on view id.
	 */
	@Override
	public void onClick(View v) {
		// Read before the switch so the previous and next cases can step from it.
		int currentItem = mVpPicture.getCurrentItem();
		switch (v.getId()) {
 
		case R.id.tv_content: 
			double latitude = mInvitation.getLatitude();
			double longitude = mInvitation.getLongitude();
			String address = mInvitation.getAddress();
			// Without an address the map is not opened and a toast is shown instead.
			if (address == null || address.isEmpty()) {
				showText(R.string.toast_location_connt_use);
				return;
			}
			Intent intent = new Intent(mContext, BaiduMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			startActivity(intent); 
			break;
		case R.id.iv_avatar:
			if (isLogin()) {
				getUserById(mContext, mInvitation.getUserId(),
						new MRunnable<User>() {
							@Override
							public void run(User user) {
								intent(FriendDynamicActivity.class,
										JsonDecoder.objectToJson(user), 1);
							}
						});
			}
			break;
		case R.id.iv_left: // 返回键
			finish();
			break;
		case R.id.iv_right: // 分享
			if (isLogin()) {
				// Falls back to the signed-in user when the post has no user; that id goes into
				// the share link together with the post id.
				User user = mInvitation.getUser();
				if (user == null) {
					user = Constants.CACHES.USER;
				}
				int userId = user.getId();
				String url = getString(R.string.share_invitation_detail_url,
						mInvitation.getId(), userId);

				String title = getString(R.string.share_text_invitation);
				String imageUrl = mInvitation.getImages();
				// Sharing only happens when the first full-size image entry is non-empty; its part
				// before "-" is the share picture.
				if (imageUrl != null && !imageUrl.isEmpty()) {
					String[] images = imageUrl.split(",");
					if (images.length > 0 && images[0] != null
							&& !images[0].isEmpty()) {
						String[] imageInfos = images[0].split("-");
						showShare(title, url, mInvitation.getTitle(),
								imageInfos[0], url, mInvitation.getTitle(), url,false);
					}
				}

			}
			break;
		case R.id.btn_cancel:
			if (isLogin()) {
				mDelCommentPop.dismiss();
			}
			break;
	
		case R.id.btn_collect: // 收藏按钮
			if (isLogin()) {
				collect(mContext, mInvitation.getId());
			}
			break;
		case R.id.btn_comment: // 评论
			if (isLogin()) {
				mNavBar.setVisibility(View.GONE);
				mChatBar.setVisibility(View.VISIBLE);
				mEtContent.requestFocus();
				showKeyboard();
				isComment = 0;
			}
			break;
		case R.id.btn_report: // 举报
			if (isLogin()) {
				report(mContext, null, mInvitation.getId());
			}
			break;
		case R.id.btn_praise: // 点赞
			// Despite the case name this opens the share sheet, using the post's own URL;
			// isFastDoubleClick drops rapid repeat taps.
			if (isLogin() && !Utils.isFastDoubleClick()) {
				// 分享
				User user = mInvitation.getUser();
				if (user == null) {
					user = Constants.CACHES.USER;
				}
				int userId = user.getId();
				String url = getString(R.string.share_invitation_detail_url,
						mInvitation.getId(), userId);

				String title = getString(R.string.share_text_invitation);
				String imageUrl = mInvitation.getImages();
				if (imageUrl != null && !imageUrl.isEmpty()) {
					String[] images = imageUrl.split(",");
					if (images.length > 0 && images[0] != null
							&& !images[0].isEmpty()) {
						String[] imageInfos = images[0].split("-");
						showShare(title, mInvitation.getUrl(), mInvitation.getTitle(),
								imageInfos[0], mInvitation.getUrl(), mInvitation.getTitle(), mInvitation.getUrl(),false);
					}
				}
			}
			break;
		case R.id.btn_save: // 保存原图
			
			// Saving needs external storage; without it a toast is shown and nothing is
			// downloaded.
			if (!net.quanotec.app.base.common.Constants.isExistSD()) {
				showText(R.string.lable_no_sdcard);
				return;
			}
			
			for (Banner banner : mBanners) {
				String path = banner.getImage();
				// The file name keeps the leading slash: for a path ending in "a/b/c.jpg" the name
				// is "/c.jpg".
				int indexOf = path.lastIndexOf("/");
				API.downLoadPicture(mContext, 
						path, net.quanotec.app.base.common.Constants.getSDPath() + PICTURE_SAVE_PATH,
						path.substring(indexOf, path.length()));
				
				
			}
			break;
		// 这里开始编辑栏目
		case R.id.et_sendmessage:
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mEmojiIconContainer.setVisibility(View.GONE);
			mContainerMore.setVisibility(View.GONE);
			break;
		case R.id.iv_emoticons_normal: // 显示表情框
			mContainerMore.setVisibility(View.VISIBLE);
			mIvEmoticonsNormal.setVisibility(View.INVISIBLE);
			mIvEmoticonsChecked.setVisibility(View.VISIBLE);
			mEmojiIconContainer.setVisibility(View.VISIBLE); 
			hideKeyboard();
			break;
		case R.id.iv_emoticons_checked: // 隐藏表情框
			mContainerMore.setVisibility(View.GONE);
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mEmojiIconContainer.setVisibility(View.GONE);

			break;
		case R.id.btn_send: // 发送
			String content = getText(mEtContent);
			hideKeyboard();
			// Reply mode is set only by tapping another user's comment; otherwise a new comment of
			// type 2 is posted for the post.
			if (isComment == 1 && mreturnname != null) {
				ReplyComment(
						mContext,
						commentId,
						Constants.CACHES.USER.getId(),
						content
						);
			} else {
				comment(
						mContext,
						Constants.CACHES.USER.getId(),
						mInvitation.getId(),
						2, content
						);
			}
			// Clears the "reply to" hint; the text itself is cleared by the success callbacks.
			mEtContent.setHint("");

			break;

		case R.id.btn_look_deteail:// 删除评论
			if (isLogin()) {
				mDelCommentPop.dismiss();
				// Deletes the comment whose id was stored in myposition when the popup was opened.
				DeleteComment(
						mContext, myposition, mInvitation.getId(), 2
						);
			}
			break;

		case R.id.ib_last:
			// Arrows step the pager one page at a time and do nothing at either end.
			if (currentItem <= 0) {
				return;
			}
			mVpPicture.setCurrentItem(--currentItem, true);
			break;
		case R.id.ib_next:
			if (currentItem >= mVPAdapter.getCount() - 1) {
				return;
			}
			mVpPicture.setCurrentItem(++currentItem, true);
			break;

		default:
			break;
		}
	}

	private EMConversation mConversation;

	/**
	 * 发送文本消息
	 * 
	 * @param username
	 */
	private void sendText(String content, String username) {
		if (content == null || content.isEmpty()) {
			return;
		}
		// mConversation is only fetched when a user is signed in, yet it is used unconditionally
		// two lines later.
		if (Constants.CACHES.USER != null) {
			mConversation = EMChatManager.getInstance().getConversation(username);
		}

		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(content);
		// 设置消息body
		message.addBody(txtBody);
		// 设置接收人
		message.setReceipt(username);
		mConversation.addMessage(message);
		try {
			// 发送消息

			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取点赞用户
	 */
	private void getpriseUser(Context context, int page, int invitationId,
			int userid) {

		API<List<User>> api = new API<List<User>>(context) {

			@Override
			public void success(List<User> users) {
				loadDismiss();
				ViewTreeObserver vto = mLLPrice.getViewTreeObserver();
				// Width is only known at draw time, so the avatars are built in the first pre-draw
				// pass; isMeasured makes later passes return without rebuilding.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					private boolean isMeasured;

					public boolean onPreDraw() {
						if (!isMeasured) {
							int width = mLLPrice.getMeasuredWidth();
							// Eight avatar slots with six gaps: a 720 px row with 10 px gaps gives
							// squares of (720 - 60) / 8 = 82 px.
							mHeight = (width - mInterval * 6) / 8;
							mLLPrice.removeAllViews();
							if (users != null && users.size() > 0) {
								int size = users.size();
								// Ten users show 6 avatars, three users show 3.
								int length = size >= SIZE ? SIZE - 1 : size;
								for (int index = 0; index < length; index++ ) {
									ImageView userAvatar = new ImageView(
											mContext);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											mHeight, mHeight);
									// Built once, on the first avatar, because the rounding radius
									// depends on mHeight, which is only known here.
									if (mOptionsLook == null) {
										mOptionsLook = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(R.drawable.default_avatar_cricle)
												.showImageOnFail(R.drawable.default_avatar_cricle)
												.showImageOnLoading(R.drawable.default_avatar_cricle)
												.cacheInMemory(true)
												.cacheOnDisc(true)
												.displayer(
														new RoundedBitmapDisplayer(
																mHeight))
												.build();
									}
									// Only the first avatar has no left margin, so gaps fall
									// between avatars.
									if(index==0){//第一个的时候左边距为0
										params.leftMargin = 0;
									}else{
										params.leftMargin = mInterval;
									}

									userAvatar.setLayoutParams(params);

									mLLPrice.addView(userAvatar);
									final User user = users.get(index);
									mImageLoader.displayImage(
											user.getMidAvatar(), userAvatar,
											mOptionsLook);
									userAvatar
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													if (((BaseActivity) mContext)
															.isLogin()) {

														getUserById(
																mContext,
																user.getId(),
																new MRunnable<User>() {
																	@Override
																	public void run(
																			User friend) {
																		((BaseActivity) mContext)
																				.intent(FriendDynamicActivity.class,
																						JsonDecoder.objectToJson(friend),
																						1);
																	}
																});
													}
												}
											});

								}
							}
							isMeasured = true;
						}
						return true;
					}

				});

			}

			@Override
			public void failure(HttpException error, String message) {
				loadDismiss();
			}

		};
		// Request parameters for this call: page number, post id and a praise flag of 1.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ListCollectInvitation");
		params.put("invitationId", invitationId);
		params.put("praise", 1);
		params.put("page", page);
		api.request("api", params, new TypeToken<List<User>>() {
		}.getType());
	}

	/**
	 * 生成显示数量的文本视图
	 * 
	 * @param size
	 * @return
	 */
	private View getCountView(int size) {
		TextView textView = new TextView(mContext);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mHeight, mHeight);
		if(size > 0){
			params.leftMargin = mInterval;
		}
		textView.setLayoutParams(params);

		textView.setText(String.valueOf(size));
		textView.setTextColor(0xFF4A4A4A);
		textView.setBackgroundResource(R.drawable.shape_location_look_number);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	@Override
	protected void collectSuccess(Context context, Object invitationId) {
		super.collectSuccess(context, invitationId);
		if (mInvitation.getIsCollection() == 0 && isCollect) {
			isCollect = false;
			mInvitation.setIsCollection(1);// 收藏成功
			mInvitation.setShare(mInvitation.getShare()+1);
			mTvCollect.setText(String.valueOf(mInvitation.getShare()));
			Drawable drawCollect = ViewDrawable.getDrawable(
					mContext, R.drawable.btn_new_nav_sport_detail_collect_sel);
			mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
			showText("已收藏");
		} else {
			isCollect = true;
			Drawable drawCollect = ViewDrawable.getDrawable(
					mContext, R.drawable.btn_new_nav_sport_detail_collect);
			mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
			mInvitation.setIsCollection(0);
			mInvitation.setShare(mInvitation.getShare()-1);
			mTvCollect.setText(String.valueOf(mInvitation.getShare()));
			showText("已取消收藏");
		}
	}

	@Override
	protected void reportSuccess(Context context, Object activeId,
			Object invitationId) {
		// A reported post is closed right away, returning its data through finish.
		super.reportSuccess(context, activeId, invitationId);
		showText(R.string.toast_report_success);
		finish();
	}

	@Override
	protected void commentSuccess(Context context, int userid,
			int businessId, int type, String comment) {
		super.commentSuccess(context, userid, businessId, type, comment);

		// Only type 2 comments, which is what this page posts, update the counters and reload the
		// list.
		if (type == 2) {
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mContainerMore.setVisibility(View.GONE);
			mEtContent.setText("");
			// Marks the result as changed; finish later sets the result again with the post data
			// attached.
			setResult(RESULT_OK);
			mInvitation.setComment(mInvitation.getComment()+1);
			mTvComment.setText(String.valueOf(mInvitation.getComment()));
			mTvCommentMycount.setText(String.valueOf(mInvitation.getComment()));
			tvCommentcount.setText(String.valueOf(mInvitation.getComment())+"评论");
			mLvComment.clickToRefresh();

			initCommentBar();
		}
	}

	@Override
	protected void ReplyCommentSuccess(Context context, int commentId,
			int userId, String comment) {
		super.ReplyCommentSuccess(context, commentId, userId, comment);
		setResult(RESULT_OK);
		// Reloads from page 1 instead of clickToRefresh, and counts the reply as one more comment.
		onRefresh();
		initCommentBar();
		mInvitation.setComment(mInvitation.getComment()+1);
		mTvComment.setText(String.valueOf(mInvitation.getComment()));
		mTvCommentMycount.setText(String.valueOf(mInvitation.getComment()));
		tvCommentcount.setText(String.valueOf(mInvitation.getComment())+"评论");
	}

	@Override
	protected void DeleteCommentSuccess(Context context, int commentId,
			int businessId, int type) {
		super.DeleteCommentSuccess(context, commentId, businessId, type);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		mContainerMore.setVisibility(View.GONE);
		mEtContent.setText("");
		setResult(RESULT_OK);
		// One fewer comment, mirrored into all three counter views before the list reloads.
		mInvitation.setComment(mInvitation.getComment()-1);
		mTvComment.setText(String.valueOf(mInvitation.getComment()));
		mTvCommentMycount.setText(String.valueOf(mInvitation.getComment()));
		tvCommentcount.setText(String.valueOf(mInvitation.getComment())+"评论");
		mLvComment.clickToRefresh();

		initCommentBar();
	}

	/**
	 * Returns the bottom area to the nav bar and clears both the text and the emoticon panel.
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
	 * Builds emoticon grid page i (1 or 2) from mReslist, always ending with a delete key; other
	 * values of i give a page with only the delete key.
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
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Non-delete items are names such as ee_1, read by reflection as public static
				// String fields of SmileUtils, so that class and its field names must keep their
				// names.
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") {// 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.torvaria.app.go.easemob.go.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEtContent.append(SmileUtils.getSmiledText(mContext,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						// Delete removes the whole emoticon key before the cursor when the text
						// from the last "[" up to the cursor is a known key, otherwise just one
						// character; nothing happens at cursor position 0.
						if (!TextUtils.isEmpty(mEtContent.getText())) {

							int selectionStart = mEtContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEtContent.getText().toString()
										.substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndexOf != -1) {
									CharSequence cs = body.substring(
											lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(cs.toString())) // 判断最后一段是否为表情
										mEtContent.getEditableText().delete(
												lastIndexOf, selectionStart);
									else
										mEtContent.getEditableText().delete(
												selectionStart - 1, selectionStart);
								} else
									mEtContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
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
	 * Returns emoticon names "ee_1" through "ee_<getSum>" in order; 35 gives 35 names.
	 */
	public List<String> getExpressionRes(int getSum) {

		List<String> reslist = new ArrayList<String>();

		for (int x = 1; x <= getSum; x++ ) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}

		return reslist;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps send enabled only while the input has text.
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
	 * Requests the next comment page; the success callback appends because mPage is above 1.
	 */
	@Override
	public void onGetMore() {
		mPage++ ;
		getComment(null, mInvitation.getId(), 2, mPage);

	}

	/**
	 * Restarts at page 1 and clears the comment mirror so the new first page fills it from the
	 * start.
	 */
	@Override
	public void onRefresh() {
		mPage = 1;
		getComment(null, mInvitation.getId(), 2, mPage);
		mcomments.removeAll(mcomments);
	}



	@Override
	protected void onDestroy() {
		// The web view is stopped and destroyed before the activity tears down.
		videowebview.stopLoading();
		videowebview.destroy();
		super.onDestroy();
	}
	/**
	 * Touches the children do not consume close the comment bar and emoticon panel, as the list
	 * touch listener does.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mChatBar.setVisibility(View.GONE);
		mNavBar.setVisibility(View.VISIBLE);
		mContainerMore.setVisibility(View.GONE);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		return super.onTouchEvent(event);
	}


	/**
	 * Hosts the post's page; it is hidden while a video plays full screen and restored afterwards.
	 */
	private WebView videowebview;
	private xWebChromeClient xwebchromeclient;
	// 视频全屏参数
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;

	/**
	 * 物理返回键：全屏时退出全屏，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: it leaves full screen first, then closes the comment bar,
		// and only then blanks the page and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
			} else if (mChatBar.getVisibility() == View.VISIBLE) {
				initCommentBar();
			}else{
				videowebview.loadUrl("about:blank");
				finish();
				Log.i("testwebview",	"===>>>2");

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false lets the web view load every link itself, so links open inside this page.
	 */
	public class xWebViewClientent extends WebViewClient {
		// 重写父类方法，让新打开的网页在当前的WebView中显示
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
			return false;

		}

	}

	// 是否处于全屏播放状态
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Delegates to the chrome client, which does nothing when no full-screen view is showing.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	public class xWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		// 播放网络视频时全屏会被调用的方法
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// Switches to landscape and hides the web view before the check, so a second request
			// while already full screen still returns early.
			SportKnowDetailsActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			videowebview.setVisibility(View.GONE); // 隐藏WebView

			// 已有全屏视图时，立即结束新的全屏请求
			if (xCustomView != null) {
				// Only one full-screen view is kept; a second one is told at once that it has been
				// hidden.
				callback.onCustomViewHidden();
				return;
			}
			xCustomView = view;
			xCustomViewCallback = callback;
			// The video view is laid over the whole content area; onHideCustomView removes it from
			// this same parent.
			SportKnowDetailsActivity.this.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		}

		// 退出全屏时移除全屏视图并恢复WebView
		@Override
		public void onHideCustomView() {
			// Does nothing unless a full-screen view is showing, so repeated calls are harmless.
			if (xCustomView == null) {
				return;
			}
			SportKnowDetailsActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			((ViewGroup) xCustomView.getParent()).removeView(xCustomView);
			xCustomView = null;
			// The saved callback is told the view is gone only after it has been removed and the
			// field cleared.
			xCustomViewCallback.onCustomViewHidden();
			videowebview.setVisibility(View.VISIBLE);
		}

		// 视频默认海报图
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once and reused for every later poster request.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(
						SportKnowDetailsActivity.this.getResources(), R.drawable.icon);
			}
			return xdefaltvideo;
		}

		// 当视频加载时,显示的等待界面
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and returned on every later call.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(SportKnowDetailsActivity.this);
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, final String title) {
			// The page's title replaces the fixed title set in initDatas once it arrives.
			SportKnowDetailsActivity.this.setTitle(title);
		}
	}

}
