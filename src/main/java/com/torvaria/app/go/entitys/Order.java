/*
 * Read-only record of one order: order number, the linked active_id, callText, the price as a
 * String, the paytype, type and status codes, and creation time.
 */
package com.torvaria.app.go.entitys;

public class Order {
	private String orderNo;
	private int active_id;
	private String callText;
	/**
	 * orderPrice is text, like Good's price, so it must be parsed before any numeric use.
	 */
	private String orderPrice;
	private int paytype;
	private int type;
	private int status;
	private String createtime;

	public String getOrderNo() {
		return orderNo;
	}

	public int getActive_id() {
		return active_id;
	}

	public String getCallText() {
		return callText;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public int getPaytype() {
		return paytype;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getCreatetime() {
		return createtime;
	}
}
