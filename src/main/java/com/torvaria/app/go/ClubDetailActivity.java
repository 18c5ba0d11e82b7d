/*
 * Shows one club's details and lets the viewer join, leave or dissolve it, open its group chat,
 * and mute or unmute the group's messages. initDatas reads the intent payload either as a whole
 * Club in JSON or, when parsing throws, as a numeric club ID that getClub fetches from the server;
 * both paths end in initViewData. initViewData fills the header and lays out up to four member
 * avatars once the row has been measured. It then picks which controls to show from the join flag,
 * the intent type, and whether the cached user's ID matches the club's creator ID. onClick sends
 * taps to server requests built as command maps, whose callbacks switch views through updateStatus
 * or close the page, while the group mute state is read and toggled on worker threads through the
 * chat SDK and applied back on the UI thread.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.torvaria.app.go.adapter.ClubAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserClub;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/*****************************************************************************
 * @Description: 俱乐部详情页面
 *****************************************************************************/
@SuppressLint("InflateParams")
public class ClubDetailActivity extends BaseActivity implements View.OnClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {

	public static final int SIZE = 5; // 头像显示个数
	
	/**
	 * Set to 1 by onActivityResult; while it is 0, initDatas decodes the intent payload, and once
	 * it is 1 that decoding is skipped.
	 */
	private int isResult = 0; // 是否已从返回结果重新获取俱乐部信息

	private TextView mTvAddress;
	private TextView mTvSportType;
	private ImageView mClubAvatar; // 俱乐部头像
	private TextView mClubName;
	private LinearLayout mLayoutClubnumber;// 俱乐部人数
	private LinearLayout mLayoutMgrApply;

	private ImageView mIvAvatar; // 用户头像
	private TextView mTvUserName;
	private TextView mClubDetial;// 俱乐部简介
	private ImageView mIvLeftBack;
	private TextView mTvExit;
	private TextView mTvPeople;// 俱乐部人数
	/**
	 * 群组聊天
	 */
	private LinearLayout mLayoutChat;
	private LinearLayout mLayoutJoin;
	private LinearLayout mLayoutExit;// 退出俱乐部
	// 创建人修改团队
	private LinearLayout mLayoutInintUpdate;
	private RelativeLayout mRelNeedVerify; // 是否需要验证

	private RelativeLayout noDisturbing;
	private ProgressDialog progressDialog;
	/**
	 * 查看俱乐部成员
	 */
	private LinearLayout mLinerInintClubnumber;

	// 数据
	private Club mClub; // 俱乐部详情
	private int mClubId; // 俱乐部ID
	private IOSDialog mDialog;
	/**
	 * Built lazily by the first avatar in the pre-draw pass, with a corner radius equal to
	 * mHeight, so it keeps the rounding of the first measured size.
	 */
	private DisplayImageOptions mOptionsLook; // 头像圆角显示选项
	private int mPage; // 列表当前页码
	/**
	 * initListeners reads this to choose between the image button and the text button in the title
	 * bar, so its value at that moment decides which one gets the click listener.
	 */
	private boolean isSelf; // 是否为创建者
	/**
	 * Pixel gap between member avatars, from a dimension resource; getCountView uses the same gap.
	 */
	private int mInterval;// 俱乐部人数间隔
	/**
	 * Side length in pixels of each square member tile, computed from the row width in the
	 * pre-draw pass; it stays 0 until then.
	 */
	private int mHeight;// 俱乐部人数高度
	private DisplayImageOptions AvatarmOptions;// 头像选项
	
