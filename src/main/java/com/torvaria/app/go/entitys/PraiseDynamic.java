/*
 * Read-only record of a praise: who gave it (id, nickname, avatar), when, and the re_id and
 * re_photo of the item it refers to. The getters follow the underscore names.
 */
package com.torvaria.app.go.entitys;

public class PraiseDynamic {
	private int user_id;
	private String user_nickName;
	private String user_avatar;
	private String createtime;
	private int re_id;
	private String re_photo;

	public int getUser_id() {
		return user_id;
	}

	public String getUser_nickName() {
		return user_nickName;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getRe_id() {
		return re_id;
	}

	public String getRe_photo() {
		return re_photo;
	}
}
