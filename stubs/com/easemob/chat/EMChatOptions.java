// Stand-in for the Easemob chat SDK's EMChatOptions: the user's notification settings for chat.
package com.easemob.chat;

public class EMChatOptions {

	private boolean notificationEnable = true;
	private boolean noticedBySound = true;
	/**
	 * Nothing in this stub reads this setting, while the Easemob SDK vibrates for new messages
	 * when it is on.
	 */
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener notificationClickListener;

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNotificationEnable(boolean enable) {
		this.notificationEnable = enable;
	}

	public void setNoticeBySound(boolean noticedBySound) {
		this.noticedBySound = noticedBySound;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}
}
