/*
 * Chat SDK setup shared by the app. onInit stores the context, builds the model through the
 * subclass, applies notification options, adds a connection listener and logs a saved account back
 * in. The login state exists only in the model's saved HX id and password. Subclasses supply the
 * model and may override the notification listeners and the conflict or removal hooks.
 */
package com.torvaria.app.go.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.torvaria.app.go.easemob.applib.model.HXSDKModel;

/**
 * Sets up the chat SDK for the app and keeps the chat account (HX id and password) in the model.
 * Subclasses supply the model and the notification listeners.
 */
public abstract class HXSDKHelper {

	/**
	 * Set by the constructor, so getInstance returns the most recently built helper.
	 */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXSDKModel hxModel = null;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		// Returns null until some subclass has been constructed.
		return me;
	}

	/**
	 * Called from Application.onCreate. A saved account is logged back in, as the SDK does on start.
	 */
	public synchronized void onInit(Context context) {
		appContext = context;
		// The model has to exist before initHXOptions and isLogined, since both read from it.
		hxModel = createModel();
		initHXOptions();
		initListener();
		if (isLogined()) {
			// No callback is passed, so the outcome of this automatic login is not reported.
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
		}
	}

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	protected void initHXOptions() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// The notification on/off choice comes from the model's saved setting.
		options.setNotificationEnable(hxModel.getSettingMsgNotification());
		options.setNotifyText(getMessageNotifyListener());
		options.setOnNotificationClickListener(getNotificationClickListener());
	}

	/**
	 * null by default. Subclasses override it to customize notification text.
	 */
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return null;
	}

	protected OnNotificationClickListener getNotificationClickListener() {
		return null;
	}

	/**
	 * Error -1014: the account logged in on another device; -1023: the account was removed.
	 */
	protected void initListener() {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {

			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(int error) {
				if (error == -1014) {
					onConnectionConflict();
				} else if (error == -1023) {
					onCurrentAccountRemoved();
				}
			}
		});
	}

	/**
	 * Empty hook for disconnect code -1014. Subclasses decide the reaction.
	 */
	protected void onConnectionConflict() {
	}

	protected void onCurrentAccountRemoved() {
	}

	/**
	 * Logged in once an HX id and a password are saved; logout clears the password.
	 */
	public boolean isLogined() {
		// A missing id or a missing password both count as logged out.
		return getHXId() != null && getPassword() != null;
	}

	public String getHXId() {
		return hxModel.getHXId();
	}

	public void setHXId(String hxId) {
		hxModel.saveHXId(hxId);
	}

	public String getPassword() {
		return hxModel.getPwd();
	}

	public void setPassword(String password) {
		hxModel.savePassword(password);
	}

	public void logout(EMCallBack callback) {
		// The password is cleared before the SDK logout, so isLogined is false right away, even if
		// the logout callback fails.
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}
}
