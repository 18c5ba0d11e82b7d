/*
 * Holds one user's profile. It covers account fields, avatars at three sizes, sex, birthday,
 * signature, sport type and run time, job, company, school, home, memo strings and coordinates. It
 * also has level, score, distance score, runMoney, rank, friend and invitation flags, join status,
 * two booleans, a Friend record and a list of invitations. Most fields are read-only from outside.
 * Only password, sportType, score, runMoney, isFriend and friend have setters, so those are what
 * get changed on a held instance. UserTagDetail extends this class and so carries all of these
 * fields.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
	/**
	 * The fixed version ID keeps earlier serialized users readable when fields are added or
	 * removed, since missing fields read as defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String username;
	private String password;
	private String tel;
	private String nickname;
	private String avatar;
	private String smallAvatar;
	private String midAvatar;
	/**
	 * sex is an int here but a String in Active and Comment.
	 */
	private int sex;
	private String birthday;
	private String signature;
	private String dynamic;
	private String sportType;
	private String runTime;
	private int feeling;
	private String job;
	private String company;
	private String school;
	private String home;
	private String memo2;
	private String memo3;
	/**
	 * Coordinates are doubles that read 0.0 when no location was filled in.
	 */
	private double latitude;
	private double longitude;
	private int level;
	private int score;
	private int distanceScore;
	private int runMoney;
	private int rank;
	private int isFriend;
	private int isInvited;
	private int join_status;
	/**
	 * first and haveSamePlan are booleans with is-getters and no setters. Both read false unless
	 * filled in.
	 */
	private boolean first;
	private boolean haveSamePlan;
	private Friend friend;
	/**
	 * invitaions is null unless filled in. The getter returns the list itself, so changes made
	 * through it show on this user.
	 */
	private List<Invitation> invitaions;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTel() {
		return tel;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSignature() {
		return signature;
	}

	public String getDynamic() {
		return dynamic;
	}

	public String getSportType() {
		return sportType;
	}

	public void setSportType(String sportType) {
		this.sportType = sportType;
	}

	public String getRunTime() {
		return runTime;
	}

	public int getFeeling() {
		return feeling;
	}

	public String getJob() {
		return job;
	}

	public String getCompany() {
		return company;
	}

	public String getSchool() {
		return school;
	}

	public String getHome() {
		return home;
	}

	public String getMemo2() {
		return memo2;
	}

	public String getMemo3() {
		return memo3;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	/**
	 * The score and runMoney setters take any int with no range check.
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public int getDistanceScore() {
		return distanceScore;
	}

	public int getRunMoney() {
		return runMoney;
	}

	public void setRunMoney(int runMoney) {
		this.runMoney = runMoney;
	}

	public int getRank() {
		return rank;
	}

	public int getIsFriend() {
		return isFriend;
	}

	/**
	 * isFriend and the friend record have separate setters that are not linked, so updating one
	 * leaves the other unchanged.
	 */
	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getIsInvited() {
		return isInvited;
	}

	public int getJoin_status() {
		return join_status;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isHaveSamePlan() {
		return haveSamePlan;
	}

	public Friend getFriend() {
		return friend;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public List<Invitation> getInvitaions() {
		return invitaions;
	}
}
