/*
 * Four counters for friends, praises, comments and sys items, each with a getter and a setter. A
 * fresh instance reads all zeros.
 */
package com.torvaria.app.go.entitys;

public class DynCount {
	/**
	 * The counts are plain ints with no bounds check, so a setter stores negative values exactly
	 * as given.
	 */
	private int friendcount;
	private int praisecount;
	private int commentcount;
	private int syscount;

	public int getFriendcount() {
		return friendcount;
	}

	public void setFriendcount(int friendcount) {
		this.friendcount = friendcount;
	}

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getSyscount() {
		return syscount;
	}

	public void setSyscount(int syscount) {
		this.syscount = syscount;
	}
}
