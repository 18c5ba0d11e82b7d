/*
 * A topic name with its list of Invitation posts. The list has no setter and stays null unless
 * filled in.
 */
package com.torvaria.app.go.entitys;

import java.util.List;

public class Topic {
	private String name;
	private List<Invitation> invitations;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Invitation> getInvitations() {
		return invitations;
	}
}
