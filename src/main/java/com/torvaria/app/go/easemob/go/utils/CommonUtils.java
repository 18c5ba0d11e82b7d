/*
 * Static helpers for the chat screens: network availability, a short text for a message, and the
 * class name of the activity on top.
 */
package com.torvaria.app.go.easemob.go.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

public class CommonUtils {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示: the text of a text message, else an empty string.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.TXT) {
			// Only text messages have a digest; every other type gives "".
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}

	/**
	 * The class name of the activity on top of the app's task, or "" when none is known.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the top task only; an empty list, or a task with no top activity, returns "".
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return "";
		return tasks.get(0).topActivity.getClassName();
	}
}
