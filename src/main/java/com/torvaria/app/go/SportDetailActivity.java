/*
 * Shows the detail screen for one activity whose JSON arrives with the intent: a header with the
 * sponsor, date, place, price, limits and avatar rows for joined and viewing users, above a paged
 * comment list with a bottom bar for typing comments, replies and emoji. initDatas decodes
 * mActive, fills the header through refreshActiveDatas, sets the apply button through readStatus
 * and asks for the first page of comments. Server results come back through overridden
 * BaseActivity callbacks such as getCommentSuccess, commentSuccess and applySuccess, which update
 * the views and usually reload comments. Applying goes through apply(), which branches on price
 * into a server save, a price package dialog, or the profile and pay screens.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.activityweb.ActiveIntroduceAtivity;
import com.torvaria.app.go.activityweb.AddInfoActivity;
import com.torvaria.app.go.adapter.PricePackAdapter;
import com.torvaria.app.go.adapter.SportDetailCommentAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.easemob.go.activity.BaiduMapActivity;
import com.torvaria.app.go.easemob.go.adapter.ExpressionAdapter;
import com.torvaria.app.go.easemob.go.adapter.ExpressionPagerAdapter;
import com.torvaria.app.go.easemob.go.utils.SmileUtils;
import com.torvaria.app.go.easemob.go.widget.ExpandGridView;
import com.torvaria.app.go.easemob.go.widget.PasteEditText;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Applicant;
import com.torvaria.app.go.entitys.Comment;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.PricePackage;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.MyDelCommentPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.weixin.paydemo.PayActivity;
import com.zbar.lib.CaptureActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * Handles its own clicks, watches the comment input to enable sending, and serves the pull list's
 * refresh and load-more events, so most logic runs through the callbacks below.
 */
public class SportDetailActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {

	public static final int ROW_NUM = 1;
	/** 参与者头像每行的列数 */
	public static final int COL_NUM = 5;
	public static final int SIZE = 9;

	/**
	 * Activity on display, decoded from intent JSON in initDatas and replaced by
	 * getActiveDetailSuccess; nearly every handler dereferences it, so a null value makes
	 * initDatas finish the screen.
	 */
	private Active mActive;
	private View mHeadView;
	private RTPullListView mLvComment;

	private TextView mTvName, mTvSponsor, mTvDate, mTvAddress, mTvLimitSex, mTvDistance, mTvSponsorLevel;
	private TextView mTvCommentCount, mTvLookNumber;
	private TextView mTvContent;
	private TextView mTvPrompt;
	private TextView mTvSportName;
	private TextView mTvMumber;
	private ImageView mIvAvatar, mIvScan, mIvSex;
	private ImageView mIvType, mIvOfficial;
	private LinearLayout mLLUserContainer;
	private LinearLayout mLLLookUserContainer;
	private View mChatBar, mContainerMore, mLLInfoContainer;
	private View mPromptView;
	private Button mBtnSend, mBtnApply, mBtnInvite, mBtnChat;
	private TextView mTvApply;
	private PasteEditText mEtContent;
	private View mNavBar;
	private RelativeLayout mRelAddress, mRelContent;
	private ImageView mIvEmoticonsNormal;
	private ImageView mIvEmoticonsChecked;
	private LinearLayout mEmojiIconContainer;
	private ViewPager mExpressionViewpager;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsLook;

	/**
	 * Comment page being loaded: onRefresh resets it to 1 and onGetMore increments it, and page 1
	 * is the case where the success and failure callbacks pass false to the adapter.
	 */
	private int mPage;
	/**
	 * Pixel gap between avatars, read from a dimension resource and used for both avatar rows.
	 */
	private int mInterval;
	/**
	 * Side of each viewer avatar, set once in the viewer row's pre-draw pass as (width - 9 *
	 * mInterval) / 10.
	 */
	private int mHeight;
	/**
	 * Emoji resource names; the null check in initDatas makes the one-time setup run only while
	 * this is still unset.
	 */
	private List<String> mReslist;
	private EMConversation mConversation;
	private View mMumber;

