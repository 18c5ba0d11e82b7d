/*
 * Holds one read-only value string and nothing else.
 */
package com.torvaria.app.go.entitys;

public class VideoPublishInfo {
	private String value;

	public String getValue() {
		return value;
	}
}
