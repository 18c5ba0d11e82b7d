/*
 * Read-only pair of a tag name and an int count.
 */
package com.torvaria.app.go.entitys;

public class UserTag {
	private String tagName;
	private int count;

	public String getTagName() {
		return tagName;
	}

	public int getCount() {
		return count;
	}
}