	/** 适配器 **/
	private SportDetailCommentAdapter mAdapter;
	/**
	 * True when the current time is earlier than one day after the activity time.
	 */
	private boolean timeout;
	private long timeGap;
	/**
	 * User status last passed to readStatus; apply() reads it, and values 1 and 2 route to the
	 * cancel dialog instead of a new application.
	 */
	private int statu = 0;
	/**
	 * Running list of every comment loaded since the last refresh, appended page by page so list
	 * clicks can be mapped back to a Comment.
	 */
	private List<Comment> mcomments = new ArrayList<Comment>();
	private ImageView tvActiveStatus;
	/**
	 * True when the cached user is the sponsor; set in refreshActiveDatas and read by readStatus,
	 * the apply button and the group chat greeting.
	 */
	private boolean isSelf;
	private PricePackAdapter padapter;
	/**
	 * Raw activity content; the intro text shows the part after "###" and the intro page receives
	 * the whole string.
	 */
	private String ActiveContent;
	private MyDelCommentPop mDelCommentPop;
	private PayActivity payActivity;
	/**
	 * 1 makes the send button post a reply to commentId, 0 makes it post a new comment on the
	 * activity.
	 */
	private int isComment = 0;
	/**
	 * Reply hint text and the nickname of the comment being answered; sending takes the reply path
	 * only when the nickname is non-null.
	 */
	private String mreturn, mreturnname;
	/**
	 * Row picked in the price package dialog, reset to 0 each time the dialog opens.
	 */
	private int index;
	/**
	 * Id of the comment a reply goes to, set when another user's comment is tapped.
	 */
	private int commentId;
	/**
	 * Holds the id of the user's own comment chosen in the delete popup, which the delete button
	 * sends to the server.
	 */
	private int myposition;
	/**
	 * Price packages last loaded by GetPricePackage, kept in the same order as the dialog adapter
	 * so the selected row index picks the matching package.
	 */
	private List<PricePackage> PricePackage = new ArrayList<PricePackage>();
	BaseActivity activity;
	/**
	 * Static handle to the latest created instance, assigned in onCreate.
	 */
	public static SportDetailActivity mInstance;
	/**
	 * Type from the intent: 1 shows the official badge, 0 hides it, and any other value calls
	 * readStatus(2, 2).
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_detail);
		mInstance = this;

		// req and sb are inherited fields, created here before any payment flow, and the app is
		// registered with msgApi at the same point.
		req = new PayReq();
		sb = new StringBuffer();

		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void initViews() {
		// Only looks up views and builds helpers; filling them with data is left to initDatas.
		payActivity = new PayActivity();
		activity = (BaseActivity) mContext;
		mIvScan = (ImageView) findViewById(R.id.iv_right_plus);
		mIvScan.setVisibility(View.VISIBLE);

		mDelCommentPop = new MyDelCommentPop(mContext);
		mInterval = getResources().getDimensionPixelOffset(R.dimen.padding_bottom_describe);

		// The header is inflated separately and later added to the comment list, so its children
		// are found through mHeadView rather than findViewById.
		mHeadView = View.inflate(mContext, R.layout.view_sport_detail_head, null);
		mLLUserContainer = (LinearLayout) mHeadView.findViewById(R.id.ll_user_container);
		mLLLookUserContainer = (LinearLayout) mHeadView.findViewById(R.id.ll_look_user);
		mRelAddress = (RelativeLayout) mHeadView.findViewById(R.id.rel_address);
		mIvAvatar = (ImageView) mHeadView.findViewById(R.id.iv_avatar);
		mTvLookNumber = (TextView) mHeadView.findViewById(R.id.tv_look_number);
		mLLInfoContainer = mHeadView.findViewById(R.id.ll_info);
		mTvMumber = (TextView) mHeadView.findViewById(R.id.tv_mumber);

		mTvName = (TextView) mHeadView.findViewById(R.id.tv_name);
		mTvSponsor = (TextView) mHeadView.findViewById(R.id.tv_sponsor);
		mTvDate = (TextView) mHeadView.findViewById(R.id.tv_date);
		mTvAddress = (TextView) mHeadView.findViewById(R.id.tv_address);
		mTvLimitSex = (TextView) mHeadView.findViewById(R.id.tv_limit_sex);
		mTvDistance = (TextView) mHeadView.findViewById(R.id.tv_distance);
		mTvSponsorLevel = (TextView) mHeadView.findViewById(R.id.tv_level);
		mTvCommentCount = (TextView) mHeadView.findViewById(R.id.tv_comment_count);
		mIvType = (ImageView) mHeadView.findViewById(R.id.iv_type);
		mIvOfficial = (ImageView) mHeadView.findViewById(R.id.iv_official);

		mNavBar = findViewById(R.id.nav_bar);
		mChatBar = findViewById(R.id.bar_bottom);
		// The shared chat bar layout also holds more and voice buttons; hiding them leaves only
		// text, emoji and send for comments.
		findViewById(R.id.btn_more).setVisibility(View.GONE);
		findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);

		mIvEmoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		mIvEmoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEtContent = ((PasteEditText) findViewById(R.id.et_sendmessage));
		mEmojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		mExpressionViewpager = (ViewPager) findViewById(R.id.vPager);
		mContainerMore = findViewById(R.id.more);
		mBtnApply = (Button) findViewById(R.id.btn_apply);
		mBtnChat = (Button) findViewById(R.id.btn_chat);
		mBtnInvite = (Button) findViewById(R.id.btn_invite);

		mLvComment = (RTPullListView) findViewById(R.id.lv_comment);

		mTvContent = (TextView) mHeadView.findViewById(R.id.tv_content);

		// Prompt view shown as an extra list header when there are no comments; noneDatasPrompt
		// adds and removes it.
		mPromptView = View.inflate(mContext, R.layout.view_prompt, null);
		mTvPrompt = (TextView) mPromptView.findViewById(R.id.tv_prompt);
		mMumber = mHeadView.findViewById(R.id.rl_mumber);
		mTvApply = (TextView) findViewById(R.id.ib_apply);
		mTvSportName = (TextView) mHeadView.findViewById(R.id.tv_sport_name);

		tvActiveStatus = (ImageView) mHeadView.findViewById(R.id.tv_active_status);
		mRelContent = (RelativeLayout) mHeadView.findViewById(R.id.rel_content);
		mIvSex = (ImageView) mHeadView.findViewById(R.id.iv_sex);

		mAdapter = new SportDetailCommentAdapter(mContext);
		padapter = new PricePackAdapter((BaseActivity) mContext, 0);

		// Round avatars whose corner radius comes from a dimension; the default avatar covers
		// loading, empty URLs and failures, and images are cached in memory and on disk.
		int radius = getResources().getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle).showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_sport_plan_detail);
		mTvPrompt.setText(R.string.lable_none_comment);
		// The page size of 12 is set only while the list has no adapter yet, which holds on the
		// first call.
		if (mLvComment.getAdapter() == null) {
			mLvComment.setPageSize(12); // 十二个评论
		}

		// The header goes in before setAdapter because ListView on older platform versions rejects
		// headers added after an adapter.
		mLvComment.addHeaderView(mHeadView, null, false);
		mLvComment.setAdapter(mAdapter);
		type = getIntentType();

		if (mReslist == null) {
			// Thirty-five names split into two pages by getGridChildView: the first 20, then the
			// remaining 15, each page with a delete key added.
			mReslist = getExpressionRes(35);

			List<View> views = new ArrayList<View>();
			View gv1 = getGridChildView(1);
			View gv2 = getGridChildView(2);
			views.add(gv1);
			views.add(gv2);
			mExpressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

			getIbRight().setImageResource(R.drawable.img_share);
			mBtnSend.setVisibility(View.VISIBLE);
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mBtnSend.setEnabled(false);
			// A null decode result leads to finish() further down instead of filling the screen.
			mActive = JsonDecoder.jsonToObject(getIntentData(), Active.class);
			timeout = false;
			// 比较现在的时间与活动时间
			try {
				// Formatting the current time and parsing it back drops milliseconds, so both
				// dates compare at one-second precision.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // 设置日期格式，定义为24小时制
				Date nowDate = new Date(); // 获取当前的时间
				String nowText = df.format(nowDate); // 将时间类格式化为年月日时分秒的字符串类型
				Date now = df.parse(nowText); // 将字符串转化为时间类
				Date date = df.parse(mActive.getTime());
				// Subtracts one extra day from the gap; with an activity 10 hours ahead the gap is
				// -34 hours and timeout becomes true, while with one 30 hours past it is +6 hours
				// and stays false.
				timeGap = now.getTime() - date.getTime() - 1000 * 60 * 60 * 24;
				if (timeGap < 0) {
					timeout = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (mActive == null) {
			finish();
		} else {
			ActiveContent = mActive.getContent();


			// An empty or missing content hides the whole intro section.
			if (ActiveContent == null || ActiveContent.isEmpty()) {
				mRelContent.setVisibility(View.GONE);

			} else {
				mRelContent.setVisibility(View.VISIBLE);
				// For personal activities the text after the first "###" is shown, so "A###B###C"
				// shows "B"; without a "###" a fixed prompt to open the details appears, while
				// other types fall back to the whole content.
				if(type==1|| mActive.getType() ==1) {//个人活动详情截取
					if (ActiveContent.split("###").length > 1) {
						mTvContent.setText("" + ActiveContent.split("###")[1]);
					} else
					{
						mTvContent.setText("查看介绍详情");
					}
				}else{
					if (ActiveContent.split("###").length > 1)
						mTvContent.setText("" + ActiveContent.split("###")[1]);
					else
						mTvContent.setText(ActiveContent);
				}

			}
			refreshActiveDatas();
			// add join users name avatar datas
			ViewTreeObserver vtoContainer = mLLUserContainer.getViewTreeObserver();
			// The container width is only known after layout, so this pre-draw listener fills the
			// joined row once; isMeasured blocks repeats and returning true lets the frame draw.
			vtoContainer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				private boolean isMeasured;

				@Override
				public boolean onPreDraw() {
					if (!isMeasured) {
						int width = mLLUserContainer.getMeasuredWidth();
						List<User> users = mActive.getUsers();
						if (users != null) {
							mTvMumber.setText(getString(R.string.lable_people_number, mActive.getPart()));
							addJoinPeopleDatas(users, mLLUserContainer, width);
						} else {
							mTvMumber.setText(getString(R.string.lable_people_number, 0));
						}
						isMeasured = true;
					}
					return true;
				}
			});
			// Loads the first comment page only when the adapter is empty.
			if (mAdapter.getCount() == 0) {
				onRefresh(); // refresh datas from server fetch data
			}
			// Puts the no-comments prompt in place until the first comment page arrives.
			noneDatasPrompt(0);
			// add loook active users avatar datas
			ViewTreeObserver vto = mLLLookUserContainer.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				private boolean isMeasured;

				@Override
				public boolean onPreDraw() {
					if (!isMeasured) {
						int width = mLLLookUserContainer.getMeasuredWidth();
						// Fits ten avatar slots with nine gaps; a 1000 px row with a 20 px gap
						// gives (1000 - 180) / 10 = 82 px avatars.
						mHeight = (width - 9 * mInterval) / 10;
						mLLLookUserContainer.removeAllViews();
						List<User> users = mActive.getLookUsers();
						if (users != null && users.size() > 0) {
							addLookPeopleDatas(users, mLLLookUserContainer, width);
						}
						isMeasured = true;
					}
					return true;
				}
			});

			if (Constants.CACHES.USER != null) {
				String key = Constants.CACHES.USER.getId() + "ACTIVE" + mActive.getId();
				mPreferences.getBoolean(key, false);
			}
			// The badge is shown only for type 1; types other than 0 and 1 go through readStatus
			// with status 2 for both, and the applicant check below then sets the final button
			// state.
			if (type == 1)
				mIvOfficial.setVisibility(View.VISIBLE);
			else if(type==0)
				mIvOfficial.setVisibility(View.GONE);
			else
				readStatus(2, 2);

			int activeStatus = mActive.getStatus();
			Applicant applicant = mActive.getUserActive();

			// This repeats the readStatus call made inside refreshActiveDatas, and this call's
			// result is what stays on screen. Without an applicant record, the user has not applied
			// (0).
			if (applicant != null) {
				int status = applicant.getStatus();
				readStatus(activeStatus, status);
			} else {
				readStatus(activeStatus, 0);
			}

		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initListeners() {
		mIvScan.setOnClickListener(this);
		mTvApply.setOnClickListener(this);
		mTvMumber.setOnClickListener(this);
		mEtContent.setOnClickListener(this);
		mEtContent.addTextChangedListener(this);
		mIvEmoticonsNormal.setOnClickListener(this);
		mIvEmoticonsChecked.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		getIbRight().setOnClickListener(this);
		mLvComment.setOnRefreshListener(this);
		mLvComment.setOnGetMoreListener(this);
		mRelContent.setOnClickListener(this);
		mTvLookNumber.setOnClickListener(this);
		mRelAddress.setOnClickListener(this);
		// Any touch on the list collapses the input bar and keyboard; returning false leaves
		// scrolling and item clicks working.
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

	@Override
	public void onClick(View v) {
		// Routes every click registered in initListeners and on the delete popup by view id; most
		// actions that touch the server first pass isLogin().
		switch (v.getId()) {
		case R.id.iv_avatar:
			if (isLogin()) {
				// Loads the sponsor's profile from the server, then opens that user's feed with
				// the loaded user as JSON and code 2.
				getUserById(mContext, mActive.getUserId(), new MRunnable<User>() {
					@Override
					public void run(User userTemp) {
						intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(userTemp), 2);
					}
				});
			}
			break;
		case R.id.iv_right:
			if (isLogin()) {
				Share(mActive);
			}
			break;
		case R.id.btn_cancel:
			if (isLogin()) {
				mDelCommentPop.dismiss();
			}
			break;
		// 点击跳转地图页面
		case R.id.rel_address:
			// Hands the stored coordinates and address to the map screen as extras.
			double latitude = mActive.getLatitude();
			double longitude = mActive.getLongitude();
			String address = mActive.getAddress();
			Intent intent = new Intent(mContext, BaiduMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			startActivity(intent);
			break;
		// The member list opens only when the activity carries at least one joined user.
		case R.id.tv_mumber: {
			List<User> users = mActive.getUsers();
			if (users != null && users.size() > 0) {
				intent(MumberActivity.class, JsonDecoder.objectToJson(mActive), Constants.TYPE.TYPE_GROUP_ACTIVE);
			}
			break;
		}
		case R.id.btn_comment:
			if (isLogin()) {
				mNavBar.setVisibility(View.GONE);
				mChatBar.setVisibility(View.VISIBLE);
				mEtContent.requestFocus();
				showKeyboard();
				// Opening the bar from the comment button always resets to posting a new comment,
				// not a reply.
				isComment = 0;
			}
			break;
		case R.id.btn_chat:
			if (isLogin()) {
				// Asks the server to add the user to the activity's group, then opens the chat
				// from joinGroup's success callback.
				joinGroup(mActive.getId());
			}
			break;
		// 活动状态
		case R.id.ib_apply:
			if (isLogin()) {
				if (isSelf) {
					// The sponsor gets the admin page with a request code, and its result reloads
					// the activity in onActivityResult.
					intentDataForResult(ApplyAdminActivity.class, JsonDecoder.objectToJson(mActive), Constants.REQUEST_CODE.REQUEST_CODE_APPLY_ADMIN);
				} else {
					if (isLogin()) {
						// Reloads the user from the server first so the cached run money is
						// current before apply() runs.
						getUserById(mContext, Constants.CACHES.USER.getId(), new MRunnable<User>() {
							@Override
							public void run(User loadedUser) {
								Constants.CACHES.USER.setRunMoney(loadedUser.getRunMoney());
								apply(mContext, mActive.getId(), Constants.CACHES.USER.getId());
							}
						});
					}
				}
			}
			break;
		case R.id.btn_invite:
			intentData(InviteUserListActivity.class, JsonDecoder.objectToJson(mActive));
			break;
		case R.id.iv_right_plus:// 扫一扫
			// Passes the activity as JSON to the scanner screen.
			intentData(CaptureActivity.class, JsonDecoder.objectToJson(mActive));
			break;
		case R.id.et_sendmessage:
			// Tapping the input closes the emoji panel so the keyboard takes its place.
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mEmojiIconContainer.setVisibility(View.GONE);
			mContainerMore.setVisibility(View.GONE);
			break;
		// 点击面板切换
		case R.id.iv_emoticons_normal:
			// Swaps the emoji toggle icons, shows the panel and hides the keyboard so they do not
			// overlap.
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
		// 发送
		case R.id.btn_send:
			String content = getText(mEtContent);
			hideKeyboard();
			// A tapped comment from another user sets isComment to 1 and mreturnname, which makes
			// the send a reply; otherwise it is a comment with business type 1 on the activity.
			if (isComment == 1 && mreturnname != null) {

				ReplyComment(mContext, commentId, Constants.CACHES.USER.getId(), content);
			} else {
				comment(mContext, Constants.CACHES.USER.getId(), mActive.getId(), 1, content);
			}
			// Clears any reply hint left by a tapped comment.
			mEtContent.setHint("");
			break;
		case R.id.btn_look_deteail:
			if (isLogin()) {
				mDelCommentPop.dismiss();
				// Deletes the user's own comment whose id was stored when it was tapped.
				DeleteComment(mContext, myposition, mActive.getId(), 1);
			}
			break;
		case R.id.rel_content:
			// Passes the raw content and the activity type to the intro page.
			intent(ActiveIntroduceAtivity.class, ActiveContent, mActive.getType());
			break;
		case R.id.tv_look_number: {
			intent(MumberActivity.class, JsonDecoder.objectToJson(mActive), Constants.TYPE.TYPE_GROUP_LOOK);

			break;
		}
		default:
			break;
		}
	}

	// 判断活动状态,以及所属用户的状态
	public void readStatus(int activeStatus, int userstatus) {
		// Maps the activity status and the user's status to the apply button and status image;
		// with no cached user only the image changes, and status pairs not listed leave the views
		// as they were.
		d("active status-->" + activeStatus);

		// Stored before any branch so apply() always sees the status last shown.
		statu = userstatus;

		if (Constants.CACHES.USER != null) {
			// The sponsor always gets an enabled manage button, whatever the statuses; only the
			// image depends on activeStatus.
			if (isSelf) {
				// 自己发起的活动
				mTvApply.setText("管理");
				mTvApply.setEnabled(true);
				mTvApply.setBackgroundResource(R.drawable.btn_green_apply);

				if (activeStatus == 4) {
					tvActiveStatus
							.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_status_cancel));
				} else if (activeStatus == 2) {
					tvActiveStatus
							.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
				} else
					tvActiveStatus.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.img_status_applying));
			}
			// 正常状态
			else if (activeStatus == 1) {
				// In the normal state 0, 3 and 4 offer applying, while 1 and 2 offer cancelling
				// with different images.
				if (userstatus == 0) {
					mTvApply.setText("报名");
					mTvApply.setEnabled(true);
					mTvApply.setBackgroundResource(R.drawable.btn_green_apply);
					tvActiveStatus
							.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_applying));
				} else if (userstatus == 1) {
					tvActiveStatus.setBackgroundResource(R.drawable.img_active_apply);
					mTvApply.setText("取消");
					mTvApply.setEnabled(true);
					mTvApply.setBackgroundResource(R.drawable.btn_green_apply);
				} else if (userstatus == 2) {
					tvActiveStatus.setBackgroundResource(R.drawable.img_active_join);
					mTvApply.setText("取消");
					mTvApply.setEnabled(true);
					mTvApply.setBackgroundResource(R.drawable.btn_green_apply);
				} else if (userstatus == 4 || userstatus == 3) {
					tvActiveStatus.setBackgroundResource(R.drawable.img_status_applying);
					mTvApply.setText("报名");
					mTvApply.setEnabled(true);
					mTvApply.setBackgroundResource(R.drawable.btn_green_apply);
				}
			}
			// 中止状态
			else if (activeStatus == 2) {
				// In the aborted state only users with status 1 or 2 keep an enabled cancel
				// button; everyone else gets a gray, disabled apply button.
				if (userstatus == 0) {
					mTvApply.setText("报名");
					mTvApply.setEnabled(false);
					mTvApply.setBackgroundResource(R.drawable.btn_gray_apply);
					tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
				} else if (userstatus == 1) {
					tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_active_apply));
					mTvApply.setText("取消");
					mTvApply.setEnabled(true);
					mTvApply.setBackgroundResource(R.drawable.btn_green_apply);
				} else if (userstatus == 2) {
					tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_active_join));
					mTvApply.setText("取消");
					mTvApply.setEnabled(true);
					mTvApply.setBackgroundResource(R.drawable.btn_green_apply);
				} else {
					mTvApply.setText("报名");
					mTvApply.setEnabled(false);
					mTvApply.setBackgroundResource(R.drawable.btn_gray_apply);
					tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
				}

			}
			// 取消状态
			else if (activeStatus == 3 || activeStatus == 4) {
				// Statuses 3 and 4 always disable the button, whatever the user's status.
				mTvApply.setText("报名");
				mTvApply.setEnabled(false);
				mTvApply.setBackgroundResource(R.drawable.btn_gray_apply);
				tvActiveStatus.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.image_status_cancel));
			}
		} else {
			// Without a cached user the button is left untouched and only the status image is set.
			if (activeStatus == 4) {
				tvActiveStatus
						.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_status_cancel));
			} else if (activeStatus == 2) {
				tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
			} else
				tvActiveStatus
						.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_applying));
		}

	}

	// 刷新数据
	private void refreshActiveDatas() {
		// Sponsor check by user id; false when no user is cached.
		isSelf = Constants.CACHES.USER == null ? false : mActive.getUserId() == Constants.CACHES.USER.getId();
		int activeStatus = mActive.getStatus();
		Applicant applicant = mActive.getUserActive();

		if (applicant != null) {
			int status = applicant.getStatus();
			readStatus(activeStatus, status);
		} else {
			// Without an applicant record status 4 is used, which in the normal state shows an
			// enabled apply button.
			readStatus(activeStatus, 4);

		}
		
		
		// 公共的地方
		mTvName.setText(mActive.getCallText());
		try {
			String time = mActive.getTime();
			String beginTime = mActive.getBeginTime();
			String endTime = mActive.getEndTime();
			String dateAndWeek = Utils.getDateAndWeek(mContext, Utils.getDateByString(time), "MM月dd日");
			mTvDate.setText(dateAndWeek);
			// When the begin time contains "1753" the date line ends with a time-slice label found
			// at index timeSlice - 1; otherwise it ends with a begin~end range in HH:mm.
			if (beginTime.contains("1753")) {

				mTvDate.append(" " + Utils.getTimeSlice(mContext, mActive.getTimeSlice() - 1));
			} else {
				mTvDate.append(" " + Utils.getDate(mContext, beginTime, "HH:mm"));
				mTvDate.append("~");
				mTvDate.append(Utils.getDate(mContext, endTime, "HH:mm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTvAddress.setText(mActive.getAddress());
		// refresh distance
		double latitude = mActive.getLatitude();
		double longitude = mActive.getLongitude();
		LocationUtils locationUtils = GoApplication.getInstance().getLocationUtils();
		String distance = net.quanotec.app.base.utils.Utils.getDistance(mContext, latitude, longitude,
				locationUtils.getLatitude(), locationUtils.getLongitude());
		mTvDistance.setText("(" + distance + ")");

		String nickname;
		// The sponsor's remark name from the friend cache wins when it is non-empty; any missing
		// link in that chain falls back to the activity's nickname.
		User userTemp = Constants.CACHES.FRIEND_MAP.get(mActive.getUsername());
		if (userTemp != null) {
			Friend friend = userTemp.getFriend();
			if (friend != null) {
				nickname = friend.getFtoUName();
				if (nickname == null || nickname.isEmpty()) {
					nickname = mActive.getNickname();
				}
			} else {
				nickname = mActive.getNickname();
			}
		} else {
			nickname = mActive.getNickname();
		}
		mTvSponsor.setText(Utils.getUnkownByContent(mContext, nickname));
		mImageLoader.displayImage(mActive.getMidAvatar(), mIvAvatar, mOptions);
		// 男女限制
		int limitSex = mActive.getLimitSex();
		int limitPeople = mActive.getLimitPeople();
		// 根据价格显示价格
		mTvLimitSex.setText(Utils.getCost(mContext, mActive.getCost())+" ");
		if(mActive.getPrice()>0){
			if( mActive.getPaytype()==0)
				mTvLimitSex.append("-"+mActive.getPrice()+"元");
			else
				mTvLimitSex.append("-"+mActive.getPrice()+"动币");
		}
		// A limitSex of 3 leaves out the sex label: people 10 with sex 1 gives the sex label plus
		// the people text, people 10 with sex 3 gives the other people text, people 0 with sex 1
		// gives the sex label only, and 0 with 3 adds nothing.
		if (limitSex != 3 || limitPeople != 0) {
			if (limitPeople > 0 && limitSex != 3) {
				mTvLimitSex.append(Utils.getLimitSex(mContext, limitSex));
				mTvLimitSex.append(getString(R.string.lable_limited_people, limitPeople));
			} else if (limitPeople > 0 && limitSex == 3) {
				mTvLimitSex.append(getString(R.string.lable_limited_people_, limitPeople));
			} else if (limitPeople == 0 && limitSex != 3) {
				mTvLimitSex.append(Utils.getLimitSex(mContext, limitSex));
			}
		}
		mTvLookNumber.setText(String.valueOf(mActive.getLook()) + "人浏览了");
		// The sex field must hold a numeric string, as Integer.parseInt throws on anything else.
		mIvSex.setImageDrawable(Utils.getSexDraw(mContext, Integer.parseInt(mActive.getSex())));
		// The sport name is shown only when the id resolves to a known sport.
		Sport sport = Utils.getSport(mActive.getSport());
		if (sport != null) {
			mTvSportName.setText("(" + sport.getName() + ")");

		}

	}

	private void addLookPeopleDatas(final List<User> users, LinearLayout parent, int width) {

		int size = users.size();
		// Shows at most eight avatars: 12 viewers give 8, and 5 viewers give 5.
		for (int i = 0; i < (size >= 9 ? 8 : size); i++) {
			ImageView userAvatar = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight, mHeight);
			// Built once on first use, with the rounding radius taken from mHeight.
			if (mOptionsLook == null)
				mOptionsLook = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_cricle)
						.showImageOnFail(R.drawable.default_avatar_cricle)
						.showImageOnLoading(R.drawable.default_avatar_cricle).cacheInMemory(true).cacheOnDisc(true)
						.displayer(new RoundedBitmapDisplayer(mHeight)).build();
			if (i == 0) {
				params.leftMargin = 0;
			}
			else {
				// Avatars after the first are spaced (mInterval + 3) * 2 px apart, so a 20 px gap
				// gives 46 px.
				params.leftMargin = (mInterval + 3) * 2;
			}
			userAvatar.setLayoutParams(params);
			mLLLookUserContainer.addView(userAvatar);
			final User user = users.get(i);
			activity.mImageLoader.displayImage(user.getSmallAvatar(), userAvatar, mOptionsLook);

			// When eight or more viewers exist, the eighth slot also gets a translucent "more"
			// button that opens the full viewer list.
			if (i == 7) {
				// 最后一个头像上叠加“更多”按钮
				ImageView getMore = new ImageView(mContext);
				LinearLayout.LayoutParams paramsMore = new LinearLayout.LayoutParams(mHeight, mHeight);
				// A negative margin equal to the avatar size pulls the button back over the eighth
				// avatar so the two overlap.
				paramsMore.leftMargin = -mHeight;
				getMore.setLayoutParams(paramsMore);
				int padding = getResources().getDimensionPixelOffset(R.dimen.height_reister_avatar_bg);
				getMore.setPadding(padding, padding, padding, padding);
				mLLLookUserContainer.addView(getMore);
				getMore.setBackgroundResource(R.drawable.iv_circle_sportlook);
				// Alpha 130 of 255 lets the avatar underneath show through.
				getMore.getBackground().setAlpha(130);
				getMore.setImageResource(R.drawable.iv_sportlook_more);

				getMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent(MumberActivity.class, JsonDecoder.objectToJson(mActive), Constants.TYPE.TYPE_GROUP_LOOK);
					}
				});
			} else {
				userAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (activity.isLogin())
							activity.getUserById(activity, user.getId(), new MRunnable<User>() {
								@Override
								public void run(User loadedUser) {
									((BaseActivity) mContext).intent(FriendDynamicActivity.class,
											JsonDecoder.objectToJson(loadedUser), 1);
								}
							});
					}
				});
			}

		}
	}

	private void addJoinPeopleDatas(final List<User> users, LinearLayout parent, int width) {
		if (parent != null) {
			parent.removeAllViews();
			int size = users.size();
			// Row count is size / 5 rounded up, so 7 users give 2 rows.
			for (int i = 0; i < (size / COL_NUM) + (size % COL_NUM > 0 ? 1 : 0); i++) {
				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				final LinearLayout layout = new LinearLayout(mContext);
				if (i == 0) {
					childParams.setMargins(0, 0, 0, 0);
				} else {
					childParams.setMargins(0, mInterval, 0, 0);
				}
				layout.setLayoutParams(childParams);
				parent.addView(layout);
				// Splits the width into five cells with four gaps; 1000 px with 20 px gaps gives
				// (1000 - 80) / 5 = 184 px cells.
				int w = (width - mInterval * (COL_NUM - 1)) / COL_NUM;
				for (int j = 0; j < COL_NUM; j++) {

					final int position = i * COL_NUM + j;
					// This return ends the whole method, not just the row, once users run out.
					if (position >= size)
						return;
					// 判断是否是最后一个 是-跳转到名单界面
					final User user = users.get(position);
					LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(w, w);
					if (j == 0) {
						contentParams.setMargins(0, 0, 0, 0);
					} else {
						contentParams.setMargins(mInterval, 0, 0, 0);
					}

					ImageView ivAvatar = new ImageView(mContext);
					ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
					layout.addView(ivAvatar, contentParams);
					ivAvatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The cell at position 4 opens the joined member list; every other
							// cell loads that user's profile and opens their feed.
							if (position == 4) {
								intent(MumberActivity.class, JsonDecoder.objectToJson(mActive), Constants.TYPE.TYPE_GROUP_ACTIVE);
							} else {
								if (isLogin())
									getUserById(mContext, user.getId(), new MRunnable<User>() {
										@Override
										public void run(User loadedUser) {
											intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(loadedUser), 1);
										}
									});
							}
						}
					});
					// Returns right after wiring the cell at position 4, so at most five cells are
					// built and only the first four load an avatar image.
					if (position >= 4)
						return;
					mImageLoader.displayImage(user.getMidAvatar(), ivAvatar, mOptions);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void addCommentDatas(LinearLayout parent, List<Comment> comments) {
		// Clears the given container and rebuilds one inflated row per comment from this batch.
		parent.removeAllViews();

		// Adds this batch to mcomments and sets the count label to the batch size, not to a
		// running total.
		mcomments.addAll(comments);
		mTvCommentCount.setText(getString(R.string.lable_active_comment, comments.size()));
		for (int i = 0; i < comments.size(); i++) {
			final Comment comment = comments.get(i);

			View itemView = View.inflate(mContext, R.layout.item_user_comment, null);
			ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
			mImageLoader.displayImage(comment.getMidAvatar(), ivAvatar, mOptions);
			TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			TextView tvUser = (TextView) itemView.findViewById(R.id.tv_user);
			tvUser.setText(Utils.getUnkownByContent(mContext, comment.getNickname()));
			tvUser.setCompoundDrawables(Utils.getSexDraw(mContext, Integer.parseInt(comment.getSex())), null, null,
					null);
			tvTime.setText(Utils.getTimestampString(comment.getCreateDate()));
			TextView tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
			tvComment.setText(Utils.getText(mContext, comment.getComment()), TextView.BufferType.SPANNABLE);
			TextView tvLevel = (TextView) itemView.findViewById(R.id.tv_level);

			parent.addView(itemView);

			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getUserById(mContext, comment.getUserId(), new MRunnable<User>() {
						@Override
						public void run(User loadedUser) {
							intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(loadedUser), 1);
						}
					});
				}
			});

		}
	}

	@Override
	protected void getActiveDetailSuccess(Active active) {
		super.getActiveDetailSuccess(active);
		// Called after getActiveDetail, for example from onActivityResult; swaps in the fresh
		// activity and redraws the header and button state.
		mActive = active;
		refreshActiveDatas();
	} 
	
	/**
	 * 分享
	 * 
	 * @param active
	 */
	
