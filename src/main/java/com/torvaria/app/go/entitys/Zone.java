/*
 * Serializable place record: name, address, city, image, price as text, coordinates, distance and
 * an int star. Every field except image has a setter.
 */
package com.torvaria.app.go.entitys;

import java.io.Serializable;

public class Zone implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	private String city;
	private String image;
	private String price;
	private double latitude;
	private double longitude;
	/**
	 * distance is a stored double, not worked out from latitude and longitude. setDistance keeps
	 * whatever value the caller computed, and it reads 0.0 until set.
	 */
	private double distance;
	/**
	 * star is an int with no range check.
	 */
	private int star;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * The setters for address, city, price and coordinates come after the star accessors. image
	 * alone has no setter.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
