/*
 * Serializable pair of a ftoUName string and an int status, both read-only. User holds one of
 * these through setFriend.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class Friend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ftoUName;
	private int status;

	public String getFtoUName() {
		return ftoUName;
	}

	public int getStatus() {
		return status;
	}
}
