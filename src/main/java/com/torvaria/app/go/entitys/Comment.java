/*
 * One comment: the author's id, username, nickname, avatar and sex, the comment text and creation
 * date, and the id and username of the user it replies to. It also holds the author as a User.
 */
package com.torvaria.app.go.entitys;

public class Comment {
	private int id;
	private int userId;
	private String username;
	private String nickname;
	private String midAvatar;
	/**
	 * sex is kept as a String here, unlike the int sex in User and ClubApply.
	 */
	private String sex;
	private String comment;
	private String createDate;
	/**
	 * reUserId and reUsername read 0 and null when no reply target was filled in.
	 */
	private int reUserId;
	private String reUsername;
	private User user;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public String getSex() {
		return sex;
	}

	public String getComment() {
		return comment;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getReUserId() {
		return reUserId;
	}

	public String getReUsername() {
		return reUsername;
	}

	public User getUser() {
		return user;
	}
}