	public void Share(final Active active) {
		// Loads the sponsor's profile by id, then builds the share link and text from it before
		// opening the share sheet.
		API<User> api = new API<User>(null) {
			@Override
			public void success(User userInfo) {
				// A null profile falls back to the cached logged-in user, whose id then goes into
				// the share link.
				if (userInfo == null) {
					userInfo = Constants.CACHES.USER;
				}
				int userId = userInfo.getId();
				// The link carries the activity id and the profile user's id; the text carries
				// that nickname and the sport name, or "" for an unknown sport.
				String url = getString(R.string.share_active_detail_url, mActive.getId(), userId);
				Sport sport = Utils.getSport(mActive.getSport());

				String text = getString(R.string.share_text_active, userInfo.getNickname(), sport == null ? "" : sport.getName());
				showShare(mActive.getCallText(), url, text, userInfo.getMidAvatar(), url, text, url, false);
				Log.i("test",
						mActive.getCallText() + "\n" + url + "\n" + text + "\n" + "arg0.getMidAvatar()"
								+ userInfo.getMidAvatar() + "\n" + url + "\n" + text + "\n" + url);
			}

			@Override
			public void failure(HttpException error, String message) {
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "GetUserInfoById");
		params.put("userId", active.getUserId());
		// The profile request uses the sponsor's id from the passed activity, while the success
		// callback reads mActive.
		api.request("api", params, User.class);
	}

	/**
	 * 加入群聊
	 * 
	 * @param activeId
	 */
	private void joinGroup(final int activeId) {
		// Sends JoinActiveGroup with the cached user id, so a user must be cached before this
		// runs.
		API<String> api = new API<String>(mContext) {

			@Override
			public void success(String result) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 第一次进入群聊，发一个user说进入群聊的提的消息
						String keyPompt = mActive.getGroupId() + "GROUP_CHAT_PROMPT"
								+ Constants.CACHES.USER.getUsername();
						// The preference key joins group id, a fixed tag and the username, so the
						// greeting runs at most once per group and user on this device.
						boolean isPrompt = mPreferences.getBoolean(keyPompt, false);
						// The sponsor gets no greeting; the flag is saved before the message is
						// built.
						if (!isPrompt && !isSelf) {
							mPreferences.edit().putBoolean(keyPompt, true).commit();
							String inviteMessage = getString(R.string.chat_inviter_message,
									Constants.CACHES.USER.getNickname());
							// Builds a local received group message that appears to come from the
							// sponsor, stores it in the chat history and triggers a new-message
							// notification, without sending anything to the server.
							EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
							msg.setChatType(EMMessage.ChatType.GroupChat);
							msg.setFrom(mActive.getUsername());
							msg.setTo(mActive.getGroupId());
							msg.setMsgId(UUID.randomUUID().toString());
							TextMessageBody txtBody = new TextMessageBody(inviteMessage);
							msg.addBody(txtBody);
							EMChatManager.getInstance().saveMessage(msg);
							EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
						}
					}
				}).start();
				// Opens the group chat at once, without waiting for the background greeting
				// thread.
				intentGroupChat(mActive.getGroupId(), mActive, Constants.TYPE.TYPE_GROUP_ACTIVE);
			}

			@Override
			public void failure(HttpException error, String message) {
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "JoinActiveGroup");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("activeId", activeId);
		api.request("api", params, String.class);
	}

	@Override
	protected void commentSuccess(Context context, int userid, int businessId, int type, String comment) {
		super.commentSuccess(context, userid, businessId, type, comment);

		// Only type 1 comments, the activity comments posted here, reset the input panel and
		// reload the list.
		if (type == 1) {
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
			mContainerMore.setVisibility(View.GONE);
			mEtContent.setText("");
			// RESULT_OK tells the caller the comments changed; onRefresh reloads page 1 and
			// initCommentBar hides the input bar.
			setResult(RESULT_OK);
			onRefresh();
			initCommentBar();
		}
	}

	@Override
	protected void ReplyCommentSuccess(Context context, int CommentId, int UserId, String replycomment) {
		// Same reset as for a new comment: clear the input, report RESULT_OK, reload page 1, hide
		// the bar.
		super.ReplyCommentSuccess(context, CommentId, UserId, replycomment);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		mContainerMore.setVisibility(View.GONE);
		mEtContent.setText("");
		setResult(RESULT_OK);
		onRefresh();
		initCommentBar();
	}

	@Override
	protected void DeleteCommentSuccess(Context context, int id, int actvieid, int type) {
		super.DeleteCommentSuccess(context, id, actvieid, type);
		// After a delete the list reloads from page 1 and the input bar closes.
		setResult(RESULT_OK);
		onRefresh();
		initCommentBar();
	}

	private void initCommentBar() {
		// Restores the nav bar and clears the input; clearing it also disables send through
		// onTextChanged.
		mChatBar.setVisibility(View.GONE);
		mNavBar.setVisibility(View.VISIBLE);
		mEtContent.setText(null);
		mContainerMore.setVisibility(View.GONE);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void commentFailure() {
		super.commentFailure();
	}

	@Override
	protected void getCommentFailure() {
		super.getCommentFailure();
		// Passes false for page 1 and true for later pages, the same flag as on success.
		boolean isMore = true;
		if (mPage == 1) {
			isMore = false;
		}
		mAdapter.setDatas(null, isMore);
		// Reports zero loaded rows to the pull list, then updates the count label and the
		// no-comments prompt from what the adapter holds.
		mLvComment.sendHandle(0);
		int count = mAdapter.getCount();
		mTvCommentCount.setText(String.valueOf(count) + "评论");
		noneDatasPrompt(count);

	}

	private void noneDatasPrompt(int size) {
		// The list always has the detail header, so the prompt is removed first, then added back
		// when size is 0, which keeps at most one prompt header.
		int count = mLvComment.getHeaderViewsCount();
		if (count > 0) {
			mLvComment.removeHeaderView(mPromptView);
			mTvCommentCount.setVisibility(View.VISIBLE);
			mTvCommentCount.setText(String.valueOf(mAdapter.getCount()) + "评论");
		}
		if (size == 0) {
			mLvComment.addHeaderView(mPromptView, null, false);
			mTvCommentCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getCommentSuccess(Context context, List<Comment> datas) {
		super.getCommentSuccess(context, datas);
		// Passes false only for page 1; later pages pass true.
		boolean isMore = true;
		if (mPage == 1) {
			isMore = false;
		}
		mAdapter.setDatas(datas, isMore);
		// Appends to mcomments so its order matches the list rows across pages; onRefresh empties
		// it.
		mcomments.addAll(datas);
		mLvComment.sendHandle(datas.size());
		mTvCommentCount.setText(String.valueOf(mAdapter.getCount()) + "评论");
		int count = mAdapter.getCount();
		// List position 2 is treated as the first comment, mcomments index 0, hence the position -
		// 2 offset in each lookup.
		mLvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isLogin()) {
					Log.i("test", "comment.getReUserId()" + mcomments.get(position - 2).getReUserId() + "   "
							+ mcomments.get(position - 2).getReUsername());
					// Tapping one's own comment opens the delete popup and stores that comment's
					// id for the delete action.
					if (Constants.CACHES.USER.getId() == mcomments.get(position - 2).getUserId()) {

						mDelCommentPop.showAtLocation(view);
						myposition = mcomments.get(position - 2).getId();
					} else {
						commentId = mcomments.get(position - 2).getId();
						// Tapping another user's comment sets up a reply: target id, nickname and
						// hint, then shows the input bar with the keyboard.
						isComment = 1;
						mreturn = "回复" + "  " + mcomments.get(position - 2).getNickname() + ": ";
						mreturnname = mcomments.get(position - 2).getNickname();

						mEtContent.setHint(mreturn);
						// 弹出软键盘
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

	@Override
	public void onBackPressed() {
		// While the input bar is open, back only closes it; the next back leaves the screen.
		if (mChatBar.getVisibility() == View.VISIBLE) {
			initCommentBar();
		} else {
			super.onBackPressed();
		}
	}

	public void apply(final Context context, final int activeId, final int userId) {
		// Statuses 1 and 2 mean the user is already in, so this asks to cancel and sends status 4;
		// other statuses start a new application.
		if (statu == 1 || statu == 2) {
			IOSDialog mDialog = new IOSDialog(context);
			mDialog.setMessage(R.string.toast_cancel_join_active);
			mDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends status 4 through the base class, and the handler then marks the local
					// applicant record as 4.
					activity.apply(mContext, activeId, userId, 4, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							// Only changes an existing applicant record; none is created here.
							if (mActive.getUserActive() != null)
								mActive.getUserActive().setStatus(4);
							return false;
						}
					}));
				}
			});
			mDialog.setNegativeButton(R.string.btn_cancel, null);
			mDialog.show();
		} else {
			// A price above zero goes through payment screens instead of a direct server save.
			if (mActive.getPrice() > 0) {
				// 判断是否有赛事包功能
				if (mActive.getIsChoosePrice() == 1) {
					// 拿到赛事包
					index = 0;
					// With price packages on, a dialog lists them; the selection starts at row 0
					// and GetPricePackage fills the list once the request returns.
					final View view = LayoutInflater.from(mContext).inflate(R.layout.view_pricepack, null);
					final ListView list = (ListView) view.findViewById(R.id.li_packlist);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					tv_title.setText("赛事包");
					final Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
					list.setAdapter(padapter);
					padapter.changeSelected(0);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							padapter.changeSelected(position);
							index = position;
						}

					});
					// The request is asynchronous, so the dialog can show before any package
					// arrives.
					GetPricePackage(mContext, mActive.getId());
					final IOSDialog mDialog = new IOSDialog(mContext);
					mDialog.setContentView(view);
					btn_ensure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An index past the loaded packages, for example before they arrive
							// when the list is empty, makes the confirm button do nothing.
							if (index >= PricePackage.size())
								return;
							PricePackage mPackage = PricePackage.get(index);
							// 需要填写资料时先跳转到资料页面
							if (mActive.getIsSaveProfile() == 1) {
								// Activities that need a profile go to the info form first, others
								// straight to payment; the activity and package go as extras, so
								// both types must stay Serializable or Parcelable.
								Intent intent = new Intent(SportDetailActivity.this, AddInfoActivity.class);
								intent.putExtra("IsSaveProfile", mActive.getIsSaveProfile());
								intent.putExtra("mPackage", mPackage);
								intent.putExtra("mActive", mActive);
								startActivity(intent);
								mDialog.dismiss();
							} else {
								Intent intent = new Intent(SportDetailActivity.this, PayActivity.class);
								intent.putExtra("mPackage", mPackage);
								intent.putExtra("mActive", mActive);
								startActivity(intent);
								mDialog.dismiss();
							}
						}
					});
					mDialog.show();

				} else {
					// 需要填写资料时先跳转到资料页面
					if (mActive.getIsSaveProfile() == 1) {
						Intent intent = new Intent(this, AddInfoActivity.class);
						intent.putExtra("IsSaveProfile", mActive.getIsSaveProfile());
						intent.putExtra("mActive", mActive);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, PayActivity.class);
						intent.putExtra("mActive", mActive);
						startActivity(intent);
					}
				}
			} else {
				// A free activity is saved as a UserActive record, and on success applySuccess
				// runs with status 1.
				API<String> api = new API<String>(context) {
					@Override
					public void success(String other) {
						loadDismiss();
						applySuccess(context, activeId, userId, 1);
					}

					@Override
					public void failure(HttpException error, String msg) {
						loadDismiss();
					}

				};
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("command", "Save");
				params.put("o", "UserActive");
				params.put("activeId", activeId);
				params.put("userId", userId);
				api.request("api", params, String.class);
			}
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 * @param username
	 */
	private void sendText(String content, String username) {
		// Null or empty content sends nothing.
		if (content == null || content.isEmpty()) {
			return;
		}
		// The conversation is fetched by username only when a user is cached; otherwise the last
		// one stored in mConversation is used.
		if (Constants.CACHES.USER != null) {
			// 获取当前会话，username为会话的人或者群聊的id
			mConversation = EMChatManager.getInstance().getConversation(username);
		}
		// 创建消息 EMMessage.Type有两种，TXT和IMAGE
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 创建一个文本消息体
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		// The message goes into the local conversation before sending; a send failure is only
		// printed and the message stays there.
		message.setReceipt(username);
		// 将消息加入到此会话对象中
		mConversation.addMessage(message);

		try {
			// 发送消息
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void applySuccess(Context context, int activeId, int userId, int status) {
		super.applySuccess(context, activeId, userId, status);
		// Statuses 1 and 2 add the cached user and raise the count, so 5 joined becomes 6; any
		// other status removes the user and lowers it.
		int partNum = mActive.getPart();
		if (status == 1 || status == 2) {
			showText(R.string.toast_apply_success_prompt);
			if (mActive.getUsers() != null)
				mActive.getUsers().add(Constants.CACHES.USER);
			partNum++;
		} else {
			showText(R.string.toast_apply_success_exit);
			if (mActive.getUsers() != null)
				mActive.getUsers().remove(Constants.CACHES.USER);
			partNum--;

		}
		mActive.setPart(partNum);
		readStatus(mActive.getStatus(), status);
		// Redraws the joined avatar row with the already measured width once readStatus has
		// updated the button.
		if (mActive.getUsers() != null)
			addJoinPeopleDatas(mActive.getUsers(), mLLUserContainer, mLLUserContainer.getMeasuredWidth());
	}

	// 输入框事件监听
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Send is enabled only while the input holds text.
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
	 * edittext点击事件
	 * 
	 * @param v
	 */
	public void editClick(View v) {
		// Closes the emoji panel, if open, and restores the toggle icons.
		if (mContainerMore.getVisibility() == View.VISIBLE) {
			mContainerMore.setVisibility(View.GONE);
			mIvEmoticonsNormal.setVisibility(View.VISIBLE);
			mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// Page 1 gets names 0 to 19 and page 2 gets 20 to the end, each with a delete key added,
		// so 35 names give 21 and 16 cells.
		if (i == 1) {
			list.addAll(mReslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(mReslist.subList(20, mReslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Any cell other than the delete key inserts an emoji; a failure in either
					// branch is printed and the input stays unchanged.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.torvaria.app.go.easemob.go.utils.SmileUtils");
						// Looks up a public static String field named after the cell on SmileUtils
						// and inserts its value as smiley text, so a missing field throws and is
						// caught below.
						Field field = clz.getField(filename);
						mEtContent.append(SmileUtils.getSmiledText(mContext, (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEtContent.getText())) {

							// Delete acts only when the cursor is past the start of non-empty
							// text.
							int selectionStart = mEtContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String tempStr = mEtContent.getText().toString().substring(0, selectionStart);
								// If the text from the last "[" before the cursor is a known
								// smiley key, the whole smiley is deleted: for "ab[x]" with the
								// cursor at 5 that is indices 2 to 5, leaving "ab"; otherwise only
								// the character before the cursor is deleted.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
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
	 * 获取表情资源名列表
	 * 
	 * @param getSum
	 * @return
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		// Builds names ee_1 through ee_N, so 35 gives 35 names and 0 gives an empty list.
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning screen, whatever the codes, reloads the activity from the server so the
		// header and button catch up.
		getActiveDetail(null, mActive.getId(), 0);

	}

	@Override
	public void onGetMore() {
		// The page number goes up before the request, so the first load-more asks for page 2.
		mPage++;
		getComment(null, mActive.getId(), 1, mPage);
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and requests it.
		mPage = 1;

		getComment(null, mActive.getId(), 1, mPage);
		// Removing a list from itself empties it, so the pages appended by getCommentSuccess start
		// over.
		mcomments.removeAll(mcomments);
	}

	// 点击空白处键盘收回
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches the children do not consume close the input bar and emoji panel and show the nav
		// bar again.
		mChatBar.setVisibility(View.GONE);
		mNavBar.setVisibility(View.VISIBLE);
		mContainerMore.setVisibility(View.GONE);
		mIvEmoticonsNormal.setVisibility(View.VISIBLE);
		mIvEmoticonsChecked.setVisibility(View.INVISIBLE);
		return super.onTouchEvent(event);
	}

	private void GetPricePackage(final Context context, int activeid) {
		// Shows a loading indicator that both callbacks dismiss.
		showLoad(context);
		API<List<PricePackage>> api = new API<List<PricePackage>>(context) {
			@Override
			public void success(List<PricePackage> other) {
				loadDismiss();
				padapter.setDatas(other);
				// Replaces the local list as well as the adapter data so the index picked in the
				// dialog maps to the right package.
				PricePackage.clear();
				PricePackage.addAll(other);
				padapter.notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException error, String msg) {
				loadDismiss();
			}

		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "GetPricePackage");
		params.put("active_id", activeid);
		// A TypeToken carries the generic list type, which a plain class literal cannot express,
		// so the JSON is decoded as a list of PricePackage.
		api.request("api", params, new TypeToken<List<PricePackage>>() {
		}.getType());

	}

}
