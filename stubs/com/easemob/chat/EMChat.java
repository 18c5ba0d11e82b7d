// Stand-in for the Easemob chat SDK's EMChat: the SDK entry point.
package com.easemob.chat;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * The app is ready for chat broadcasts: those of the messages that came while the user was away go out.
	 */
	public void setAppInited() {
		EMChatManager.getInstance().sendHeldBroadcasts();
	}
}
