/*
 * Holds one club: the owner's id, nickname and avatar, name, image, intro, sport type, address
 * with coordinates, people count, join type, join flag, group id, owner User, a membership record
 * and the member list. Every field is read-only from outside, because there are no setters.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;
import java.util.List;

public class Club implements Serializable {
	/**
	 * The fixed version ID keeps serialized forms readable when fields are added or removed.
	 * Missing fields come back as defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int userId;
	private String nickname;
	private String midAvatar;
	private String name;
	private String image;
	private String intro;
	private String sportType;
	private String address;
	/**
	 * Coordinates are doubles and read 0.0 when no location was filled in.
	 */
	private double latitude;
	private double longitude;
	private int people;
	private int joinType;
	private int isJoin;
	private String groupId;
	private User user;
	/**
	 * userClub is a membership record whose only content is an int status. It stays null if never
	 * filled in.
	 */
	private UserClub userClub;
	private List<User> users;

	public int getId() {
		return id;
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

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getIntro() {
		return intro;
	}

	public String getSportType() {
		return sportType;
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

	public int getPeople() {
		return people;
	}

	public int getJoinType() {
		return joinType;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public String getGroupId() {
		return groupId;
	}

	public User getUser() {
		return user;
	}

	public UserClub getUserClub() {
		return userClub;
	}

	public List<User> getUsers() {
		return users;
	}
}
