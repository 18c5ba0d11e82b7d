/*
 * Drives a multi-step sign-up inside one container, moving from the user-details fragment to the
 * avatar fragment and then the sport fragment. The title bar's right button does something
 * different on each step. Both server calls go through register with the shared mParams map, and
 * only the type argument decides whether success moves on to sport selection or logs in. A
 * completed registration logs into the app and then the chat service, loads contacts, groups and
 * the blacklist into memory and the local database, and opens MainActivity.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.easemob.go.db.UserDao;
import com.torvaria.app.go.easemob.go.utils.CommonUtils;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.fragment.AvatarFragment;
import com.torvaria.app.go.fragment.SportFragment;
import com.torvaria.app.go.fragment.UserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

public class RegisterAcivity extends BaseActivity implements View.OnClickListener {

	/** 完善信息 **/
	public static final int COMPLETE_INFO = 0;
	/** 完成注册 **/
	public static final int COMPLETE_REGISTER = 1;

	/** 输入注册信息界面 **/
	private UserFragment mUserFragment;
	/** 设置头像界面 **/
	private AvatarFragment mAvatarFragment;
	/** 选择运动分类界面 **/
	private SportFragment mSportFragment;
	/** 验证码 **/
	public String mVerify;
	/** 注册参数 **/
	public Map<String, Object> mParams = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

	}

	/**
	 * All three fragments are created once here and reused. Their isVisible state is how onClick,
	 * onBackPressed and onActivityResult tell which step is showing.
	 */
	@Override
	protected void initViews() {
		mUserFragment = new UserFragment();
		mAvatarFragment = new AvatarFragment();
		mSportFragment = new SportFragment();
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_register);
		// The flow always starts on the user-details step.
		showFragment(mUserFragment);
	}

	@Override
	protected void initListeners() {
		getBtnRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The right button's meaning depends on the visible step. On the sport step it submits the
		// final registration if at least one sport is chosen. On the avatar step it hands off to
		// the fragment with this activity. On the first step it simply closes the screen.
		switch (v.getId()) {
		case R.id.btn_right:
			if (mSportFragment.isVisible()) {
				List<Sport> sports = mSportFragment.getSelectSports();
				if (sports.size() == 0) {// 没有关注的运动分类
					showText(R.string.toast_choose_sport_type);
				} else {
					// mParams still holds the fields gathered in earlier steps, so the final
					// request reuses them.
					register(COMPLETE_REGISTER, mContext, mParams);
				}
			} else if (mAvatarFragment.isVisible()) {
				mAvatarFragment.updateUserInfo(this);
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 注册第一步，跳入完善信息界面
	 */
	public void completeInfo() {
		// This sends the same request as the final step, but COMPLETE_INFO makes success switch to
		// sport selection.
		register(COMPLETE_INFO, mContext, mParams);
	}

	/**
	 * 显示头像设置界面
	 */
	public void showAvatarFragment() {
		getIbLeft().setImageResource(R.drawable.btn_back);
		getBtnRight().setText(R.string.btn_next);
		getBtnRight().setCompoundDrawables(null, null,
				ViewDrawable.getDrawable(mContext, R.drawable.draw_register_arrows_green), null);
		showFragment(mAvatarFragment);
		getIbLeft().setVisibility(View.GONE);
		setTitle(getString(R.string.title_complete_self_info));
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while the avatar or sport step is showing, so the user cannot return to
		// the details step. The null checks cover a press before the fragments exist.
		if((mAvatarFragment==null||!mAvatarFragment.isVisible()) && (mSportFragment==null||!mSportFragment.isVisible())){
			super.onBackPressed();
		}
	}

	/**
	 * 显示运动分类选择界面
	 */
	public void showSportFragment() {
		getIbLeft().setVisibility(View.GONE);
		getBtnRight().setText(R.string.btn_save);
		getBtnRight().setCompoundDrawables(null, null, null, null);
		showFragment(mSportFragment);
		setTitle(getString(R.string.title_attention_sport_cate));
	}

	public void showFragment(Fragment fragment) {
		// Skipping an already visible fragment avoids replacing a fragment with itself. A fragment
		// that is not attached reports not visible and is swapped in.
		if (fragment != null && !fragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container_register, fragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the activity first and are passed on only while the avatar step is
		// showing. On other steps they are dropped.
		if (mAvatarFragment.isVisible()) {
			mAvatarFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void sendVerifySuccess(String verify, String tel) {
		super.sendVerifySuccess(verify, tel);
		// The code is kept in mVerify, and the number goes into mParams under "tel" so the
		// registration request sends it.
		mVerify = verify;
		showText(R.string.toast_verify_sended);
		mParams.put("tel", tel);
		mUserFragment.sendVerify();
	}

	/**
	 * 注册请求网络数据
	 * 
	 * @param type
	 * @param context
	 * @param params
	 */
	private void register(final int type, final Context context, Map<String, Object> params) {
		// The loading view shown here is dismissed by both the success and failure callbacks.
		showLoad(context);
		API<User> api = new API<User>(context) {
			@Override
			public void success(User user) {
				loadDismiss();
				if (type == COMPLETE_INFO) {
					showSportFragment();
				} else {
					GoApplication.getInstance().setUserName(user.getUsername());
					// Logs in with the phone number and password from the server's user object;
					// the loginSuccess override below continues the flow.
					login(mContext, user.getTel(), user.getPassword());
				}
			}

			@Override
			public void failure(HttpException e, final String msg) {
				// Failure only hides the loading view, so the user stays on the current step with
				// no message from this code.
				loadDismiss();
			}
		};
		// The command key is written into the caller's map on every call, so mParams carries it
		// for both the info request and the final request.
		params.put("command", "Register");
		api.request("api", params, User.class);
	}

	@Override
	protected void loginSuccess(Context context, User user) {
		super.loginSuccess(context, user);
		// The chat-service login runs only when a context was passed in.
		if (context != null) {
			loginChatuidemo(user, "123456");
		}
	}

	/**
	 * Tracks whether the loading popup from loginChatuidemo is still up. Its dismiss listener
	 * clears the flag, and both chat callbacks do nothing once it is false.
	 */
	private boolean isProgressShow;

	private void loginChatuidemo(User user, final String password) {
		// Without a network connection the user gets a message and no chat login is attempted.
		if (!CommonUtils.isNetWorkConnected(this)) {
			showText(R.string.toast_net_exception);
			return;
		}
		final String username = user.getUsername();
		// The nickname is stored before login because the success handler later sends it, trimmed,
		// as the chat user's nick.
		GoApplication.currentUserNick = user.getNickname();
		isProgressShow = true;
		showLoad(mContext).setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isProgressShow = false;
			}
		});
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				if (isProgressShow) {
					// Credentials are saved only after the chat login succeeds, and only if the
					// popup was not dismissed first.
					GoApplication.getInstance().setUserName(username);
					GoApplication.getInstance().setPassword(password);
					// ** 加载所有本地群和会话
					try {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// Any exception from loading or from processContactsAndGroups logs the
						// user out and reports failure instead of opening MainActivity.
						processContactsAndGroups();
					} catch (Exception e) {
						e.printStackTrace();
						// 取好友,群聊和黑名单列表失败
						runOnUiThread(new Runnable() {
							public void run() {
								loadDismiss();
								GoApplication.getInstance().logout(null);
								showText(R.string.login_failure_failed);
							}
						});

						return;
					}
					// 更新当前用户的nickname
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							GoApplication.currentUserNick.trim());
					// A failed nick update is only logged and does not stop the flow.
					if (!updatenick) {
						Log.e("LoginActivity", "update current user nick fail");
					}
					if (!RegisterAcivity.this.isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadDismiss();
							}
						});
					}
					// A login screen that is still alive is finished too, so MainActivity replaces
					// both screens.
					if (!LoginActivity.isDestroy) {
						BaseActivity activity = GoApplication.getInstance().getTempActivity();
						if (activity instanceof LoginActivity) {
							activity.finish();
						}
					}
					intent(MainActivity.class);
					finish();

				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// Errors are shown only if the popup is still up, with the service's message
				// appended to the failure text.
				if (isProgressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							loadDismiss();
							RegisterAcivity.this.showText(getString(R.string.Login_failed) + message);
						}
					});
				}
			}
		});
	}

	/**
	 * ***************** 注册群组联系人 ****************
	 **/
	private void processContactsAndGroups() throws EaseMobException {
		// 获取好友username
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		System.out.println("----------------" + usernames.toString());
		// 此处设置保存好友列表

		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, com.torvaria.app.go.easemob.go.domain.User> userlist = new HashMap<String, com.torvaria.app.go.easemob.go.domain.User>();
		// Each contact entry gets only a username, so setUserHearder derives its header from the
		// username because no nick is set yet.
		for (String username : usernames) {
			com.torvaria.app.go.easemob.go.domain.User user = new com.torvaria.app.go.easemob.go.domain.User();
			user.setUsername(username);
			setUserHearder(username, user);
			userlist.put(username, user);
		}
		// 存入内存
		com.torvaria.app.go.easemob.go.domain.User newFriends = new com.torvaria.app.go.easemob.go.domain.User();
		// Two fixed entries keyed "item_new_friends" and "item_groups" sit beside real contacts.
		// Because the map is keyed by username, a contact with either name would be overwritten.
		newFriends.setUsername("item_new_friends");
		// 申请与通知
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		com.torvaria.app.go.easemob.go.domain.User groupUser = new com.torvaria.app.go.easemob.go.domain.User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// The same map is held in memory by the application and saved to the database below.
		GoApplication.getInstance().setContactList(userlist);

		// 存入db
		UserDao dao = new UserDao(mContext);
		List<com.torvaria.app.go.easemob.go.domain.User> users = new ArrayList<com.torvaria.app.go.easemob.go.domain.User>(userlist.values());
		// The contact list is saved before the blacklist and group fetches. If those later calls
		// throw, the list is already stored, but the caller still treats the whole step as failed.
		dao.saveContactList(users);
		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);
		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, com.torvaria.app.go.easemob.go.domain.User user) {
		String headerName = null;
		// The nick is preferred over the username as the source of the header letter.
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// The new-friends entry gets an empty header, and a name starting with a digit gets "#",
		// so "8ball" becomes "#".
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Otherwise the first character's pinyin conversion supplies the first letter,
			// upper-cased. If that letter is not between a and z once lowercased, the header falls
			// back to "#".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase(Locale.getDefault()));
			char header = user.getHeader().toLowerCase(Locale.getDefault()).charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
}
