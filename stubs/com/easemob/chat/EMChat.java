// Stand-in for the Easemob chat SDK's EMChat: the SDK entry point.
package com.easemob.chat;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * The app is ready for chat broadcasts. The stand-in holds none back, so there is nothing to release.
	 */
	public void setAppInited() {
	}
}
