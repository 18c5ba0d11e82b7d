/*
 * Carries two avatar image strings, a small one and a medium one, with plain getters and setters.
 */
package com.torvaria.app.go.entitys;

public class Image {
	private String smallAvatar;// [头像-小]
	private String midAvatar;// [头像-中]

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public void setMidAvatar(String midAvatar) {
		this.midAvatar = midAvatar;
	}
}
