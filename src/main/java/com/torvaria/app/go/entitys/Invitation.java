/*
 * Holds one post: the author's id, nickname and avatar, title and topic, image strings at several
 * sizes, two pkImage fields, url, address with coordinates, and creation time. It also holds a
 * type, counters for assist, comment, share and look, the isAssist and isCollection flags, and the
 * author as a User. The counters other than look, and both flags, have setters, so the figures
 * shown for a post can be changed on the held instance.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class Invitation implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * invitation_id is kept separately from id, and this class does not relate the two.
	 */
	private int invitation_id;
	private int userId;
	private String nickname;
	private String midAvatar;
	private String title;
	private String topic;
	/**
	 * images, smallImages and midImages are each a single String. Nothing in this class splits
	 * them into separate entries.
	 */
	private String images;
	private String smallImages;
	private String midImages;
	private String pkImage1;
	private String pkImage2;
	private String url;
	private String address;
	private double latitude;
	private double longitude;
	private String createTime;
	private int type;
	private int assist;
	private int comment;
	private int share;
	private int look;
	private int isAssist;
	private int isCollection;
	private User user;

	public int getId() {
		return id;
	}

	public int getInvitation_id() {
		return invitation_id;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public String getTitle() {
		return title;
	}

	public String getTopic() {
		return topic;
	}

	public String getImages() {
		return images;
	}

	public String getSmallImages() {
		return smallImages;
	}

	public String getMidImages() {
		return midImages;
	}

	public String getPkImage1() {
		return pkImage1;
	}

	public String getPkImage2() {
		return pkImage2;
	}

	public String getUrl() {
		return url;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public int getAssist() {
		return assist;
	}

	/**
	 * Counters accept any int. setAssist is not tied to isAssist, so keeping the count and the
	 * flag consistent is up to the caller.
	 */
	public void setAssist(int assist) {
		this.assist = assist;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	/**
	 * look is the only counter without a setter.
	 */
	public int getLook() {
		return look;
	}

	public int getIsAssist() {
		return isAssist;
	}

	public void setIsAssist(int isAssist) {
		this.isAssist = isAssist;
	}

	public int getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}

	public User getUser() {
		return user;
	}
}
