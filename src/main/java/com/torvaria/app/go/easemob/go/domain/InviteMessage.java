/*
 * Plain holder for one request: sender, time, note, status and, for group applications, the group
 * id and name.
 */
package com.torvaria.app.go.easemob.go.domain;

/**
 * A friend request or a group application, as stored by InviteMessgeDao.
 */
public class InviteMessage {
	private String from;
	private long time;
	private String reason;
	/**
	 * Null until set; InviteMessgeDao.saveMessage stores its ordinal.
	 */
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * InviteMessgeDao stores these constants by ordinal, so inserting or reordering one changes
	 * how saved rows read back.
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 对方同意了你的好友请求 */
		BEAGREED,
		/** 对方申请加入群 */
		BEAPPLYED
	}
}
