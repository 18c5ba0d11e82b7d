/*
 * Phone and password login. The password is MD5-hashed before login is called. After the server
 * login succeeds, loginSuccess logs into the chat SDK, loads groups and conversations, and saves
 * the two fixed contact entries. Only then does the screen close, opening the main screen first if
 * it was the task root.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.torvaria.app.go.easemob.go.Constant;
import com.torvaria.app.go.easemob.go.db.UserDao;
import com.torvaria.app.go.entitys.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.Utils;

/**
 * 登录：手机号和密码登录，再登录聊天，完成后回到打开它的页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static and shared by every instance. It is false from onCreate until onDestroy.
	 */
	public static boolean isDestroy = true;

	private EditText mEtTel, mEtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroy = false;
		// Registers this screen with the application object as its temp activity.
		GoApplication.getInstance().setTempActivity(this);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mEtTel = (EditText) findViewById(R.id.et_login_tel);
		mEtPwd = (EditText) findViewById(R.id.et_login_pwd);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_login);
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_regist).setOnClickListener(this);
		findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String tel = getText(mEtTel);
			String pwd = getText(mEtPwd);
			if (tel.isEmpty()) {
				showText(R.string.toast_input_tel);
			} else if (pwd.isEmpty()) {
				showText(R.string.toast_input_pwd);
			} else {
				// Only the MD5 of the password is passed on, never the typed text.
				login(mContext, tel, Utils.MD5(pwd));
			}
			break;
		case R.id.btn_login_regist:
			intent(RegisterAcivity.class);
			break;
		case R.id.btn_forget_pwd:
			// The typed phone is passed to the reset screen even if it is empty.
			intentData(ResetActivity.class, getText(mEtTel));
			break;
		default:
			break;
		}
	}

	/**
	 * 通讯录中的“申请与通知”和“群聊”两项，与注册时存入的一致
	 */
	private void saveContactEntries() {
		// Both entries are keyed by their username constants. The same map goes into the
		// application's contact list and, as a list, into UserDao.
		Map<String, com.torvaria.app.go.easemob.go.domain.User> contacts = new HashMap<String, com.torvaria.app.go.easemob.go.domain.User>();
		com.torvaria.app.go.easemob.go.domain.User newFriends = new com.torvaria.app.go.easemob.go.domain.User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		newFriends.setNick(getString(R.string.Application_and_notify));
		newFriends.setHeader("");
		contacts.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		com.torvaria.app.go.easemob.go.domain.User groups = new com.torvaria.app.go.easemob.go.domain.User();
		groups.setUsername(Constant.GROUP_USERNAME);
		groups.setNick(getString(R.string.group_chat));
		groups.setHeader("");
		contacts.put(Constant.GROUP_USERNAME, groups);
		// The in-memory list is replaced by these two entries.
		GoApplication.getInstance().setContactList(contacts);
		new UserDao(mContext).saveContactList(new ArrayList<com.torvaria.app.go.easemob.go.domain.User>(contacts.values()));
	}

	@Override
	protected void loginSuccess(Context context, User user) {
		// super runs first, before the chat login starts.
		super.loginSuccess(context, user);
		final String username = user.getUsername();
		GoApplication.currentUserNick = user.getNickname();
		// 聊天账号与注册时一致
		EMChatManager.getInstance().login(username, "123456", new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat account is stored only after the chat login succeeds.
				GoApplication.getInstance().setUserName(username);
				GoApplication.getInstance().setPassword("123456");
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				saveContactEntries();
				// runOnUiThread runs the navigation on the UI thread, whatever thread the SDK
				// callback comes on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If login is the only screen in its task, the main screen is opened.
						// Otherwise finish() goes back to the screen that opened login.
						if (isTaskRoot()) {
							intent(MainActivity.class);
						}
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The SDK message is appended to the localized failure text. The screen
						// stays open.
						showText(getString(R.string.Login_failed) + message);
					}
				});
			}
		});
	}
}
