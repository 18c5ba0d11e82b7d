// Stand-in for the Easemob chat SDK's EMNotifier: shows the latest received message in the status bar,
// worded and linked by the listeners set in EMChatOptions.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class EMNotifier {

	private static final int NOTIFY_ID = 341;

	private static EMNotifier instance;

	private Context context;

	private EMNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized EMNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new EMNotifier(context);
		} else {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * The notice is built on the main thread, where the app's listeners may ask its server.
	 */
	public void notifyOnNewMsg() {
		final EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		final EMMessage message = EMChatManager.getInstance().lastReceivedMessage;
		if (!options.getNotificationEnable() || message == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(options, message);
			}
		});
	}

	private void show(EMChatOptions options, EMMessage message) {
		String text = null;
		String title = null;
		int icon = 0;
		if (options.notifyListener != null) {
			text = options.notifyListener.onNewMessageNotify(message);
			title = options.notifyListener.onSetNotificationTitle(message);
			icon = options.notifyListener.onSetSmallIcon(message);
		}
		if (text == null && message.getBody() instanceof TextMessageBody) {
			text = message.getFrom() + ": " + ((TextMessageBody) message.getBody()).getMessage();
		}
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		Intent intent = null;
		if (options.notificationClickListener != null) {
			intent = options.notificationClickListener.onNotificationClick(message);
		}
		if (intent == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setWhen(message.getMsgTime());
		// Vibration is never set, so setNoticedByVibrate has no effect in this stub, unlike the
		// Easemob SDK, whose notifier also vibrates for a new message when that option is on.
		if (options.getNoticedBySound()) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, builder.build());
	}

	static synchronized void cancelNotification() {
		if (instance != null) {
			NotificationManager manager = (NotificationManager) instance.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(NOTIFY_ID);
		}
	}
}