	//屏蔽群消息
	private ImageView iv_switch_block_groupmsg;
	private ImageView iv_switch_unblock_groupmsg;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_detail);
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		getResources().getDimensionPixelOffset(R.dimen.radius_btn);
		// Square corners (radius 0) for the club image; the creator avatar below uses radius 100
		// so that it appears round.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_rect) // 空URI时显示的图片资源
				.showImageOnLoading(R.drawable.default_avatar_rect) // 加载时显示的图片资源
				.showImageOnFail(R.drawable.default_avatar_rect) // 失败时显示的图片资源
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		AvatarmOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		mDialog = new IOSDialog(mContext);

		mClubAvatar = (ImageView) findViewById(R.id.iv_club_avatar);
		mClubName = (TextView) findViewById(R.id.tv_club_name);
		mLayoutClubnumber = (LinearLayout) findViewById(R.id.layout_clubnumber);
		mLayoutMgrApply = (LinearLayout) findViewById(R.id.ll_mgr_apply);

		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);

		mTvSportType = (TextView) findViewById(R.id.tv_sport_type);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mClubDetial = (TextView) findViewById(R.id.club_detial);
		mIvLeftBack = (ImageView) findViewById(R.id.iv_left_back);
		mTvExit = (TextView) findViewById(R.id.tv_exit);
		mTvPeople = (TextView) findViewById(R.id.tv_people);
		mLayoutExit = (LinearLayout) findViewById(R.id.layout_exit);
		mLayoutInintUpdate = (LinearLayout) findViewById(R.id.layout_inint_update);
		mRelNeedVerify = (RelativeLayout) findViewById(R.id.rel_need_verify);
		mLayoutChat = (LinearLayout) findViewById(R.id.layout_chat);
		mLayoutJoin = (LinearLayout) findViewById(R.id.layout_join);
		mLinerInintClubnumber = (LinearLayout) findViewById(R.id.liner_inint_clubnumber);
		
		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		ll_need_verify = (LinearLayout) findViewById(R.id.ll_need_verify);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initDatas() {
		super.setTitle(R.string.title_club_detail);// 标题
		String json = getIntentData();
		// A payload that is not valid Club JSON is treated as a club ID string; if it is not
		// numeric either, Integer.valueOf throws NumberFormatException out of this method.
		if (isResult == 0) {
			try {
				mClub = JsonDecoder
						.jsonToObject(json, Club.class);
			} catch (Exception e) {
				mClubId = Integer.valueOf(getIntentData().toString()); // 不是俱乐部对象时取俱乐部ID
			}
		}
		// An ID of 0 counts as missing and closes the page. getClub is asynchronous, so
		// initViewData runs later in its success callback.
		if (mClub == null) {
			if (mClubId != 0) { // 取得俱乐部ID
				getClub(mContext, mClubId); // 从服务器获取俱乐部信息
			} else { // 没有俱乐部信息则关闭页面
				finish();
			}
		} else {
			initViewData(); // 初始化视图数据
		}
	}

	/**
	 * 初始化视图数据
	 */
	private void initViewData() {
		// Intent type 2 keeps the title button's existing text; every other type relabels it as
		// join.
		int type = getIntentType();
		// 判断状态
		if (type != 2) {
			getBtnRight().setText(R.string.btn_join);
		}

		mInterval = getResources().getDimensionPixelOffset(
				R.dimen.line_spacing_extra_favour);// 成员头像间隔

		// The sport name comes from the cached sport map, keyed by the club's sport type.
		Sport sport = Constants.CACHES.SPORT_MAP.get(mClub.getSportType());

		mImageLoader.displayImage(mClub.getImage(), mClubAvatar, mOptions);

		mTvSportType.setText(sport.getName());
		mTvAddress.setText(mClub.getAddress());
		mClubName.setText(mClub.getName());

		mImageLoader.displayImage(mClub.getMidAvatar(), mIvAvatar,
				AvatarmOptions); // 显示头像
		mTvUserName.setText(mClub.getNickname());
		mClubDetial.setText(mClub.getIntro());// 简介
		// Negative member counts are clamped, so -1 is shown as "0人".
		mTvPeople.setText((mClub.getPeople() < 0 ? 0 : mClub.getPeople())
				+ "人");// 人数
		loadDismiss();
		// The row width is known only after layout, so the avatars are built in a pre-draw
		// listener. The isMeasured flag makes the body run once, while returning true lets every
		// draw go ahead.
		final ViewTreeObserver vto = mLayoutClubnumber.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			private boolean isMeasured;

			@Override
			public boolean onPreDraw() {
				if (!isMeasured) {
					int width = mLayoutClubnumber.getMeasuredWidth();
					// Four squares and three gaps fill the width: with a width of 400 and an
					// interval of 8, the side is (400 - 24) / 4 = 94 px.
					mHeight = (width - mInterval * 3) / 4;// 俱乐部人数框架高度
					mLayoutClubnumber.removeAllViews();// 删除
					List<User> users = mClub.getUsers();
					if (users != null && users.size() > 0) {
						int size = users.size();

						// At most four avatars are drawn: 3 users give 3 tiles, and 4, 5 or more
						// give 4.
						for (int i = 0; i < (size >= 5 ? 4 : size); i++) {
							ImageView userAvatar = new ImageView(mContext);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight,
									mHeight);
							if (mOptionsLook == null) { // 如果图片显示选项未定义，初始化
								mOptionsLook = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(
												R.drawable.default_avatar_cricle) // 空URI时显示的图片资源
										.showImageOnFail(
												R.drawable.default_avatar_cricle) // 失败时显示图片
										.showImageOnLoading(
												R.drawable.default_avatar_cricle) // 加载时显示的图片资源
										.cacheInMemory(true)
										.cacheOnDisc(true)
										.displayer(
												new RoundedBitmapDisplayer(
														mHeight)).build();
							}

							// The first tile sits flush at the start of the row; each later one is
							// offset by mInterval.
							if (i == 0) {
								params.leftMargin = 0;
							} else {
								params.leftMargin = mInterval;
							}
							userAvatar.setLayoutParams(params);
							mLayoutClubnumber.addView(userAvatar);
							final User user = users.get(i);
							mImageLoader.displayImage(user.getMidAvatar(),
									userAvatar, mOptionsLook);// 加载头像
							userAvatar.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Only a logged-in viewer can open a member: the user is
									// fetched by ID and then passed as JSON with type 1 to the
									// dynamic page.
									if (((BaseActivity) mContext).isLogin()) {
										getUserById(mContext, user.getId(),
												new MRunnable<User>() {
													@Override
													public void run(User user) {
														((BaseActivity) mContext).intent(FriendDynamicActivity.class,
																JsonDecoder
																		.objectToJson(user),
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
		// 如果自己加入群组更改群组 默认
		if (mClub.getIsJoin() == 1 || type == Constants.TYPE.TYPE_GROUP_CLUB) {
			mLayoutChat.setVisibility(View.VISIBLE);
			mLayoutJoin.setVisibility(View.GONE);
			rl_switch_block_groupmsg.setVisibility(View.VISIBLE);
			ll_need_verify.setVisibility(View.VISIBLE);
			mLayoutExit.setVisibility(View.VISIBLE);
		} else {
			mLayoutChat.setVisibility(View.GONE);
			mLayoutJoin.setVisibility(View.VISIBLE);
			rl_switch_block_groupmsg.setVisibility(View.GONE);
			ll_need_verify.setVisibility(View.GONE);
			mLayoutExit.setVisibility(View.GONE);
		}
		// No cached user means the viewer is never treated as the creator.
		isSelf = Constants.CACHES.USER != null && Constants.CACHES.USER.getId() == mClub.getUserId();
		// This runs after the joined branch, so for the creator it overrides it: the join button
		// is hidden, the image button opens member management, exit becomes dissolve, and the mute
		// switch is hidden again.
		if (isSelf) {
			getBtnRight().setVisibility(View.GONE); // 隐藏加入按钮
			getIbRight().setImageResource(R.drawable.btn_chat_friend);
			mTvExit.setText("解散俱乐部");
			mLayoutInintUpdate.setVisibility(View.VISIBLE);
			mRelNeedVerify.setVisibility(View.GONE);
			rl_switch_block_groupmsg.setVisibility(View.GONE);
		} else {
			getIbRight().setVisibility(View.GONE); // 隐藏右边按钮
			mLayoutInintUpdate.setVisibility(View.GONE);
			mRelNeedVerify.setVisibility(View.GONE); // 默认将需要验证隐藏
			mLayoutMgrApply.setVisibility(View.GONE);
			getBtnRight().setText(R.string.btn_join);
			mTvExit.setText("退出俱乐部");
		}

		mClub.getUserClub();
		// Refreshes the mute icons from the chat server on a worker thread.
		updateGroup();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onRefresh only resets mPage to 1; nothing is reloaded here.
		onRefresh(); // 刷新列表

	};

	/**
	 * flg comes from the server's UserClub status, or is 2 right after an unrestricted join. 2
	 * shows the joined layout, 3 shows join with the title button disabled, 4 shows join with it
	 * enabled, and any other value leaves the views unchanged.
	 */
	private void updateStatus(int flg) {
		switch (flg) {
		case 2:// 加入成功
			getBtnRight().setEnabled(false);
			getBtnRight().setText(R.string.btn_joined);
			mLayoutChat.setVisibility(View.VISIBLE);
			mLayoutJoin.setVisibility(View.GONE);
			rl_switch_block_groupmsg.setVisibility(View.VISIBLE);
			ll_need_verify.setVisibility(View.VISIBLE);
			mLayoutExit.setVisibility(View.VISIBLE);
			getBtnRight().setText(R.string.btn_join);
			mTvExit.setText("退出俱乐部");

			break;
		case 3:
			mLayoutChat.setVisibility(View.GONE);
			mLayoutJoin.setVisibility(View.VISIBLE);
			getBtnRight().setEnabled(false);
			getBtnRight().setText(R.string.btn_join);
			mLayoutExit.setVisibility(View.GONE);
			rl_switch_block_groupmsg.setVisibility(View.GONE);
			ll_need_verify.setVisibility(View.GONE);
			break;
		case 4:
			mLayoutChat.setVisibility(View.GONE);
			mLayoutJoin.setVisibility(View.VISIBLE);
			getBtnRight().setEnabled(true);
			getBtnRight().setText(R.string.btn_join);
			rl_switch_block_groupmsg.setVisibility(View.GONE);
			ll_need_verify.setVisibility(View.GONE);
			mLayoutExit.setVisibility(View.GONE);
			break;
		}
	}

	private RelativeLayout rl_switch_block_groupmsg;
	private LinearLayout ll_need_verify;

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListeners() {
		// Only one of the two title-bar buttons is bound, matching the one initViewData left
		// visible for the creator or for others.
		if (isSelf) {
			getIbRight().setOnClickListener(this);
		} else {
			getBtnRight().setOnClickListener(this);
		}
		mIvLeftBack.setOnClickListener(this);
		mLayoutExit.setOnClickListener(this); // 解散俱乐部
		mLayoutChat.setOnClickListener(this);
		mLayoutJoin.setOnClickListener(this);

		mLayoutInintUpdate.setOnClickListener(this);
		mLinerInintClubnumber.setOnClickListener(this); // 查看俱乐部成员
		
		iv_switch_block_groupmsg.setOnClickListener(this);
		iv_switch_unblock_groupmsg.setOnClickListener(this);
		rl_switch_block_groupmsg.setOnClickListener(this);
		
		mLayoutMgrApply.setOnClickListener(this);
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onGetMore() {
		mPage++;
	}

	@Override
	public void onRefresh() {
		mPage = 1;
	}

	/**
	 * 生成俱乐部人数框架
	 * 
	 * @param size
	 *            人数
	 * @return
	 */
	private View getCountView(int size) {
		// Builds a square count tile with side mHeight. A positive size gets the mInterval left
		// margin, and zero or less gets none. If mHeight has not been measured yet, the tile is 0
		// by 0.
		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight, mHeight);
		if (size > 0) {
			params.leftMargin = mInterval;
		}
		textView.setLayoutParams(params);
		textView.setText(String.valueOf(size));
		textView.setTextColor(0xff4a4a4a);
		textView.setBackgroundResource(R.drawable.shape_location_look_number);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 群屏蔽跟里面的视图start
		
		// The row and both switch icons all lead to the same toggle, which reads the current state
		// from which icon is visible.
		case R.id.rl_switch_block_groupmsg:
			change();
			break;
		case R.id.iv_switch_block_groupmsg:
			change();
			break;
		case R.id.iv_switch_unblock_groupmsg:
			change();
			break;
		// 群屏蔽跟里面的视图end

		case R.id.iv_right: // 成员管理
			// Member management opens only for the creator, with the club passed as JSON.
			if (isSelf) {
				intentData(ClubMemberAdminActivity.class,
						JsonDecoder.objectToJson(mClub));
			}
			break;
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.liner_inint_clubnumber:// 查看群成员
			intentType(NumberActivity.class, mClub.getId());
			break;
		case R.id.iv_avatar:
			// This case only installs a listener on the creator avatar; the profile lookup runs on
			// a following tap of that view, and only for a logged-in viewer.
			mIvAvatar.setOnClickListener(new View.OnClickListener() { // 显示头像
						@Override
						public void onClick(View v) {
							if (isLogin()) {
								getUserById(mContext, mClub.getUserId(),
										new MRunnable<User>() {
											@Override
											public void run(User user) {
												((BaseActivity) mContext).intent(FriendDynamicActivity.class,
														JsonDecoder
																.objectToJson(user),
														1);
											}
										});
							}
						}
					});
			break;
		case R.id.layout_inint_update:// 修改群资料
			// Request code 2. onActivityResult refetches the club for any request or result code.
			intentDataForResult(UpdateClub.class, JsonDecoder.objectToJson(mClub), 2);
			break;
			
		case R.id.ll_mgr_apply: // 管理申请
			intentData(ClubApplyAdminActivity.class, mClub.getId());
			break;
		case R.id.layout_exit:
			// The message depends on the viewer's role. The positive slot carries the cancel label
			// with no action, and the negative slot carries the confirm label and runs exitClub
			// with the cached user's ID.
			if (isSelf) {
				mDialog.setMessage(R.string.toast_self_exit_club);
			} else {
				mDialog.setMessage(R.string.toast_exit_club);
			}
			mDialog.setPositiveButton(R.string.btn_cancel, null);
			mDialog.setNegativeButton(R.string.btn_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitClub(mContext, mClub.getId(),
									Constants.CACHES.USER.getId());
							new ClubAdapter(mContext).notifyDataSetChanged();
						}
					});
			mDialog.show();
			break;
		case R.id.layout_chat:// 群组聊天
			joinGroup(mClub.getId());
			break;
		case R.id.btn_right:
		case R.id.layout_join:// 加入俱乐部
			// joinType 1 sends the join and shows the joined layout at once; the server's returned
			// status then calls updateStatus again. joinType 2 opens the application screen for a
			// result, and any other value does nothing.
			int joinType = mClub.getJoinType();
			if (joinType == 1) { // 俱乐部加入没有限制
				joinClub(mContext, mClub.getId(), Constants.CACHES.USER.getId());
				new ClubAdapter(mContext).notifyDataSetChanged();
				updateStatus(2);
			} else if (joinType == 2) { // 加入俱乐部需要申请
				intentForResult(ApplyClubActivity.class,
						JsonDecoder.objectToJson(mClub), 4, Constants.REQUEST_CODE.REQUEST_CODE_CLUB_APPLY);
			}
			break;
		case R.id.tv_club_active:// 俱乐部活动
			intent(ClubActiveActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 改变群消息接收状态
	 */
	public void change() {
		// 0 is View.VISIBLE. A visible block icon means the group is currently muted, so this
		// branch unmutes it and the else branch mutes it.
		if (iv_switch_block_groupmsg.getVisibility() == 0) {
			EMLog.d("test", "change to unblock group msg");
			// A single progress dialog is created on first use and reused by both branches and by
			// every later toggle.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this); 
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.setMessage("正在解除屏蔽...");
			progressDialog.show();

			// The SDK call runs on a new thread. Both the success and failure paths post back with
			// runOnUiThread, because views and the dialog may only be touched on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						// 调用sdk的unblockGroupMessage方法
						EMGroupManager.getInstance().unblockGroupMessage(
								mClub.getGroupId());
						runOnUiThread(new Runnable() {
							public void run() {
								// After unmuting, the unblock icon becomes the visible one, which
								// flips the test in the next call.
								iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
								iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
								progressDialog.dismiss();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(
										getApplicationContext(),
										"解除群屏蔽失败，请检查网络或稍后重试 ",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		} else {
			// Both strings are read before the worker starts: blockMessage is the progress text
			// and shieldMessage is the failure toast.
			final String blockMessage = getResources().getString(
					R.string.group_is_blocked);
			final String shieldMessage = getResources().getString(
					R.string.group_of_shielding);
			EMLog.d("test", "change to block group msg");
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.setMessage(blockMessage);
			progressDialog.show();

			new Thread(new Runnable() {
				public void run() {
					try {
						// 调用sdk的 blockGroupMessage方法
						EMGroupManager.getInstance().blockGroupMessage(
								mClub.getGroupId());
						runOnUiThread(new Runnable() {
							public void run() {
								iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
								iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
								progressDialog.dismiss();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										shieldMessage, Toast.LENGTH_LONG)
										.show();
							}
						});
					}

				}
			}).start();
		}
	}

	/**
	 * 加入群聊
	 * 
	 * @param clubId
	 */
	private void joinGroup(int clubId) {
		// Asks the server to add the cached user to the club's chat group. Success opens the group
		// conversation for this club, while failure only hides the loading indicator.
		showLoad(mContext);
		API<String> api = new API<String>(mContext) {

			@Override
			public void success(String t) {
				loadDismiss();
				intentGroupChat(mClub.getGroupId(), mClub, Constants.TYPE.TYPE_GROUP_CLUB); // 群组会话
			}

			@Override
			public void failure(HttpException e, String msg) {
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "JoinClubGroup");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("clubId", clubId);
		api.request("api", params, String.class);
	}

	/**
	 * 加入俱乐部
	 * 
	 * @param context
	 * @param clubId
	 * @param userId
	 */
	private void joinClub(Context context, int clubId, int userId) {
		// Saves a UserClub record for this user and club; the returned status chooses the layout
		// through updateStatus.
		showLoad(context);
		API<UserClub> api = new API<UserClub>(context) {

			@Override
			public void success(UserClub t) {
				loadDismiss();
				updateStatus(t.getStatus());
			}

			@Override
			public void failure(HttpException e, String msg) {
				loadDismiss();
			}

		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "UserClub");
		params.put("clubId", clubId);
		params.put("userId", userId);
		api.request("api", params, UserClub.class);
	}

	/**
	 * 退出俱乐部
	 */
	private void exitClub(Context context, int clubId, int userId) {
		// On success the whole cached club map is cleared and the page closes. On failure only the
		// loading indicator is hidden, and the page stays open.
		showLoad(context);
		API<String> api = new API<String>(context) {
			@Override
			public void success(String t) {
				loadDismiss();
				Constants.CACHES.CLUB_MAP.clear();
				finish();
			}

			@Override
			public void failure(HttpException e, String msg) {
				loadDismiss();
			}

		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "QuitClub");
		params.put("clubId", clubId);
		params.put("userId", userId);
		api.request("api", params, String.class);
	}

	/**
	 * 获得俱乐部信息
	 * 
	 * @param context
	 * @param clubId
	 */
	private void getClub(Context context, int clubId) {
		// Success replaces mClub and rebuilds every view from it; failure leaves the screen as it
		// was. userId is sent only when a user is cached.
		API<Club> api = new API<Club>(context) {
			@Override
			public void success(Club c) {
				mClub = c;
				initViewData();
			}

			@Override
			public void failure(HttpException e, String msg) {

			}

		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailClub");
		params.put("clubId", clubId);
		if (Constants.CACHES.USER != null) {
             params.put("userId", Constants.CACHES.USER.getId());
		}
		api.request("api", params, Club.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Marks the intent payload as already used in case initDatas runs again, then reloads the
		// club by its current ID.
		isResult = 1;// 返回后重新获取俱乐部信息
		getClub(mContext, mClub.getId());
	}
	
	/**
	 * Fetches the group from the chat server, stores it locally, and reads it back, then shows the
	 * block or unblock icon to match its muted flag. Any exception is swallowed, so the icons keep
	 * their previous state.
	 */
	protected void updateGroup(){
		new Thread(new Runnable() {
			private EMGroup group;
			
			@Override
			public void run() {
				try {
					//从服务器获取最新的群组信息，
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(mClub.getGroupId());
					//更新 本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					group = EMGroupManager.getInstance().getGroup(
							mClub.getGroupId());

					runOnUiThread(new Runnable() {
						public void run() {
							if (group.isMsgBlocked()) {
								iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
								iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
							} else {
								iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
								iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
							}

						}
					});

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});

				}
			}
		}).start();
		
	}

}
