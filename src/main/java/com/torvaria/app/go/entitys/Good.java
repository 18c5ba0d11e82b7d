/*
 * Read-only record of one item: id, name, image, content, a price kept as a String, and the
 * runMoney, condition and number ints.
 */
package com.torvaria.app.go.entitys;

public class Good {
	private int id;
	private String name;
	private String image;
	private String content;
	/**
	 * price is text, not a number, so any arithmetic on it needs parsing first, unlike the int
	 * runMoney.
	 */
	private String price;
	private int runMoney;
	private int condition;
	private int number;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getPrice() {
		return price;
	}

	public int getRunMoney() {
		return runMoney;
	}

	public int getCondition() {
		return condition;
	}

	public int getNumber() {
		return number;
	}
}
