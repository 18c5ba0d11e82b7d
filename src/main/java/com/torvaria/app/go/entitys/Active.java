/*
 * Holds one activity record: the poster, sport, text and image, place with coordinates, time
 * window, people and sex limits, pricing flags, state codes and the users attached to it. Nearly
 * every field is read-only from outside. Only status, joinstatus and part have setters, so they
 * are the values changed in place on a held instance. It can be written with Java serialization,
 * and its User and Applicant members implement Serializable as well.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;
import java.util.List;

public class Active implements Serializable {
	/**
	 * A fixed version ID means adding or removing fields does not by itself make earlier
	 * serialized forms unreadable. Fields missing from the stream come back with default values.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int userId;
	private String username;
	private String nickname;
	private String midAvatar;
	private String sex;
	private String sport;
	private String callText;
	private String content;
	private String image;
	private String place;
	private String address;
	/**
	 * Coordinates are plain doubles, so an instance whose location was never set reads 0.0, 0.0
	 * rather than null.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The time values are kept as raw strings, and nothing in this class parses or validates their
	 * format.
	 */
	private String time;
	private int timeSlice;
	private String beginTime;
	private String endTime;
	/**
	 * The limit, cost, price and flag fields are integer codes that this class does not interpret.
	 * Any that are unset read 0.
	 */
	private int limitPeople;
	private int limitSex;
	private int cost;
	private int price;
	private int paytype;
	private int isChoosePrice;
	private int isSaveProfile;
	private int type;
	private int status;
	private int joinstatus;
	private int part;
	private int look;
	private String groupId;
	/**
	 * The nested user, applicant and list fields start as null and stay null unless filled in, so
	 * check them before use or iteration.
	 */
	private User user;
	private Applicant userActive;
	private List<User> users;
	private List<User> lookUsers;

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

	public String getSport() {
		return sport;
	}

	public String getCallText() {
		return callText;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getPlace() {
		return place;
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

	public String getTime() {
		return time;
	}

	public int getTimeSlice() {
		return timeSlice;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getLimitPeople() {
		return limitPeople;
	}

	public int getLimitSex() {
		return limitSex;
	}

	public int getCost() {
		return cost;
	}

	public int getPrice() {
		return price;
	}

	public int getPaytype() {
		return paytype;
	}

	public int getIsChoosePrice() {
		return isChoosePrice;
	}

	public int getIsSaveProfile() {
		return isSaveProfile;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * status, joinstatus and part are the only mutable fields, so an existing instance can be
	 * updated after a change instead of being replaced.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getJoinstatus() {
		return joinstatus;
	}

	public void setJoinstatus(int joinstatus) {
		this.joinstatus = joinstatus;
	}

	public int getPart() {
		return part;
	}

	public void setPart(int part) {
		this.part = part;
	}

	public int getLook() {
		return look;
	}

	public String getGroupId() {
		return groupId;
	}

	public User getUser() {
		return user;
	}

	public Applicant getUserActive() {
		return userActive;
	}

	public List<User> getUsers() {
		return users;
	}

	public List<User> getLookUsers() {
		return lookUsers;
	}
}
