/*
 * Mutable record for one banner: its id, the linked active_id, name, image, url, an int type and
 * an int betaResId. Every int field reads 0 until it is set.
 */
package com.torvaria.app.go.entitys;

// Every field keeps its getter and setter: LocationFragment copies banners with Utils.copy.
public class Banner {
	private int id;
	/**
	 * active_id keeps its underscore form, so its accessors are getActive_id and setActive_id.
	 * Renaming the field also means renaming those methods.
	 */
	private int active_id;
	private String name;
	private String image;
	private String url;
	private int type;
	private int betaResId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getActive_id() {
		return active_id;
	}

	public void setActive_id(int active_id) {
		this.active_id = active_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBetaResId() {
		return betaResId;
	}

	public void setBetaResId(int betaResId) {
		this.betaResId = betaResId;
	}
}
