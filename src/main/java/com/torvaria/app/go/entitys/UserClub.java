/*
 * Holds a single read-only int status. Club refers to it through getUserClub.
 */
package com.torvaria.app.go.entitys;

public class UserClub {
	private int status;

	public int getStatus() {
		return status;
	}
}
