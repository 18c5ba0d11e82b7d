/*
 * Read-only record of a comment: the commenter's id, nickname and avatar, the text, creation time,
 * and the re_ fields naming the item it refers to. The getters keep the underscore names, such as
 * getUser_id and getRe_type.
 */
package com.torvaria.app.go.entitys;

public class CommentDynamic {
	private int user_id;
	private String user_nickName;
	private String user_avatar;
	private String content;
	private String createtime;
	private int re_id;
	/**
	 * re_type is an int code that this class does not interpret, and it reads 0 when unset.
	 */
	private int re_type;
	private String re_name;

	public int getUser_id() {
		return user_id;
	}

	public String getUser_nickName() {
		return user_nickName;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getRe_id() {
		return re_id;
	}

	public int getRe_type() {
		return re_type;
	}

	public String getRe_name() {
		return re_name;
	}
}
