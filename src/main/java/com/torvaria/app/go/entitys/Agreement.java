/*
 * Wraps a single content string, with a getter and no setter.
 */
package com.torvaria.app.go.entitys;

public class Agreement {
	private String content;

	public String getContent() {
		return content;
	}
}
