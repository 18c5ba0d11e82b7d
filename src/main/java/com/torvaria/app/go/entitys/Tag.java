/*
 * Holds one mutable tag name, with a getter and a setter.
 */
package com.torvaria.app.go.entitys;

public class Tag {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
