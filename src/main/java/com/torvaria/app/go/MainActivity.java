package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.example.jpushdemo.ExampleUtil;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.activity.ChatActivity;
import com.torvaria.app.go.easemob.go.activity.GroupsActivity;
import com.torvaria.app.go.easemob.go.db.InviteMessgeDao;
import com.torvaria.app.go.easemob.go.db.UserDao;
import com.torvaria.app.go.easemob.go.domain.InviteMessage;
import com.torvaria.app.go.easemob.go.domain.User;
import com.torvaria.app.go.easemob.go.utils.CommonUtils;
import com.torvaria.app.go.entitys.DynCount;
import com.torvaria.app.go.fragment.BaseFragment;
import com.torvaria.app.go.fragment.ChatFragment;
import com.torvaria.app.go.fragment.DiscoverAtttntionFragment;
import com.torvaria.app.go.fragment.DiscoverFragment;
import com.torvaria.app.go.fragment.LocationFragment;
import com.torvaria.app.go.fragment.MeFragment;
import com.torvaria.app.go.fragment.MessageFragment;
import com.torvaria.app.go.fragment.MyLocationFragment;
import com.torvaria.app.go.fragment.MySquareFragment;
import com.torvaria.app.go.fragment.NearbyFragment;
import com.torvaria.app.go.fragment.PlanFragment;
import com.torvaria.app.go.utils.BitmapCropUtil;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.NearbyFilterPop;
import com.torvaria.app.go.views.NewGuideFirstPopup;
import com.torvaria.app.go.views.NewGuideSecondPopup;
import com.torvaria.app.go.views.ScreenPopup;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.utils.exception.HttpException;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		LocationUtils.OnLocationListener, ScreenPopup.OnItemClickListener,
		PopupWindow.OnDismissListener {
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;
	private Button mBtnTempNav;
	private RelativeLayout mViewTopBar;
	private RelativeLayout mRelRightTitle, mRelLeftTitle;
	private Drawable mTempDraw;
	private int mIndex, mCurrentTabIndex;
	private Fragment mTempFragment;
	private Button mBtnLocation, mBtnPlan, mBtnFind, mBtnChat, mBtnMe,
			mBtnPublish;
	private LocationFragment mLocationFragment;
	private MyLocationFragment myLocationFragment;
	private NearbyFragment mNearbyFragment;
	private PlanFragment mPlanFragment;
	private MySquareFragment mySquareFragment;
	private DiscoverFragment mDiscoverFragment;
	private DiscoverAtttntionFragment discoverAtttntionFragment;
	private MessageFragment mMessageFragment;
	private MeFragment mMeFragment;
	private Map<String, Object> mSelectorMap = new HashMap<String, Object>();
	public static int f = 0;
	private ScreenPopup mSreenPopup;
	private NearbyFilterPop mFilterPop;
	private static int ChooseIndex;
	private Map<String, Object> mMap = new HashMap<String, Object>();
	private IOSDialog mConflictBuilder;// 冲突
	private IOSDialog accountRemovedBuilder;// 移除
	private boolean isConflictDialogShow;// 冲突对话框是否显示
	private boolean isAccountRemovedDialogShow;// 账号移出对话框显示
	private RelativeLayout mMainContain;
	private View mTopShaw;
	private NewMessageBroadcastReceiver mMsgReceiver;
	private ChatBroadcastReceiver mNewMesgBroadcast;
	private TextView mUnreadLabel;
	private InviteMessgeDao inviteMessgeDao;
	private UserDao userDao;
	/** 当前账号冲突 */
	public boolean isConflict;
	/** 当前账号被移除 */
	private boolean isCurrentAccountRemoved;
	public MainActivity mInstance;// this Activty
	private int isoneopen;// 第一次打开APP
	private NewGuideFirstPopup mGuideFirstPopup;
	private NewGuideSecondPopup mGuideSecondPopup;
	private Dialog mGuidDialog;

	/**
	 * 标识当前界面是否处在前台
	 */
	public static boolean isForeground = false;
	private int sysnum;
	private int jpushsum;

	public static DynCount mDynCount = new DynCount();

	/** 判断此界面是否已被销毁 */
	public static boolean isDestroy = false;

	private Dialog dialog;
	private SimpleDateFormat df;
	private int[] images = { R.drawable.imag_integral1,
			R.drawable.imag_integral2, R.drawable.imag_integral3,
			R.drawable.imag_integral4, R.drawable.imag_integral5 };
	private String mErrorMessage;
	private boolean isConnect;

	/**
	 * ack回执消息的BroadcastReceiver
	 */
	private BroadcastReceiver mAckMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					// 正在与对方单聊时不在这里标记回执
					if (ChatActivity.activityInstance != null
							&& msg.getChatType() == EMMessage.ChatType.Chat
							&& from.equals(ChatActivity.activityInstance
									.getToChatUsername()))
						return;
					msg.isAcked = true;
				}
			}
		}
	};

	/**
	 * 透传消息的BroadcastReceiver
	 */
	private BroadcastReceiver mCmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			e("收到透传消息");
			intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;
			try {
				d(String.format("透传消息：action:%s,message:%s", action,
						message.toString()));
				getResources().getString(R.string.receive_the_passthrough);
				if (action.equals("friendNotAttention")) {
					final String from = message.getStringAttribute("from");
					message.getStringAttribute("to");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 如果正在与此用户聊天，关闭聊天页面
							if (ChatActivity.activityInstance != null
									&& from.equals(ChatActivity.activityInstance
											.getToChatUsername())) {
								ChatActivity.activityInstance.finish();
							}
							try {
								deleteMessage(from);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (mCurrentTabIndex == mMessageFragment.getPage()) {
								mMessageFragment.refresh();
							} else if (mCurrentTabIndex == mMessageFragment
									.getPage()) {
								mMessageFragment.refresh();
							}
						}
					});
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	public NewGuideSecondPopup getmGuideSecondPopup() {
		return mGuideSecondPopup;
	}

	public View getmTopShaw() {
		return mTopShaw;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mSlidingAble = false;
		if (Constants.CACHES.USER != null) {

			if (savedInstanceState != null
					&& savedInstanceState.getBoolean("account_removed", false)) {
				GoApplication.getInstance().logout(null);
				finish();
				intent(LoginActivity.class);
				return;
			} else if (savedInstanceState != null
					&& savedInstanceState.getBoolean("isConflict", false)) {
				finish();
				intent(LoginActivity.class);
				return;
			} else {
				Log.i("test", "oncreate");
			}

		}
		setContentView(R.layout.activity_main);

	}

	@Override
	protected void initViews() {
		mTopShaw = findViewById(R.id.shaw_top);
		mViewTopBar = (RelativeLayout) findViewById(R.id.title_bar);
		mMainContain = (RelativeLayout) findViewById(R.id.main_container);
		mRelRightTitle = (RelativeLayout) findViewById(R.id.rel_right_title);
		mRelLeftTitle = (RelativeLayout) findViewById(R.id.rel_left_title);
		mBtnLocation = (Button) findViewById(R.id.btn_location);

		mBtnPlan = (Button) findViewById(R.id.btn_plan);
		mBtnPlan.setVisibility(View.GONE);
		mBtnFind = (Button) findViewById(R.id.btn_find);
		mBtnChat = (Button) findViewById(R.id.btn_chat);
		mBtnMe = (Button) findViewById(R.id.btn_me);
		mBtnPublish = (Button) findViewById(R.id.btn_publish);
		mUnreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		mDiscoverFragment = (DiscoverFragment) new DiscoverFragment()
				.setPage(0);
		discoverAtttntionFragment = (DiscoverAtttntionFragment) new DiscoverAtttntionFragment()
				.setPage(1);
		mLocationFragment = (LocationFragment) new LocationFragment()
				.setPage(0);
		myLocationFragment = (MyLocationFragment) new MyLocationFragment()
				.setPage(0);

		mySquareFragment = (MySquareFragment) new MySquareFragment()
				.setPage(1);
		mNearbyFragment = (NearbyFragment) new NearbyFragment()
				.setPage(1);
		mPlanFragment = (PlanFragment) new PlanFragment()
				.setPage(0);
		mMessageFragment = (MessageFragment) new MessageFragment()
				.setPage(2);
		mMeFragment = (MeFragment) new MeFragment()
				.setPage(3);
		mPreferences = getPreferences(MODE_PRIVATE);
		isoneopen = mPreferences.getInt("isoneopen", 0);

		if (isoneopen == 0) {
			mGuideFirstPopup = new NewGuideFirstPopup(this);
			mGuideSecondPopup = new NewGuideSecondPopup(mContext);
		}

		mSreenPopup = new ScreenPopup(mContext);
		mFilterPop = new NearbyFilterPop(mContext);
		df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	}

	@Override
	protected void initDatas() {

		registerMessageReceiver(); // 自定义通知栏展示是注册的广播
		umengupdate();

		if (Constants.CACHES.USER != null) {
			TestinAgent.setUserInfo(Constants.CACHES.USER.getNickname());
			// 获取未读消息数量
			GetDynCount(mContext, Constants.CACHES.USER.getId());
		}
		getTvTitle().setSelected(false);

		setTitle(R.string.title_filter);
		getBtnLeft().setText(null);
		MobclickAgent.updateOnlineConfig(this);// 配置行

		if (Constants.CACHES.USER != null) {
			if (getIntent().getBooleanExtra("conflict", false)
					&& !isConflictDialogShow) {
				// 显示帐号在别处登录dialog
				showConflictDialog();
			} else if (getIntent().getBooleanExtra(
					"account_removed", false)
					&& !isAccountRemovedDialogShow) {
				// 显示帐号已经被移除dialog
				showAccountRemovedDialog();
			}

			inviteMessgeDao = new InviteMessgeDao(MainActivity.this);
			userDao = new UserDao(MainActivity.this);
			// 注册一个接收消息的BroadcastReceiver
			mMsgReceiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(EMChatManager
					.getInstance().getNewMessageBroadcastAction());
			intentFilter.setPriority(3);
			registerReceiver(mMsgReceiver, intentFilter);

			// 注册一个ack回执消息的BroadcastReceiver
			IntentFilter ackMessageIntentFilter = new IntentFilter(
					EMChatManager.getInstance().getAckMessageBroadcastAction());
			ackMessageIntentFilter.setPriority(3);
			registerReceiver(mAckMessageReceiver, ackMessageIntentFilter);

			// 注册一个透传消息的BroadcastReceiver
			IntentFilter cmdMessageIntentFilter = new IntentFilter(
					EMChatManager.getInstance().getCmdMessageBroadcastAction());
			cmdMessageIntentFilter.setPriority(3);
			registerReceiver(mCmdMessageReceiver, cmdMessageIntentFilter);

			// setContactListener监听联系人的变化等
			EMContactManager.getInstance().setContactListener(
					new MyContactListener());
			// 注册一个监听连接状态的listener
			EMChatManager.getInstance().addConnectionListener(
					new MyConnectionListener());
			// 注册群聊相关的listener
			EMGroupManager.getInstance().addGroupChangeListener(
					new MyGroupChangeListener());

			// 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
			EMChat.getInstance().setAppInited();

		}
		setChooseCity();
		String islocation = mPreferences.getString("islocation", "");
		if ("no".equals(islocation)) {

			IOSDialog mDialog = new IOSDialog(mContext);
			mDialog.setMessage("由于您取消了定位将默认定位为上海~");
			mDialog.setPositiveButton(R.string.btn_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putString("islocation", "yes");
							editor.commit();
						}

					});
			mDialog.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putString("islocation", "yes");
							editor.commit();
						}

					});
			mDialog.show();
		}
		int upgrade_code = 10;
		if (!"".equals(MobclickAgent.getConfigParams(this, "versionCode"))) {
			upgrade_code = Integer.parseInt(MobclickAgent.getConfigParams(this,
					"versionCode"));
		}
		SharedPreferences.Editor editor  =mPreferences.edit();
		editor.putInt("versionCode", upgrade_code);
		editor.commit();
		
		onClick(mBtnLocation);
	}

	public void setChooseCity() {
		String city = GoApplication.city;

		if (city != null && !city.isEmpty()) {
			getBtnLeft().setText(city);
			mSelectorMap.put("address", city);
			onItemClick(mSelectorMap);
			Intent intent = new Intent();
		} else {

			getBtnLeft().setText(R.string.lable_mars);
		}
	}

	@Override
	protected void initListeners() {
		mBtnLocation.setOnClickListener(this);
		mBtnPlan.setOnClickListener(this);
		mBtnFind.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		mBtnMe.setOnClickListener(this);
		mBtnMe.setOnClickListener(this);
		mBtnPublish.setOnClickListener(this);
		mRelLeftTitle.setOnClickListener(this);
		mRelRightTitle.setOnClickListener(this);

		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		getIbRight().setOnClickListener(this);
		getTvTitle().setOnClickListener(this);
		mSreenPopup.setOnItemClickListener(this);
		GoApplication.getInstance().setOnLocationListener(this);
		mSreenPopup.setOnDismissListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BitmapCropUtil.cleanTempPic();
		if (!mMeFragment.isVisible()) {

			mTopShaw.setVisibility(View.VISIBLE);
		}
		isForeground = true;
		if (Constants.CACHES.USER != null
				&& (!isConflict || !isCurrentAccountRemoved)) {
			GetDynCount(mContext, Constants.CACHES.USER.getId());
			EMChatManager.getInstance().activityResumed();
		}
		mNewMesgBroadcast = new ChatBroadcastReceiver();
		IntentFilter filter = new IntentFilter("NEW_MESSAGE");
		registerReceiver(mNewMesgBroadcast, filter);

		if (f == 1) {
			clickNavBar(mBtnFind, R.drawable.nav_find_sel, R.drawable.nav_find);
			mIndex = showFragment(mDiscoverFragment);
			mDiscoverFragment.refreshTitle();
			f--;
		}
		if (f == 2) {
			clickNavBar(mBtnLocation, R.drawable.nav_location_sel,
					R.drawable.nav_location);
			mIndex = showFragment(myLocationFragment);
			myLocationFragment.refreshTitle();
			f -= 2;
		}

		// 首次安装显示的引导
		if (isoneopen == 0) {
			mGuideFirstPopup.showAtLocation(mMainContain);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("isoneopen", 1);
			editor.commit();
			isoneopen = 1;
		}

		if (Constants.CACHES.USER != null) {

			Date now = new Date();
			String today = df.format(now);
			String iSsignIn = mPreferences.getString("iSsignIn",
					"123456###1900-07-07");
			String signDate = iSsignIn.split("###")[1].toString();
			String tel = iSsignIn.split("###")[0].toString();
			if (!today.equals(signDate)
					|| !Constants.CACHES.USER.getTel().equals(tel)) {
				// 签到
				if (!today.equals(signDate)
						|| !Constants.CACHES.USER.getTel().equals(tel)) {
					signIn();
				}
			}

			String isChat = getIntent().getStringExtra("isChat");
			String activeId = getIntent().getStringExtra("activeId");

			if ("yes".equals(isChat)) {
				onClick(mBtnChat);
				getIntent().putExtra("isChat", "no");
			} else if (!"".equals(activeId) && !"0".equals(activeId)
					&& null != activeId) {
				getActiveDetail(mContext, Integer.parseInt(activeId), 0);
				getIntent().putExtra("activeId", "");
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mDiscoverFragment.isVisible()
				&& !mDiscoverFragment.onBackPressed()) {
			return;
		}
		showExitDailog(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (!myLocationFragment.isVisible()) {
					onClick(mBtnLocation);
				}
				moveTaskToBack(false);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

		if (!mMeFragment.isVisible()) {
			findViewById(R.id.shaw_top).setVisibility(View.VISIBLE);
		}
		switch (v.getId()) {
		case R.id.iv_right:
			if (isLogin()) {
				if (mMessageFragment.isVisible()) {
					intentType(FriendActivity.class, Constants.CACHES.USER
							.getId(), 0);
				} else if (mDiscoverFragment.isVisible()) {
					intentForResult(UploadPictureActivity.class, Constants.REQUEST_CODE.REQUEST_CODE_RELEASE_POST);
				}

			}
			break;
		case R.id.btn_left:
			if (mCurrentTabIndex == myLocationFragment.getPage()) {
				if (MyLocationFragment.VPAGET_INDEX == 1) {
					intentForResult(CityActivity.class, REQUSET_CODE.REQUSET_CITY);
				} else {
					intent(RankListActivity.class);
				}
			}
			break;
		case R.id.btn_location:
			if (!mLocationFragment.isVisible()) {
				mImageLoader.clearMemoryCache();
			}
			clickNavBar(v, R.drawable.nav_location_sel, R.drawable.nav_location);
			if (mViewTopBar.getVisibility() == View.GONE) {

				mViewTopBar.setVisibility(View.VISIBLE);
				mTopShaw.setVisibility(View.VISIBLE);
			}
			getBtnRight().setText("筛选");
			if (MyLocationFragment.VPAGET_INDEX == 1) {
				getBtnLeft().setVisibility(View.VISIBLE);
			} else if (MyLocationFragment.VPAGET_INDEX == 2) {
				getIbLeft().setVisibility(View.VISIBLE);
			}
			getBtnRight().setVisibility(View.VISIBLE);
			mIndex = showFragment(myLocationFragment);
			break;
		case R.id.btn_find:
			if (!mySquareFragment.isVisible()) {
				mImageLoader.clearMemoryCache();
			}
			clickNavBar(v, R.drawable.nav_find_sel, R.drawable.nav_find);
			if (mViewTopBar.getVisibility() == View.GONE) {

				mViewTopBar.setVisibility(View.VISIBLE);
				mTopShaw.setVisibility(View.VISIBLE);
			}
			mIndex = showFragment(mySquareFragment);
			break;
		case R.id.btn_chat:
			if (isLogin()) {
				if (!mMessageFragment.isVisible()) {
					mImageLoader.clearMemoryCache();
				}
				clickNavBar(v, R.drawable.nav_chat_sel, R.drawable.nav_chat);
				if (mViewTopBar.getVisibility() == View.GONE) {

					mViewTopBar.setVisibility(View.VISIBLE);
					mTopShaw.setVisibility(View.VISIBLE);
				}

				mIndex = showFragment(mMessageFragment);
			}
			break;
		case R.id.btn_plan:
			if (isLogin()) {
				if (!mPlanFragment.isVisible()) {
					mImageLoader.clearMemoryCache();
				}
				clickNavBar(v, R.drawable.nav_location_sel,
						R.drawable.nav_location_sel);
				if (mViewTopBar.getVisibility() == View.GONE) {

					mViewTopBar.setVisibility(View.VISIBLE);
					mTopShaw.setVisibility(View.VISIBLE);
				}
				mIndex = showFragment(mPlanFragment);
			}
			break;
		case R.id.btn_publish:

			if (isLogin() && !Utils.isFastDoubleClick()) {
				intent(appointActivity.class);
			}
			break;
		case R.id.btn_me:
			if (isLogin()) {
				if (!mMeFragment.isVisible()) {
					mImageLoader.clearMemoryCache();
				}
				clickNavBar(v, R.drawable.nav_me_sel, R.drawable.nav_me);
				mViewTopBar.setVisibility(View.GONE);
				mTopShaw.setVisibility(View.GONE);
				mIndex = showFragment(mMeFragment);
			}
			break;
		case R.id.btn_right:
			if (myLocationFragment.isVisible()) {
				if (mCurrentTabIndex == myLocationFragment.getPage()) {
					if (MyLocationFragment.VPAGET_INDEX == 1) {
						getBtnRight().setSelected(true);
						intentForResult(ScreenActivity.class, REQUSET_CODE.REQUSET_SCREEN);
					} else {
						getBtnRight().setSelected(true);
						intentForResult(ScreenNearbyActivity.class, REQUSET_CODE.REQUSET_SCREEN_NEARBY);
					}

				}
			} else if (mMessageFragment.isVisible() && isLogin()) {
				intentType(FriendActivity.class, Constants.CACHES.USER.getId(),
						0);
			}

			break;

		case R.id.rel_left_title:

			setSelectPointIndex(1);
			if (ChooseIndex == 1) {

				myLocationFragment.ChangeTabTitle(0);

			} else if (ChooseIndex == 2) {

				mySquareFragment.SquareFragmentChange(0);
			}
			break;
		case R.id.rel_right_title:
			setSelectPointIndex(2);
			if (ChooseIndex == 1) {
				myLocationFragment.ChangeTabTitle(1);
			} else if (ChooseIndex == 2) {
				mySquareFragment.SquareFragmentChange(1);
			}

			break;

		default:
			break;
		}

		mCurrentTabIndex = mIndex;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mMsgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(mAckMessageReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(mCmdMessageReceiver);
		} catch (Exception e) {
		}

		unregisterReceiver(mMessageReceiver);
		if (mConflictBuilder != null) {
			mConflictBuilder.dismiss();
			mConflictBuilder = null;
		}
		isDestroy = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		
		if (mNewMesgBroadcast != null) {
			unregisterReceiver(mNewMesgBroadcast);
		}

	}

	private void clickNavBar(View v, int selResId, int normalResId) {
		Drawable drawable = ViewDrawable.getDrawable(mContext, normalResId);

		int textColor = getResources().getColor(R.color.text_color_nav);
		if (mBtnTempNav != null && mTempDraw != null) {
			mBtnTempNav.setCompoundDrawables(null, mTempDraw, null, null);
			mBtnTempNav.setTextColor(textColor);
		}
		mTempDraw = drawable;
		Button btnNav = (Button) v;

		drawable = ViewDrawable.getDrawable(mContext, selResId);

		if (selResId == R.drawable.nav_location_sel) {
			ChooseIndex = 1;
			setSelectPointBar(true);
			getTvLeftTitle().setText("约伴");
			getTvRightTitle().setText("动友");
			if (MyLocationFragment.VPAGET_INDEX == 1) {
				setSelectPointIndex(1);
			} else {
				setSelectPointIndex(2);
			}
		} else if (selResId == R.drawable.nav_find_sel) {
			ChooseIndex = 2;
			setSelectPointBar(true);
			getTvLeftTitle().setText("推荐");
			getTvRightTitle().setText("关注");
			if (MySquareFragment.VPAGET_INDEX == 1) {
				setSelectPointIndex(1);
			} else {
				setSelectPointIndex(2);
			}
		} else {
			setSelectPointBar(false);
		}

		btnNav.setCompoundDrawables(null, drawable, null, null);
		textColor = getResources().getColor(R.color.text_color_nav_sel_green);
		btnNav.setTextColor(textColor);
		mBtnTempNav = btnNav;

	}

	public int showFragment(Fragment fragment) {
		int page = 0;

		if (fragment != null && !fragment.isVisible()) {
			FragmentTransaction bt = getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				bt.add(R.id.container_main, fragment);
			}
			if (mTempFragment != null) {
				bt.hide(mTempFragment);
			}
			bt.show(fragment).commit();
			mTempFragment = fragment;
			if (fragment instanceof ChatFragment) {
				if (fragment.isAdded()) {
					 if(isConnect){
						 mMessageFragment.errorItem.setVisibility(View.GONE);
					 }else{
						 mMessageFragment.errorItem.setVisibility(View.VISIBLE);
						 if(mErrorMessage != null && !mErrorMessage.isEmpty()){
							 mMessageFragment.errorText.setText(mErrorMessage);
						 }
					 }
				}
			}
			if (fragment instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) fragment;
				if (baseFragment.isResumed()) {
					baseFragment.refreshTitle();
				}
				page = baseFragment.getPage();
			}
		}
		return page;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUSET_CODE.REQUSET_CITY && data != null) {
				String address = data.getStringExtra("address");
				getBtnLeft().setText(address);

				mSelectorMap.put("address", address);
				onItemClick(mSelectorMap);
			}
			if (requestCode == REQUSET_CODE.REQUSET_SCREEN) {
				HashMap<String, Object> mpa = (HashMap<String, Object>) data
						.getSerializableExtra("type");
				mSelectorMap.putAll(mpa);
				onItemClick(mSelectorMap);
			}
			if (requestCode == REQUSET_CODE.REQUSET_SCREEN_NEARBY) {// 周边搜索
				HashMap<String, Object> map = (HashMap<String, Object>) data
						.getSerializableExtra("nearbyparams");

				mMap.putAll(map);
				myLocationFragment.onFilter(mMap);

			}
			if (requestCode == 1
					&& mLocationFragment.isAdded()) {
				mLocationFragment.onActivityResult(requestCode, resultCode,
						data);
			}
			if (mMeFragment != null && mMeFragment.isAdded()) {
				mMeFragment.onActivityResult(requestCode, resultCode, data);
			}
			if (mDiscoverFragment.isAdded()) {
				mDiscoverFragment.onActivityResult(requestCode, resultCode,
						data);
			}

		}

	}

	public void GetDynCount(Context context, int userid) {
		API<DynCount> api = new API<DynCount>(context) {
			@Override
			public void success(DynCount dynCount) {
				loadDismiss();
				mDynCount.setCommentcount(dynCount.getCommentcount());
				mDynCount.setFriendcount(dynCount.getFriendcount());
				mDynCount.setPraisecount(dynCount.getPraisecount());
				mDynCount.setSyscount(dynCount.getSyscount());

				updateUnreadAddressLable();
				if (mMessageFragment.isVisible()) {
					mMessageFragment.adddata();
				}
			}

			@Override
			public void failure(HttpException exception, String msg) {
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "GetDynCount");
		params.put("user_id", Constants.CACHES.USER.getId());

		api.request("api", params, new TypeToken<DynCount>() {
		}.getType());
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * 刷新申请与通知消息数
	 */
	public void updateUnreadLabel() {

		int count = getUnreadAddressCountTotal() + getUnreadMsgCountTotal();
		if (count > 0) {
			int label = count <= 99 ? count : 99;
			mUnreadLabel.setText(String.valueOf(label));
			mUnreadLabel.setVisibility(View.VISIBLE);
		} else {
			mUnreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		if (GoApplication.getInstance().getContactList()
				.get("item_new_friends") != null)
			unreadAddressCountTotal = GoApplication.getInstance()
					.getContactList().get("item_new_friends")
					.getUnreadMsgCount();
		sysnum = mDynCount.getSyscount();
		jpushsum = mDynCount.getFriendcount() + mDynCount.getPraisecount()
				+ mDynCount.getCommentcount();
		int alum = sysnum + jpushsum;
		unreadAddressCountTotal = unreadAddressCountTotal + alum;
		return unreadAddressCountTotal;
	}

	/**
	 * 刷新申请与通知消息数
	 */
	public void updateUnreadAddressLable() {

		runOnUiThread(new Runnable() {
			public void run() {
				int labSum = getUnreadAddressCountTotal()
						+ getUnreadMsgCountTotal();
				if (labSum > 0) {
					int label = labSum <= 99 ? labSum : 99;
					mUnreadLabel.setText(String.valueOf(label));
					mUnreadLabel.setVisibility(View.VISIBLE);
				} else {
					mUnreadLabel.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername()))
						return;
				}
			}
			// 中止广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();
			notifyNewMessage(message);
			updateUnreadLabel();
			if (mCurrentTabIndex == mMessageFragment.getPage()) {
				// 当前页面如果为聊天历史页面，刷新此页面
				if (mMessageFragment != null) {
					mMessageFragment.refresh();
				}
			}
			if (mMessageFragment != null) {
				GoApplication.getInstance().getChatInfo(message, false);
			}
		}
	}

	/**
	 * 消息广播接收者 新推送的消息 刷新消息历史列表
	 * 
	 */
	private class ChatBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("NEW_MESSAGE")) {
				if (mCurrentTabIndex == mMessageFragment.getPage()) {
					// 当前页面如果为聊天历史页面，刷新此页面
					if (mMessageFragment != null) {
						mMessageFragment.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg);
		// 保存未读数，这里没有精确计算
		User user = GoApplication.getInstance().getContactList()
				.get("item_new_friends");
		if (user.getUnreadMsgCount() == 0)
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
	}

	/**
	 * 好友变化listener
	 * 
	 */
	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernameList) {
			// 保存增加的联系人
			try {
				Map<String, User> localUsers = GoApplication.getInstance()
						.getContactList();
				Map<String, User> toAddUsers = new HashMap<String, User>();
				for (String username : usernameList) {
					User user = setUserHead(username);
					// 添加好友时可能会回调added方法两次
					if (!localUsers.containsKey(username)) {
						userDao.saveContact(user);
					}
					toAddUsers.put(username, user);
				}
				localUsers.putAll(toAddUsers);
				// 刷新ui
				if (mCurrentTabIndex == mMessageFragment.getPage())
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageFragment.refresh();
						}
					});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 被删除
			Map<String, User> localUsers = GoApplication.getInstance()
					.getContactList();
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 如果正在与此用户的聊天页面
					String st10 = getResources().getString(
							R.string.have_you_removed);
					if (ChatActivity.activityInstance != null
							&& usernameList
									.contains(ChatActivity.activityInstance
											.getToChatUsername())) {
						showText(ChatActivity.activityInstance
								.getToChatUsername() + st10);
						ChatActivity.activityInstance.finish();
					}
					updateUnreadLabel();
					if (mCurrentTabIndex == mMessageFragment.getPage()) {
						// 当前页面如果为聊天历史页面，刷新此页面
						if (mMessageFragment != null) {
							mMessageFragment.refresh();
						}
					} else if (mCurrentTabIndex == mMessageFragment.getPage()) {
						if (mMessageFragment != null) {
							mMessageFragment.refresh();
						}
					}

				}
			});

		}

		@Override
		public void onContactInvited(final String username, final String reason) {

			try {
				List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

				for (InviteMessage inviteMessage : msgs) {
					if (inviteMessage.getGroupId() == null
							&& inviteMessage.getFrom().equals(username)) {
						inviteMessgeDao.deleteMessage(username);
					}
				}

				// 自己封装的javabean
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setTime(System.currentTimeMillis());
				msg.setReason(reason);
				d(username + "请求加你为好友,reason: " + reason);

				// 设置相应status
				msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				notifyNewIviteMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onContactAgreed(String username) {

			try {
				List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
				for (InviteMessage inviteMessage : msgs) {
					if (inviteMessage.getFrom().equals(username)) {
						return;
					}
				}
				// 自己封装的javabean
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setTime(System.currentTimeMillis());
				d(username + "同意了你的好友请求");

				// 设置相应status
				msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
				notifyNewIviteMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onContactRefused(String username) {
			// 参考同意，被邀请实现此功能,demo未实现
			Log.d(username, username + "拒绝了你的好友请求");

		}

	}

	/**
	 * 保存并提示消息的邀请消息
	 * 
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		saveInviteMsg(msg);
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		updateUnreadAddressLable();
		if (mCurrentTabIndex == mMessageFragment.getPage()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMessageFragment.refresh();
				}
			});
		}
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isConnect = true;
					if(mMessageFragment.isAdded()){
						mMessageFragment.errorItem.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			final String s1 = getResources().getString(
					R.string.Less_than_chat_server_connection);
			final String s2 = getResources().getString(
					R.string.the_current_network);
			mErrorMessage = s2;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isConnect = false;
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else {
						
						if(mMessageFragment.isVisible()){
							mMessageFragment.errorItem.setVisibility(View.VISIBLE);
							if (NetUtils.hasNetwork(MainActivity.this)) {
								mMessageFragment.errorText.setText(s1);
								mErrorMessage = s1;
							} else {
								mMessageFragment.errorText.setText(s2);
								mErrorMessage = s2;
							}
						}
						
					}
				}
			});
		}
	}

	/**
	 * MyGroupChangeListener
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {

			// 被邀请
			if (!inviter.equals(Constants.CACHES.USER.getUsername())) {
				getResources().getString(
						R.string.Invite_you_to_join_a_group_chat);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUnreadLabel();
						// 刷新ui
						if (mCurrentTabIndex == mMessageFragment.getPage()) {
							mMessageFragment.refresh();
						}
						if (CommonUtils.getTopActivity(MainActivity.this).equals(
								GroupsActivity.class.getName())) {
							GroupsActivity.instance.onResume();
						}
					}
				});
			}
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {

		}

		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			// 提示用户被T了
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						updateUnreadLabel();
						// 刷新ui
						if (mCurrentTabIndex == mMessageFragment.getPage()) {
							mMessageFragment.refresh();
						}
						if (CommonUtils.getTopActivity(MainActivity.this).equals(
								GroupsActivity.class.getName())) {
							GroupsActivity.instance.onResume();
						}
					} catch (Exception e) {
						e("refresh exception " + e.getMessage());
					}

				}
			});
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			// 群被解散
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadLabel();
					// 刷新ui
					if (mCurrentTabIndex == mMessageFragment.getPage()) {
						mMessageFragment.refresh();
					}
					if (CommonUtils.getTopActivity(MainActivity.this).equals(
							GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			});

		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			// 用户申请加入群聊
			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			d(applyer + " 申请加入群聊：" + groupName);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);

		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			String st4 = getResources().getString(
					R.string.Agreed_to_your_group_chat_application);
			// 加群申请被同意
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + st4));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadLabel();
					// 刷新ui
					if (mCurrentTabIndex == mMessageFragment.getPage()) {
						mMessageFragment.refresh();
					}
					if (CommonUtils.getTopActivity(MainActivity.this).equals(
							GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			});

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
			
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed",
				isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 冲突
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed",
				false) && !isAccountRemovedDialogShow) {
			// 帐号已经被移除
			showAccountRemovedDialog();
		}
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		GoApplication.getInstance().logout(null);
		logout();
		JPushInterface.setAlias(mContext, "", new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				if (arg0 == 0) {
					Log.i("jpush", "极光退出登录");
				}
			}
		});
		String st = getResources().getString(R.string.Logoff_notification);
		if (!isFinishing()) {
			try {
				if (mConflictBuilder == null)
					mConflictBuilder = new IOSDialog(this);
				mConflictBuilder.setTitle(st);
				mConflictBuilder.setMessage(R.string.connect_conflict);
				mConflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mConflictBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				mConflictBuilder.setCancelable(false);
				mConflictBuilder.show();
				isConflict = true;
			} catch (Exception e) {
				e("---------color conflictBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		GoApplication.getInstance().logout(null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new IOSDialog(this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				e("---------color userRemovedBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * 退出登录
	 * 
	 */
	private void logout() {
		GoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Constants.CACHES.USER = null;
						mPreferences.edit().putString("user", "").commit();
						loadDismiss();
						if (mInstance != null) {
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	public void deleteMessage(String username) {
		if (username != null) {

			if (Constants.CACHES.USER_MAP.containsKey(username)) {
				String nick = Constants.CACHES.USER_MAP.get(username)
						.getNickname();
				String str = getString(R.string.have_you_blacklist, nick);
				showText(str);
			}
			EMChatManager.getInstance().deleteConversation(username, false);
			InviteMessgeDao dao = new InviteMessgeDao(mContext);
			dao.deleteMessage(username);
			updateUnreadLabel();
		}
	}

	// 设置联系人的排序首字母
	@SuppressLint("DefaultLocale")
	User setUserHead(String username) {
		String headerName = null;
		User user = new User();
		user.setUsername(username);
		if (!TextUtils.isEmpty(user.getNick()))
			headerName = user.getNick();
		else
			headerName = user.getUsername();
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase(Locale.getDefault())
					.charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	@Override
	public boolean onReceiveLocation(final BDLocation location) {
		if (mIndex == myLocationFragment.getPage()) {
			String myCity = getText(getBtnLeft());
			String unKown = getString(R.string.lable_mars);
			if (location != null && (myCity.isEmpty() || myCity.equals(unKown))) {
				String city = location.getCity();
				if (city == null || city.isEmpty()) {
					city = unKown;
				}
				getBtnLeft().setText(city);

				mSelectorMap.put("address", city);
				onItemClick(mSelectorMap);
				LocationUtils locationUtils = GoApplication.getInstance().getLocationUtils();
				double dLongitude = locationUtils.getLongitude();
				double dLatitude = locationUtils.getLatitude();
			}
		}
		return true;
	}

	/**
	 * 筛选点击事件
	 */
	@Override
	public void onItemClick(Map<String, Object> params) {
		if (mLocationFragment != null) {
			if (params.size() == 0) {
				params.put("address", getBtnLeft().getText());
			}
			mSelectorMap.putAll(params);
			myLocationFragment.selector(params);
			if (params.containsKey("address")) {
				String address = (String) params.get("address");
				getBtnLeft().setText(address);
			}
		}
	}

	/**
	 * 关闭popup时回调
	 */
	@Override
	public void onDismiss() {
		getTvTitle().setSelected(false);
	}

	// for receive customer msg from jpush server
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_EXTRAS);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				if (Constants.CACHES.USER != null) {
					GetDynCount(mContext, Constants.CACHES.USER.getId());
				}
			}
		}
	}

	private void signIn() {
		API<String> api = new API<String>(this) {

			@Override
			public void success(String data) {

				if (!"0".equals(data)) {
					int score = Constants.CACHES.USER.getScore()
							+ Integer.parseInt(data);
					Constants.CACHES.USER.setScore(score);
					signInSuccess(Integer.parseInt(data));
				}
			}

			@Override
			public void failure(HttpException exception, String message) {
				Log.i("test", "失败");
			}

		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "UserSignIn");
		params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params, String.class);
	}

	protected void signInSuccess(int type) {
		Date now = new Date();
		String today = df.format(now);

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("iSsignIn", Constants.CACHES.USER.getTel() + "###" + today);
		editor.commit();
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		ImageView dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		Drawable drawable = getResources().getDrawable(images[type - 1]);
		dialog_img.setBackgroundDrawable(drawable);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void umengupdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		Log.i("lyx", "test");
		String upgrade_isup = MobclickAgent.getConfigParams(this, "isUpdate");
		String upgrade_code = MobclickAgent.getConfigParams(this, "versionCode");
		Log.i("lyx", upgrade_isup + "--this-|-Up--" + upgrade_code);
		if (!TextUtils.isEmpty(upgrade_code) && !TextUtils.isEmpty(upgrade_isup)) {
			Log.d("test", "isUpdate<MyVersionCode" + upgrade_isup + "   "
					+ upgrade_code);
			upgrade_code = upgrade_code.equals("") ? "1" : upgrade_code;
			String[] sts = upgrade_code.split(";");
			UmengUpdateAgent.setUpdateListener(null);
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(mContext);
			int MyVersionCode = getVersionCode(this);
			int UpVersionCode = Integer.parseInt(upgrade_code);
			Log.i("lyx", MyVersionCode + "--this-|-Up--" + UpVersionCode);
			final int isUpdate = Integer.parseInt(upgrade_isup);
			if (isUpdate == 1) {
				UmengUpdateAgent.forceUpdate(this);
			}
			if (MyVersionCode < UpVersionCode) {
				UmengUpdateAgent
				.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(
							int updateStatus,
							UpdateResponse updateInfo) {
					}
				});
				UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {
					@Override
					public void onClick(int status) {
						switch (status) {
						case 5:
							Log.d("test", "马上更新");
							if (isUpdate == 1) {
								mInstance.finish();
								MainActivity.this.finish();
							}
							break;
						default:
							if (isUpdate == 1) {
								Log.d("test", "以后再说");
								mInstance.finish();
								MainActivity.this.finish();
							}
						}

					}
				});

			}
		}

	}

}
