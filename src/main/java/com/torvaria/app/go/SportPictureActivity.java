/*
 * Shows one photo post in full and keeps it in step with the server. initDatas decodes the post
 * from the launching intent and fills a header view with its images, topic tags, counters and
 * location. It then starts a refresh, which loads the post's first page of comments and the people
 * who liked it. Clicks from the bottom bar, the chat-style input bar, the emoji pages and the
 * delete-comment popup all go through the single onClick switch, which calls base-class network
 * actions. The success callbacks then update both mInvitation and the visible counters, and
 * finish() hands the edited post back to the caller as JSON.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.ImgGridAdapter;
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
import com.torvaria.app.go.entitys.Topic;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.MyDelCommentPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.reader.picture.OpenType;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 图片详情
 */
public class SportPictureActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
				RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {

	/**
	 * 图片下载保存路径
	 */
	public static final String PICTURE_SAVE_PATH = "/UqigoDownloads/";

	/**
	 * 显示图片的比例
	 */
	public static final double RATE_PICTURE = 11d / 18d;

	/**
	 * Slot count for the row of liker avatars. The row width is split into SIZE + 1 cells, and at
	 * most SIZE - 1 avatars are drawn once there are SIZE or more likers.
	 */
	public static final int SIZE = 9;

	/**
	 * Header placed above the comment list; every view up to tvCommentcount below is looked up
	 * inside it rather than in the activity layout.
	 */
	private View mHeadView;
	private View mNavBar; // 底部导航条
	private RTPullListView mLvComment; // 评论列表
	private View mUserInfo; // 用户信息
	private ImageView mIvAvatar; // 头像
	private TextView mTvName; // 用户名
	private TextView mTvLevel; // 等级
	private TextView mTvDistance; // 距离
	private TextView mTvTime;// 时间
	private TextView mTvAddress; // 地址
	private LinearLayout mLLPrice; // 点过赞的人

	private ImageView img_content;
	private TextView mTvLook; // 查看次数
	private TextView mTvPraise; // 赞
	private TextView mTvComment; // 底部工具条的评论数
	private TextView mTvCommentMycount; // 评论数
	private TextView mTvCollect, mTvAssist; // 收藏数，点赞数
	private TextView mTvContent; // 主题
	private TextView tvCommentcount;
	/**
	 * Separate header holding the "no comments" text; noneDatasPrompt adds it to the list and
	 * removes it again.
	 */
	private View mPromptView;
	private TextView mTvPrompt;// 无评论提示

	private ImageButton mIbLast;// 上一页
	private ImageButton mIbNext; // 下一页

	/**
	 * Image options for the poster's avatar, rounded with a radius taken from a dimension
	 * resource.
	 */
	private DisplayImageOptions mOptionsAvatar; // 圆形，动态框
	/**
	 * Built lazily inside the avatar-row pre-draw listeners, because its rounding radius is
	 * mHeight and that is only known after the row is measured.
	 */
	private DisplayImageOptions mOptionsLook; // 点赞头像
	private InvitationAdapter mVPAdapter;
	private ViewPager mVpPicture;
	private SportPictureCommentAdapter mAdapter;
	/**
	 * The post being shown. Counters on it are edited locally after each action and it is returned
	 * to the caller in finish().
	 */
	private Invitation mInvitation;
	private View mChatBar;//聊天条

	private ImageView mIvEmoticonsNormal;
	private ImageView mIvEmoticonsChecked;
	private Button mBtnSend;
	private PasteEditText mEtContent;
	private View mContainerMore;

	//GridView添加图片
	private GridView mContents; // 九宫图片显示
	/**
	 * Emoji resource names "ee_1" to "ee_35", filled by getExpressionRes and split across two
	 * emoji pages.
	 */
	private List<String> mReslist;// 表情List
	private DisplayImageOptions mContentOptions; // 图片

	// 大图地址列表
	private List<String> datas;

	/**
	 * Pixel spacing used in the avatar-cell size formula and in the margin between avatars.
	 */
	private int mInterval;// 点赞图片间隔
	/**
	 * Side length of one avatar cell, computed from the measured width of mLLPrice each time the
	 * row is rebuilt.
	 */
	private int mHeight;// 点赞图片高宽

	private int mCommentBackground; // 评论背景

	private int mPadding;

	/**
	 * How the activity was opened; the value 7 makes onResume open the comment input straight
	 * away.
	 */
	private int intentType;

	// 表情列表
	private LinearLayout mEmojiIconContainer;
	private ViewPager mExpressionViewpager;

	/**
	 * Comment page counter: onRefresh sets it to 1, onGetMore increments it, and it decides
	 * whether a result replaces or extends the adapter data.
	 */
	private int mPage;
	private EMConversation mConversation;
	private List<Banner> banners;
	private List<Banner> mBanners; // 大图展示
	private RelativeLayout mBtnComment;
	/**
	 * True while the next successful collect call should mark the post as collected;
	 * collectSuccess and initDatas flip it in step with the post's collection flag.
	 */
	private boolean isCollect = true;

	private View mRlPraise, mRlCollect;

	private MyDelCommentPop mDelCommentPop;
	/**
	 * commentId is the comment being replied to, and myposition is the id (not the list index) of
	 * the user's own comment picked for deletion.
	 */
	private int commentId, myposition;
	/**
	 * 1 after the user taps someone else's comment, so btn_send posts a reply; the comment button
	 * sets it back to 0 for a top-level comment.
	 */
	private int isComment = 0;
	private String mreturnname, mreturn;

	/**
	 * Local copy of every comment loaded so far, indexed by the item-click handler; onRefresh
	 * clears it.
	 */
	private List<Comment> mcomments = new ArrayList<Comment>();

	/**
	 * People who liked the post. Page 1 of getpriseUser replaces the list, and the praise button
	 * adds or removes the current user locally.
	 */
	private List<User> users = new ArrayList<User>();// 点过赞的人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sport_picture);

	}

	/**
	 * Looks up every view and builds the image options. Header-only views are found in mHeadView
	 * and bar views in the activity layout, so this must run after setContentView and before
	 * initDatas uses any of these fields.
	 */
	@Override
	protected void initViews() {
		mHeadView = View.inflate(mContext, R.layout.view_sport_picture_head,
				null);

		img_content = (ImageView) mHeadView.findViewById(R.id.img_content);
		mContents = (GridView) mHeadView.findViewById(R.id.img_contents);
		mUserInfo = mHeadView.findViewById(R.id.user_info);
		mIvAvatar = (ImageView) mHeadView.findViewById(R.id.iv_avatar);
		mTvName = (TextView) mHeadView.findViewById(R.id.tv_name);
		mTvLevel = (TextView) mHeadView.findViewById(R.id.tv_level);
		mTvDistance = (TextView) mHeadView.findViewById(R.id.tv_distance);
		mTvTime = (TextView) mHeadView.findViewById(R.id.tv_time);
		mTvAddress = (TextView) mHeadView.findViewById(R.id.tv_address);
		mLLPrice = (LinearLayout) mHeadView.findViewById(R.id.ll_user_container);

		mVpPicture = (ViewPager) mHeadView.findViewById(R.id.vp_sport_picture);
		mVPAdapter = new InvitationAdapter(getSupportFragmentManager());
		mTvLook = (TextView) mHeadView.findViewById(R.id.tv_look);
		mTvPraise = (TextView) mHeadView.findViewById(R.id.tv_praise);

		mTvComment = (TextView) mHeadView.findViewById(R.id.tv_comment);
		mTvContent = (TextView) mHeadView.findViewById(R.id.tv_content);
		mIbLast = (ImageButton) mHeadView.findViewById(R.id.ib_last);
		mIbNext = (ImageButton) mHeadView.findViewById(R.id.ib_next);
		tvCommentcount = (TextView) mHeadView
				.findViewById(R.id.tv_commentcount);
		// 分割线及无内容提示
		mPromptView = View.inflate(mContext, R.layout.view_prompt, null);
		mTvPrompt = (TextView) mPromptView.findViewById(R.id.tv_prompt);

		// From here on the views live in the activity layout itself (bottom nav bar and chat bar),
		// not in the list header.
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

		// 表情列表
		mEmojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		mExpressionViewpager = (ViewPager) findViewById(R.id.vPager);

		mContainerMore = findViewById(R.id.more);

		mLvComment = (RTPullListView) findViewById(R.id.lv_comment);
		mBtnComment = (RelativeLayout) findViewById(R.id.btn_comment);
		mAdapter = new SportPictureCommentAdapter(mContext);

		Resources res = getResources();
		mCommentBackground = res
				.getColor(R.color.background_sport_picture_comment);

		mPadding = res.getDimensionPixelSize(R.dimen.padding_edit);

		res.getDimensionPixelOffset(R.dimen.radius_btn);
		// mOptions is inherited. A rounding radius of 0 gives square corners, and it is used for
		// post images and comment avatars.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar_rect)
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		int radiusAvatar = res
				.getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		mInterval = res.getDimensionPixelOffset(R.dimen.line_spacing_extra_favour);

		// RGB_565 and in-sample scaling keep decoded post images small, because several may be on
		// screen at once in the grid.
		mContentOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
	}

	/**
	 * Fills the header from the post passed in the intent, sets up the emoji pages and the comment
	 * list, then triggers the first load. The post is decoded from JSON; if decoding yields null
	 * the activity finishes and returns before any view reads it.
	 */
	@Override
	protected void initDatas() {

		setTitle(R.string.title_detail);
		getIbRight().setImageResource(R.drawable.img_share);

		mDelCommentPop = new MyDelCommentPop(mContext);
		mUserInfo.setBackgroundColor(getResources().getColor(
				R.color.background_sport_fragment));
		mTvPrompt.setText(R.string.lable_none_comment);

		// The list header must be added before setAdapter so it shows as the first row; false
		// keeps the header from being selectable.
		mLvComment.setPageSize(12);
		mLvComment.addHeaderView(mHeadView, null, false);
		mLvComment.setAdapter(mAdapter);

		// 35 names give page one 20 emojis and page two the remaining 15, plus a delete key on
		// each page.
		mReslist = getExpressionRes(35);
		List<View> views = new java.util.ArrayList<View>();
		// gridview
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		mExpressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		mBtnSend.setVisibility(View.VISIBLE);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		// Send starts disabled; onTextChanged enables it once the input holds text.
		mBtnSend.setEnabled(false);
		intentType = getIntentType();
		mInvitation = JsonDecoder.jsonToObject(getIntentData(),
				Invitation.class);

		if (mInvitation == null) {
			finish();
			return;
		}

				mTvLevel.setVisibility(View.GONE);
				mTvDistance.setVisibility(View.GONE);
				mTvTime.setVisibility(View.VISIBLE);
				String address = Utils.getMarsByContent(mContext, mInvitation.getAddress());
				// The address row is hidden when the converted address is null, empty or equal to
				// the fixed string compared here.
				if ("".equals(address) || address == null || "火星".equals(address)) {
					mTvAddress.setVisibility(View.GONE);

				} else {
					mTvAddress.setVisibility(View.VISIBLE);
					mTvAddress.setText(address);
				}
				mTvCollect.setText(mInvitation.getShare() + "");
				mTvCommentMycount.setText(mInvitation.getComment() + "");
				mTvAssist.setText(mInvitation.getAssist() + "");
				// 判断是否点赞、收藏
				if(null!=Constants.CACHES.USER) {
					if (mInvitation.getIsAssist() == 0) {
						Drawable drawAssist = ViewDrawable.getDrawable(mContext,
								R.drawable.btn_new_nav_sport_detail_praise);

						mTvAssist.setCompoundDrawables(drawAssist, null, null, null);
					} else {
						Drawable drawAssist = ViewDrawable.getDrawable(mContext,
								R.drawable.btn_new_nav_sport_detail_praise_sel);
						mTvAssist.setCompoundDrawables(drawAssist, null, null, null);
					}
					if (mInvitation.getIsCollection() == 0) {
						isCollect = true;
						Drawable drawCollect = ViewDrawable.getDrawable(mContext,
								R.drawable.btn_new_nav_sport_detail_collect);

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
				mImageLoader.displayImage(mInvitation.getMidAvatar(), mIvAvatar, mOptionsAvatar);
				mTvTime.setText(Utils.getTimestampString(mInvitation
						.getCreateTime()));

				mTvContent.setText("");
				String topic = mInvitation.getTopic();
				Log.i("test", topic + "");
				// Topic tags are a comma-separated string. Empty pieces (for example from "a,,b")
				// are skipped, and a null topic gives no tags.
				String[] joins = topic == null ? new String[0] : topic.split(",");
				for (int i = 0; i < joins.length; i++) {
					if (joins[i] != null && !joins[i].isEmpty()) {
						// A tab is appended so adjacent tags stay apart in the text. The click
						// handler strips it again to recover the bare topic name, so "run" is
						// shown as "run\t" and opens the topic list for "run".
						final String temp = joins[i] + "\t";
						SpannableString spStr = new SpannableString(temp);
						ClickableSpan clickableSpan = new ClickableSpan() {

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(mContext.getResources().getColor(R.color.color_45_green));
								ds.setUnderlineText(false);
							}

							@Override
							public void onClick(View widget) {
								Topic topic = new Topic();
								topic.setName(temp.replace("\t", ""));
								intentData(HotActiveListActivity.class, JsonDecoder.objectToJson(topic));
							}
						};
						spStr.setSpan(clickableSpan, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// A transparent highlight hides the default tap highlight on the span.
						// LinkMovementMethod is needed for ClickableSpan to receive clicks at all.
						mTvContent.setHighlightColor(Color.TRANSPARENT);
						mTvContent.append(spStr);
						mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
				mTvContent.append(Utils.getUnkownByContent(mContext, mInvitation.getTitle()));

				mTvLook.setText(String.valueOf(mInvitation.getLook()));
				mTvPraise
						.setText("已有" + String.valueOf(mInvitation.getAssist()) + "人赞过");
				// A post with zero likes hides the "liked by" line; the praise button shows it
				// again after the first like.
				if (mInvitation.getAssist() == 0) {
					mTvPraise.setVisibility(View.GONE);
				}
				mTvComment.setText(String.valueOf(mInvitation.getComment()));
				tvCommentcount.setText(mInvitation.getComment() + "评论");
				if (mInvitation.getComment() == 0) {
					tvCommentcount.setVisibility(View.GONE);
				}
				// 大图列表
				String imageBig = mInvitation.getImages();
				if (imageBig != null && !imageBig.isEmpty()) {
					// Each comma-separated entry is treated as "url-..." and only the part before
					// the first dash is kept. Entries whose first part is empty are dropped, so
					// mBanners and datas keep the same order and size.
					String[] images = imageBig.split(",");
					mBanners = new ArrayList<Banner>();
					datas = new ArrayList<String>();
					for (int i = 0; i < images.length; i++) {
						String[] imageInfos = images[i].split("-");
						if (imageInfos.length != 0) {
							if (imageInfos[0] != null && !imageInfos[0].isEmpty()) {
								Banner banner = new Banner();
								banner.setImage(imageInfos[0]);
								mBanners.add(banner);
								datas.add(banner.getImage());
							}
						}
					}
					mVPAdapter.setBigImage(mBanners);

				}

				// Shows the "no comments" header right away; it is removed once a non-empty
				// comment page arrives.
				noneDatasPrompt(0);
				mIbLast.setVisibility(View.GONE);
				mIbNext.setVisibility(View.GONE);
				//单张图片或多张图片
				String imageMid = mInvitation.getMidImages();
				if (imageMid != null && !imageMid.isEmpty()) {
					String[] images = imageMid.split(",");
					// A single mid-size image is shown alone at a size read from its entry, given
					// as "url-width-height". Two or more images go to the grid instead.
					if (images.length == 1) {
						String[] imageInfos = images[0].split("-");
						img_content.setVisibility(View.VISIBLE);
						mContents.setVisibility(View.GONE);
						int imgWidth = Integer.valueOf(imageInfos[1]), imgHeight = Integer.valueOf(imageInfos[2]);
						// 图片宽度大于屏幕宽度的2/3时按4/5缩小
						if (imgWidth > mScreenWidth * 2 / 3) {
							imgWidth = imgWidth * 4 / 5;
							imgHeight = imgHeight * 4 / 5;
						}
						ViewGroup.LayoutParams tempLayout = img_content.getLayoutParams();
						tempLayout.height = imgHeight;
						tempLayout.width = imgWidth;
						img_content.setLayoutParams(tempLayout);
						mImageLoader.displayImage(imageInfos[0], img_content, mOptions);
						img_content.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the viewer on the full-size list at index 0, even though
								// only the mid-size image is displayed here.
								intentForPicture(OpenType.Type.EXAMINE.toInteger(), datas, new ArrayList(), 0, 0);
							}
						});
					//多张图片显示
					} else {
						img_content.setVisibility(View.GONE);
						mContents.setVisibility(View.VISIBLE);
						// The grid shows the small image URLs and gets datas so a tapped cell can
						// open the full-size images.
						String[] smallImages = mInvitation.getSmallImages().split(",");
						//需要datas列表展示大图
						mContents.setAdapter(new ImgGridAdapter(this,smallImages,datas));
					}
				} else {
					mIbLast.setVisibility(View.GONE);
					mIbNext.setVisibility(View.GONE);
				}

				// Loads comments and likers only when the adapter is still empty, so the first
				// screen shows the pull-to-refresh state while data loads.
				if (mAdapter.getCount() == 0) {
					mLvComment.clickToRefresh();
					onRefresh();
				}
	}

	/**
	 * Runs on every resume, so an activity opened with type 7 reopens the comment input each time
	 * it returns to the foreground, not only on first start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("test", intentType + "intentType");
		//跳转到Activity时输入框为软键盘输入
		if (intentType == 7) {
			onClick(mBtnComment);
		}
	}

	/**
	 * Wires click, text and list listeners. Runs after initViews, because every view used here
	 * must already be found.
	 */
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
		// This replaces the click listener set on img_content in initDatas, so taps on the single
		// image go through onClick, which checks datas for null first.
		img_content.setOnClickListener(this);

		// Any touch on the comment list closes the keyboard, emoji panel and input bar and shows
		// the nav bar. Returning false lets the list still scroll and handle clicks.
		mLvComment.setOnTouchListener(new View.OnTouchListener() {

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

	/**
	 * Shows the "no comments" header when size is 0 and removes it otherwise. Removing first,
	 * whenever any header exists, keeps repeated calls from stacking copies; the main header is
	 * left in place.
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
	 * Handles a loaded comment page. Page 1 replaces the adapter data and later pages extend it,
	 * while every page is appended to mcomments. sendHandle is given the page size so the list can
	 * end its refresh or load-more state.
	 */
	@Override
	protected void getCommentSuccess(Context context, final List<Comment> comments) {
		super.getCommentSuccess(context, comments);
		boolean isMore = !(mPage == 1);

		mAdapter.setDatas(comments, isMore);
		mcomments.addAll(comments);
		mLvComment.sendHandle(comments.size());
		int count = mAdapter.getCount();
		mLvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isLogin()) {
					Log.i("test", "comment.getReUserId()" + (mcomments.get(position - 2)).getReUserId() + "   " + (mcomments.get(position - 2)).getReUsername());
					// Tapping your own comment opens the delete popup and stores that comment's
					// id. Tapping anyone else's switches the input bar into reply mode with a
					// "reply to" hint.
					if (Constants.CACHES.USER.getId() == (mcomments.get(position - 2)).getUserId()) {//可删除自己的评论
						mDelCommentPop.showAtLocation(view);
						myposition = (mcomments.get(position - 2)).getId();
					} else {
						commentId = (mcomments.get(position - 2)).getId();
						isComment = 1;
						mreturn = "回复" + "  " + (mcomments.get(position - 2)).getNickname() + ": ";
						mreturnname = (mcomments.get(position - 2)).getNickname();
						mEtContent.setHint(mreturn);
						mNavBar.setVisibility(View.GONE);
						mChatBar.setVisibility(View.VISIBLE);
						mEtContent.requestFocus();
						showKeyboard();
					}
				}
			}
		});

		noneDatasPrompt(count);
	}

	/**
	 * On failure the adapter gets null data with the same page rule, sendHandle(0) ends the list's
	 * loading state, and the prompt reflects whatever the adapter still holds.
	 */
	@Override
	protected void getCommentFailure() {
		super.getCommentFailure();
		boolean isMore = !(mPage == 1);

		mAdapter.setDatas(null, isMore);
		mLvComment.sendHandle(0);
		int count = mAdapter.getCount();
		noneDatasPrompt(count);
	}

	/**
	 * Back first closes an open input bar; only a second press, with the bar hidden, leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		//如果底部栏是可见的，就先隐藏掉
		if (mChatBar.getVisibility() == View.VISIBLE) {
			initCommentBar();
		} else {
			finish();
		}
	}

	/**
	 * Every exit path goes through here, so the caller always receives the current post JSON with
	 * RESULT_OK, including any like, collect or comment count changes.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("intent_data",
				JsonDecoder.objectToJson(mInvitation));
		setResult(RESULT_OK, intent);

		super.finish();

	}

	/**
	 * Builds comment rows into a plain LinearLayout instead of the list adapter. It clears the
	 * parent first but appends the comments to mcomments, and only the last row gets a bottom
	 * margin.
	 */
	@SuppressLint("InflateParams")
	private void addCommentDatas(LinearLayout parent,
								 final List<Comment> comments) {
		int size;
		parent.removeAllViews();
		mcomments.addAll(comments);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View item;
		size = comments.size();
		for (int i = 0; i < size; i++) {
			final Comment comment = comments.get(i);
			item = inflater.inflate(R.layout.item_friend, null, false);
			item.setBackgroundColor(mCommentBackground);
			item.findViewById(R.id.tv_distance).setVisibility(View.GONE);
			final TextView tvContent = (TextView) item
					.findViewById(R.id.tv_content);
			TextView tvUsername = (TextView) item.findViewById(R.id.tv_name);
			ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
			tvContent.setTextColor(getResources().getColor(R.color.text_color_describe));
			String content = Utils.getUnkownByContent(mContext, comment.getComment());
			tvContent.setText(Utils.getText(mContext, content));
			tvContent.setSingleLine(false);
			tvUsername.setText(Utils.getUnkownByContent(
					mContext, comment.getNickname()));
			// The sex field is a string parsed as an int; a non-numeric value makes parseInt throw
			// here.
			tvUsername.setCompoundDrawables(null, null, Utils.getSexDraw(mContext, Integer.parseInt(comment.getSex()))
					, null);
			mImageLoader.displayImage(comment.getMidAvatar(), ivAvatar, mOptions);

			TextView view1 = (TextView) item.findViewById(R.id.tv_level);
			int match = LinearLayout.LayoutParams.MATCH_PARENT;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, match);
			if (i == (size - 1)) {
				params.bottomMargin = mPadding;
			} else {
				params.bottomMargin = 0;
			}

			parent.addView(item, params);
			//点击论评人的头像，进入这个评论人的个人动态
			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getUserById(mContext, comment.getUserId(), new MRunnable<User>() {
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
	 * Dispatches every click in the screen by view id. Most actions that change server data
	 * require isLogin() to pass first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			if (isLogin()) {
				// The share URL is built from the post id and author id; sharing only happens when
				// the first big-image entry has a non-empty URL part, which is used as the share
				// image.
				String url = getString(R.string.share_invitation_detail_url,
						mInvitation.getId(), mInvitation.getUserId());
				String title = getString(R.string.share_text_invitation);
				String image = mInvitation.getImages();
				if (image != null && !image.isEmpty()) {
					String[] images = image.split(",");
					if (images.length > 0) {
						if (images[0] != null && !images[0].isEmpty()) {
							String[] imageInfos = images[0].split("-");
							showShare(title, url, mInvitation.getTitle(),
									imageInfos[0], url,
									mInvitation.getTitle(), url, false);
						}
					}
				}
			}
			break;
		case R.id.btn_cancel:
			if (isLogin()) {
				mDelCommentPop.dismiss();
			}
			break;
		case R.id.btn_look_deteail:
			if (isLogin()) {
				mDelCommentPop.dismiss();
				// Deletes the comment whose id was stored in myposition by the item-click handler;
				// 2 is the same business type used when loading and posting comments.
				DeleteComment(mContext, myposition, mInvitation.getId(), 2);
			}
			break;
		case R.id.img_content:
			if(null!=datas) {
				intentForPicture(OpenType.Type.EXAMINE.toInteger(), datas, new ArrayList(), 0, 0);
			}
			break;

		case R.id.tv_address: //查看活动地图
			// 展示地图信息
			double latitude = mInvitation.getLatitude(), longitude = mInvitation.getLongitude();
			String address = mInvitation.getAddress();
			// The map screen gets the stored coordinates only when an address string exists;
			// otherwise a toast says the location cannot be used.
			if (address != null && !address.isEmpty()) {
				Intent intent = new Intent(mContext, BaiduMapActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				startActivity(intent);
			} else {
				showText(R.string.toast_location_connt_use);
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
		case R.id.btn_collect: // 收藏
			if (isLogin()) {
				collect(mContext, mInvitation.getId());
			}
			break;
		case R.id.btn_report: // 举报
			if (isLogin()) {
				report(mContext, null, mInvitation.getId());
			}
			break;
		case R.id.iv_avatar:
			//进入活动发起人动态页
			if (isLogin()) {
				getUserById(mContext, mInvitation.getUserId(), new MRunnable<User>() {
					@Override
					public void run(User friend) {
						intent(FriendDynamicActivity.class,
								JsonDecoder.objectToJson(friend), 1);
					}
				});
			}
			break;
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_praise: // 点赞
			if (isLogin()) {
				// Liking adds the current user to users and raises the count by one; unliking
				// removes every entry with the user's id and lowers it by one. The server call and
				// the local flag change together, without waiting for the server reply.
				if (mInvitation.getIsAssist() == 0) { //点赞
					users.add(Constants.CACHES.USER);
					mInvitation.setIsAssist(1);
					praise(mContext, Constants.CACHES.USER.getId(), mInvitation.getId(), 1);
					mInvitation.setAssist(mInvitation.getAssist() + 1);
					Drawable draw = ViewDrawable.getDrawable(mContext,
							R.drawable.btn_new_nav_sport_detail_praise_sel);

					mTvAssist.setCompoundDrawables(draw, null, null, null);
					mTvPraise.setText("已有" + String.valueOf(mInvitation.getAssist()) + "人赞过");
					mTvAssist.setText(String.valueOf(mInvitation.getAssist()));
					if (mTvPraise.getVisibility() == View.GONE) {
						mTvPraise.setVisibility(View.VISIBLE);
					}
				} else {
					for (int j = 0; j < users.size(); j++) {
						if (users.get(j).getId() == Constants.CACHES.USER.getId()) {
							users.remove(users.get(j));
						}
					}
					mInvitation.setIsAssist(0);
					praise(mContext, Constants.CACHES.USER.getId(), mInvitation.getId(), 0);
					Drawable draw = ViewDrawable.getDrawable(mContext,
							R.drawable.btn_new_nav_sport_detail_praise);
					mTvAssist.setCompoundDrawables(draw, null, null, null);
					mInvitation.setAssist(mInvitation.getAssist() - 1);
					mTvPraise.setText("已有" + String.valueOf(mInvitation.getAssist()) + "人赞过");
					mTvAssist.setText(String.valueOf(mInvitation.getAssist()));
					if (mSlidingAble) {

					}
				}

				// The liker row is rebuilt on the next pre-draw, when mLLPrice has a measured
				// width. The isMeasured flag stops later pre-draw passes from rebuilding again,
				// although the listener stays attached and keeps returning true.
				ViewTreeObserver vto = mLLPrice.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					private boolean isMeasured;

					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreDraw() {
						if (!isMeasured) {
							int width = mLLPrice.getMeasuredWidth();
							// Cell size from the measured width. For a 1000 px row with a 10 px
							// interval: (1000 - 90) / 10 = 91, so each avatar is 92x92 px after
							// the +1 below.
							mHeight = (width - mInterval * SIZE) / (SIZE + 1);
							mLLPrice.removeAllViews();
							if (null != users && users.size() > 0) {
								int size = users.size();
								// Draws every liker when there are fewer than SIZE; from SIZE
								// upward it draws only SIZE - 1. With 12 likers, 8 avatars are
								// shown.
								for (int i = 0; i < (size >= SIZE ? SIZE - 1 : size); i++) {
									ImageView ivprice = new ImageView(mContext);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight + 1, mHeight + 1);

									if (null == mOptionsLook) {
										mOptionsLook = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(R.drawable.default_avatar_cricle)
												.showImageOnFail(R.drawable.default_avatar_cricle)
												.showImageOnLoading(R.drawable.default_avatar_cricle)
												.cacheInMemory(true).cacheOnDisc(true)
												.displayer(new RoundedBitmapDisplayer(mHeight)).build();
									}

									if (i == 0) {
										params.leftMargin = 0;
									} else {
										// 头像之间的间距
										params.leftMargin = (mInterval + 3) * 2;
									}
									ivprice.setLayoutParams(params);
									mLLPrice.addView(ivprice);
									final User user = users.get(i);
									mImageLoader.displayImage(user.getSmallAvatar(),
											ivprice, mOptionsLook);
									ivprice.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (isLogin()) {
												getUserById(mContext, user.getId(), new MRunnable<User>() {
													@Override
													public void run(User friend) {
														((BaseActivity) mContext).intent(
																FriendDynamicActivity.class,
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
			break;
		case R.id.btn_save:
			// Saves every big image to the shared-storage download folder. The file name is taken
			// from the last "/" onward, so "a/b/c.jpg" is saved as "/c.jpg" under
			// PICTURE_SAVE_PATH.
			if (!net.quanotec.app.base.common.Constants.isExistSD()) {
				showText(R.string.lable_no_sdcard);
				return;
			}
			for (Banner banner : mBanners) {
				String image = banner.getImage();
				int indexOf = image.lastIndexOf("/");
				API.downLoadPicture(mContext, image, net.quanotec.app.base.common.Constants.getSDPath() + PICTURE_SAVE_PATH,
						image.substring(indexOf, image.length()));
			}

			break;
			//编辑框获取焦点，软键盘出现
		case R.id.et_sendmessage:
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mEmojiIconContainer.setVisibility(View.GONE);
			mContainerMore.setVisibility(View.GONE);

			break;
			//隐藏软键盘，显示表情
		case R.id.iv_emoticons_normal: // 点击显示表情框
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
			String content;
			content = getText(mEtContent);
			hideKeyboard();
			// Posts a reply when reply mode was set by tapping another user's comment, otherwise a
			// top-level comment on the post with business type 2. The hint is cleared either way.
			if (isComment == 1 && mreturnname != null) {
				ReplyComment(mContext, commentId,
						Constants.CACHES.USER.getId(), content);
			} else {
				comment(mContext, Constants.CACHES.USER.getId(),
						mInvitation.getId(), 2, content);
			}
			mEtContent.setHint("");
			break;

		default:
			break;
		}
	}

	// 发送文本消息
	private void sendText(String content, String username) {

		// Empty or null content is dropped before any message is built.
		if (content == null || content.isEmpty()) {
			return;
		}
		// The conversation is only fetched when a user is cached; otherwise the mConversation left
		// from an earlier call, possibly null, is used below.
		if (Constants.CACHES.USER != null) {
			mConversation = EMChatManager.getInstance().getConversation(
					username);
		}

		final EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(content);

		// 设置消息body
		message.addBody(txtBody);

		// 设置要发给谁,用户username或者群聊groupid
		message.setReceipt(username);
		// 把消息加入到此会话对象中
		mConversation.addMessage(message);
		// A failed send is only printed; the message has already been added to the local
		// conversation above.
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads one page of likers for the post. The request sends command, post id, praise flag and
	 * page; the userid argument is not put into the request.
	 */
	private void getpriseUser(Context context, final int page,
							  final int invitationId, int userid) {

		API<List<User>> api = new API<List<User>>(context) {

			@Override
			public void success(final List<User> result) {
				// Page 1 replaces users and later pages append to it, but the avatar row below is
				// built only from this result.
				if (page == 1) {
					users.clear();
				}
				users.addAll(result);

				loadDismiss();
				ViewTreeObserver vto = mLLPrice.getViewTreeObserver();
				// Same measured-width rebuild as the praise button, but it draws from this page's
				// result and uses the mid-size avatar rather than the small one.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					private boolean isMeasured;

					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreDraw() {
						if (!isMeasured) {
							int width = mLLPrice.getMeasuredWidth();
							mHeight = (width - mInterval * SIZE) / (SIZE + 1);
							mLLPrice.removeAllViews();
							if (null != result && result.size() > 0) {
								int size = result.size();
								for (int i = 0; i < (size >= SIZE ? SIZE - 1 : size); i++) {
									ImageView ivprice = new ImageView(mContext);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight + 1, mHeight + 1);

									if (null == mOptionsLook) {
										mOptionsLook = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(R.drawable.default_avatar_cricle)
												.showImageOnFail(R.drawable.default_avatar_cricle)
												.showImageOnLoading(R.drawable.default_avatar_cricle)
												.cacheInMemory(true)
												.cacheOnDisc(true)
												.displayer(new RoundedBitmapDisplayer(mHeight)).
														build();
									}
									if (i == 0) {
										params.leftMargin = 0;
									} else {
										params.leftMargin = (mInterval + 3) * 2;
									}
									ivprice.setLayoutParams(params);
									mLLPrice.addView(ivprice);
									final User user = result.get(i);
									mImageLoader.displayImage(user.getMidAvatar(),
											ivprice, mOptionsLook);
									ivprice.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (isLogin()) {
												getUserById(mContext, user.getId(), new MRunnable<User>() {
													@Override
													public void run(User friend) {
														((BaseActivity) mContext).intent(
																FriendDynamicActivity.class,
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
			public void failure(HttpException exception, String message) {
				// On failure users and the avatar row are left unchanged; only the loading
				// indicator is closed.
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ListCollectInvitation");
		params.put("invitationId", invitationId);
		params.put("praise", 1);
		params.put("page", page);
		api.request("api", params, new TypeToken<List<User>>() {
		}.getType());
	}

	/**
	 * Builds a square counter tile of side mHeight showing size. It gets a left margin of
	 * mInterval only when size is positive, so a zero tile sits flush left.
	 */
	private View getCountView(int size) {
		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight, mHeight);
		if (size > 0) {
			params.leftMargin = mInterval;
		}
		textView.setLayoutParams(params);
		textView.setText(String.valueOf(size));
		textView.setTextColor(0xFF4A4A4A);
		textView.setBackgroundResource(R.drawable.shape_location_look_number);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * The server toggle has succeeded, and the local state flips to match. When the post is
	 * uncollected and isCollect agrees, it becomes collected with the count up one; in every other
	 * case it becomes uncollected with the count down one. The count is stored in the share field.
	 */
	@Override
	protected void collectSuccess(Context context, Object invitationId) {
		super.collectSuccess(context, invitationId);

		if (mInvitation.getIsCollection() == 0 && isCollect) {
			isCollect = false;
			mInvitation.setIsCollection(1);
			mInvitation.setShare(mInvitation.getShare() + 1);
			mTvCollect.setText(String.valueOf(mInvitation.getShare()));
			Drawable drawCollect = ViewDrawable.getDrawable(mContext,
					R.drawable.btn_new_nav_sport_detail_collect_sel);
			mTvCollect.setCompoundDrawables(drawCollect, null, null, null);

			showText("已收藏");
		} else {
			isCollect = true;
			Drawable drawCollect = ViewDrawable.getDrawable(mContext,
					R.drawable.btn_new_nav_sport_detail_collect);
			mTvCollect.setCompoundDrawables(drawCollect, null, null, null);
			mInvitation.setIsCollection(0);
			mInvitation.setShare(mInvitation.getShare() - 1);
			mTvCollect.setText(String.valueOf(mInvitation.getShare()));
			showText("已取消收藏");
		}

	}

	/**
	 * A successful report closes the screen, which also returns the current post through finish().
	 */
	@Override
	protected void reportSuccess(Context context, Object activeId,
								 Object invitationId) {
		super.reportSuccess(context, activeId, invitationId);
		showText(R.string.toast_report_success);

		finish();
	}

	@Override
	protected void commentSuccess(Context context, int userid,
								  final int businessId, int type, final String comment) {
		super.commentSuccess(context, userid, businessId, type, comment);

		// Only business type 2, the post comment type used by btn_send, updates this screen. It
		// raises the count, shows the count label if it was hidden, reloads the list and closes
		// the input bar.
		if (type == 2) {
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mContainerMore.setVisibility(View.GONE);
			mEtContent.setText("");
			setResult(RESULT_OK);
			mInvitation.setComment(mInvitation.getComment() + 1);
			mTvComment.setText(String.valueOf(mInvitation.getComment()));
			mTvCommentMycount.setText(String.valueOf(mInvitation.getComment()));
			tvCommentcount.setText(String.valueOf(mInvitation.getComment()) + "评论");
			if (tvCommentcount.getVisibility() == View.GONE) {
				tvCommentcount.setVisibility(View.VISIBLE);
			}
			mLvComment.clickToRefresh();
			initCommentBar();
		}
	}

	/**
	 * A reply also counts toward the post's comment total, so all three count labels go up by one
	 * and the list reloads.
	 */
	@Override
	protected void ReplyCommentSuccess(Context context, int commentId, int userId, String comment) {
		super.ReplyCommentSuccess(context, commentId, userId, comment);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		mContainerMore.setVisibility(View.GONE);
		mEtContent.setText("");
		setResult(RESULT_OK);
		mInvitation.setComment(mInvitation.getComment() + 1);
		mTvComment.setText(String.valueOf(mInvitation.getComment()));
		mTvCommentMycount.setText(String.valueOf(mInvitation.getComment()));
		tvCommentcount.setText(String.valueOf(mInvitation.getComment()) + "评论");
		mLvComment.clickToRefresh();
		initCommentBar();
	}

	/**
	 * onRefresh reloads comments and likers from page 1, so the deleted row disappears. The count
	 * is lowered locally rather than read back from the server.
	 */
	@Override
	protected void DeleteCommentSuccess(Context context, int commentId,
										int businessId, int type) {
		super.DeleteCommentSuccess(context, commentId, businessId, type);
		setResult(RESULT_OK);
		onRefresh();
		mInvitation.setComment(mInvitation.getComment() - 1);
		mTvComment.setText(String.valueOf(mInvitation.getComment()));
		mTvCommentMycount.setText(String.valueOf(mInvitation.getComment()));

		tvCommentcount.setText(String.valueOf(mInvitation.getComment()) + "评论");
		initCommentBar();
	}

	/**
	 * Returns the bottom area to its resting state: the input bar is hidden and emptied, the emoji
	 * panel is closed, and the nav bar shows. Reply mode in isComment is not reset here.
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
	 * 生成一页表情
	 *
	 * @param position 页码（1 或 2）
	 * @return 表情页视图
	 */
	private View getGridChildView(int position) {
		// Builds one emoji page. Page 1 takes the first 20 names and page 2 the rest from index
		// 20; each page ends with a delete key. Any other position gets only the delete key.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (position == 1) {
			list.addAll(mReslist.subList(0, 20));
		} else if (position == 2) {
			list.addAll(mReslist.subList(20, mReslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);

		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Emoji names are read by reflection as public static fields of SmileUtils.
					// The field's string value, for example the field named "ee_1", is turned into
					// smiley text and appended to the input.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.torvaria.app.go.easemob.go.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEtContent.append(SmileUtils.getSmiledText(mContext,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEtContent.getText())) {

							int selectionStart = mEtContent
									.getSelectionStart();
							// Delete works at the cursor. If the text before it has a "[" and the
							// span from there to the cursor is a known smiley key, the whole token
							// is removed; for "hi[abc]" with the cursor at 7, [abc] is removed
							// when it is a key. Otherwise only one character is removed.
							if (selectionStart > 0) {
								String body = mEtContent.getText()
										.toString().substring(0,
												selectionStart);
								int i = body.lastIndexOf("[");

								if (i != -1) {
									CharSequence cs = body.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))

										mEtContent.getEditableText().delete(
												i, selectionStart);
									else
										mEtContent
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEtContent
											.getEditableText()
											.delete(selectionStart - 1,
													selectionStart);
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
	 * Returns names "ee_1" up to "ee_" + getSum in order; a getSum below 1 gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	/**
	 * Send is enabled exactly while the input holds at least one character, so an empty comment
	 * cannot be sent from the button.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	 * Requests the next comment page. Because mPage is no longer 1, getCommentSuccess adds the
	 * result to the adapter rather than replacing it.
	 */
	@Override
	public void onGetMore() {

		mPage++;
		getComment(null, mInvitation.getId(), 2, mPage);

	}

	/**
	 * Restarts from page 1. It reloads the liker row and comments, then clears mcomments, so the
	 * page-1 result alone rebuilds the list used by the item-click handler.
	 */
	@Override
	public void onRefresh() {
		mPage = 1;

		getpriseUser(mContext, 1,
				mInvitation.getId(), mInvitation.getUserId());
		getComment(null, mInvitation.getId(), 2, mPage);
		mcomments.removeAll(mcomments);
	}

	/**
	 * A touch that reaches the activity itself closes the input bar and emoji panel like a list
	 * touch does, but without hiding the keyboard, and then passes the event to the default
	 * handling.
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
}
