/*
 * Holds one fan with id, nickname, avatar, sex and sign that are read-only, plus an isFriend flag,
 * which is the only field with a setter and so the only one that can be changed later.
 */
package com.torvaria.app.go.entitys;

public class FansDynamic {
	private int user_id;
	private String user_nickName;
	private String user_avatar;
	private int user_sex;
	private String user_sign;
	private int isFriend;

	public int getUser_id() {
		return user_id;
	}

	public String getUser_nickName() {
		return user_nickName;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public int getUser_sex() {
		return user_sex;
	}

	public String getUser_sign() {
		return user_sign;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
}
