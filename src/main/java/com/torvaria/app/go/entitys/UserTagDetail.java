/*
 * A User with three more read-only fields: tagName, a createUser id and createDate. It also
 * carries every User field.
 */
package com.torvaria.app.go.entitys;

public class UserTagDetail extends User {
	private String tagName;
	private int createUser;
	private String createDate;

	public String getTagName() {
		return tagName;
	}

	public int getCreateUser() {
		return createUser;
	}

	public String getCreateDate() {
		return createDate;
	}
}
