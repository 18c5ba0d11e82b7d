/*
 * Serializable sport entry: code, name, normal and selected image strings, plus tag and checked.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class Sport implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private String image;
	private String selectedImage;
	private int tag;
	/**
	 * checked and tag are the only fields with setters. checked starts false and tag starts at 0
	 * until they are set.
	 */
	private boolean checked;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getSelectedImage() {
		return selectedImage;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
