/*
 * Receiver for the SDK's incoming-call broadcast. It turns each call into a received text message
 * in the caller's conversation, then raises the usual new-message notice.
 */
package com.torvaria.app.go.easemob.go.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.TextMessageBody;
import com.torvaria.app.go.easemob.applib.controller.HXSDKHelper;
import com.torvaria.app.go.easemob.go.Constant;

/**
 * Incoming chat calls. The app has no call screen, so a call is kept as a missed-call message in the
 * caller's conversation and announced like any new message.
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 拨打方username, 通话类型 "video" 或 "voice"
		String from = intent.getStringExtra("from");
		// With no caller or no logged-in account, nothing is recorded.
		if (from == null || !HXSDKHelper.getInstance().isLogined())
			return;
		// Only "video" counts as a video call; any other or missing type is treated as voice.
		boolean isVideo = "video".equals(intent.getStringExtra("type"));
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.addBody(new TextMessageBody(isVideo ? "[视频通话] 未接听" : "[语音通话] 未接听"));
		// The message is marked with the call kind through an attribute set to true.
		message.setAttribute(isVideo ? Constant.MESSAGE_ATTR_IS_VIDEO_CALL : Constant.MESSAGE_ATTR_IS_VOICE_CALL, true);
		// Saved locally rather than sent, so it appears in the conversation without going to the
		// caller.
		EMChatManager.getInstance().saveMessage(message);
		EMNotifier.getInstance(context).notifyOnNewMsg();
	}
}
