/*
 * Read-only log entry: an int change, its source string and a time string.
 */
package com.torvaria.app.go.entitys;

public class UserLog {
	private int change;
	private String source;
	private String time;

	public int getChange() {
		return change;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}
}
