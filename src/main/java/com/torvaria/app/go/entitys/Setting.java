/*
 * Read-only value string with two extra strings, memo1 and memo2, and no setters.
 */
package com.torvaria.app.go.entitys;

public class Setting {
	private String value;
	private String memo1;
	private String memo2;

	public String getValue() {
		return value;
	}

	public String getMemo1() {
		return memo1;
	}

	public String getMemo2() {
		return memo2;
	}
}
