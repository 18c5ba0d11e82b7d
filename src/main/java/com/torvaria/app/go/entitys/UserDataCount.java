/*
 * Bundles six integer counters for a user: follows, fans, activities joined, invitations,
 * activities published and clubs. Each is exposed only through a plain getter and setter that do
 * no checks, so any int, including a negative one, is stored as given.
 */
package com.torvaria.app.go.entitys;

public class UserDataCount {
	/**
	 * All six counters stay at 0 until their setter is called, so a count that was never set reads
	 * as zero.
	 */
	private int followcount;
	private int fanscount;
	private int activejoincount;
	private int invitationcount;
	private int activepubcount;
	private int clubcount;

	public int getFollowcount() {
		return followcount;
	}

	public void setFollowcount(int followcount) {
		this.followcount = followcount;
	}

	public int getFanscount() {
		return fanscount;
	}

	public void setFanscount(int fanscount) {
		this.fanscount = fanscount;
	}

	public int getActivejoincount() {
		return activejoincount;
	}

	public void setActivejoincount(int activejoincount) {
		this.activejoincount = activejoincount;
	}

	public int getInvitationcount() {
		return invitationcount;
	}

	public void setInvitationcount(int invitationcount) {
		this.invitationcount = invitationcount;
	}

	public int getActivepubcount() {
		return activepubcount;
	}

	public void setActivepubcount(int activepubcount) {
		this.activepubcount = activepubcount;
	}

	public int getClubcount() {
		return clubcount;
	}

	public void setClubcount(int clubcount) {
		this.clubcount = clubcount;
	}

}
