/*
 * Holds one display line as three plain strings with no checks or defaults; a completed checkout's
 * trip summary carries a list of them, and ShoppingTripTest expects three for a one-item trip.
 */
package com.dravitro.mcommerce.dataitems;

/**
 * One pricing display line of an item or trip summary: its value, its name and the colour to show it in.
 */
public class DisplayItems {

	private String value;
	private String name;
	private String color;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
