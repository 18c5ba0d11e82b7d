/*
 * One applicant's entry for an activity: the activity id, username, the applicant as a User, join
 * time, sign flag and status.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class Applicant implements Serializable {
	private static final long serialVersionUID = 1L;
	private int activeId;
	private String username;
	private User user;
	private String jonTime;
	private int isSign;
	private int status;

	public int getActiveId() {
		return activeId;
	}

	public String getUsername() {
		return username;
	}

	public User getUser() {
		return user;
	}

	public String getJonTime() {
		return jonTime;
	}

	public int getIsSign() {
		return isSign;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * status is the only field with a setter, so an applicant's status can be changed on an
	 * existing instance.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
