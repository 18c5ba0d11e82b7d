/*
 * Serializable pair of a code and a name, with getters only. The fixed version ID keeps stored
 * forms readable across field changes.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class District implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
