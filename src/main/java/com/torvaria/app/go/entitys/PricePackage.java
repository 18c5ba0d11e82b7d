/*
 * Serializable name and price pair, both Strings with getters only. price is text, not a number.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class PricePackage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String price;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
