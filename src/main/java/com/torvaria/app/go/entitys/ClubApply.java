/*
 * One request to join a club: the related ids, the applicant's nickname and avatar, a sex code,
 * the message content and a status.
 */
package com.torvaria.app.go.entitys;

public class ClubApply {
	private int dynSysId;
	private int userClubId;
	private int userId;
	private String nickName;
	private String midAvatar;
	/**
	 * sex is an int here, while Active and Comment store it as a String.
	 */
	private int sex;
	private String content;
	private int status;

	public int getDynSysId() {
		return dynSysId;
	}

	public int getUserClubId() {
		return userClubId;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public int getSex() {
		return sex;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only status can change after creation, so an existing request's status can be updated in
	 * place.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
