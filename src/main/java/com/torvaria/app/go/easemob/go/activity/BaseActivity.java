/*
 * Common base for the chat screens: each resume tells the chat manager that an activity is in
 * front, and subclasses raise the SDK's new-message notice through notifyNewMessage.
 */
package com.torvaria.app.go.easemob.go.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;

/**
 * Base of every screen: clears the new-message notification when a screen comes to the front and
 * shows one for a new message.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// onresume时，取消notification显示
		EMChatManager.getInstance().activityResumed();
	}

	/**
	 * 新消息提示: the chat SDK shows the latest received message, which is this one once saved.
	 */
	protected void notifyNewMessage(EMMessage message) {
		// Only the SDK notifier is called; what the notice shows is decided there.
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
