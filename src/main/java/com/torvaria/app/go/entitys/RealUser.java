/*
 * Mutable name, tel and address record. The setters store whatever String they receive, including
 * null, and tel has no format check.
 */
package com.torvaria.app.go.entitys;

public class RealUser {
	private String name;
	private String tel;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
