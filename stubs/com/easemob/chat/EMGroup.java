// Stand-in for the Easemob chat SDK's EMGroup: a chat group the user belongs to.
package com.easemob.chat;

public class EMGroup {

	private String groupId;
	boolean msgBlocked;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public boolean isMsgBlocked() {
		return msgBlocked;
	}
}
