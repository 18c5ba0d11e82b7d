/*
 * Read-only plan made of a Sport plus int sex, time and timeSlice codes. sport is null when unset,
 * and the ints read 0.
 */
package com.torvaria.app.go.entitys;

public class Plan {
	private Sport sport;
	private int sex;
	private int time;
	private int timeSlice;

	public Sport getSport() {
		return sport;
	}

	public int getSex() {
		return sex;
	}

	public int getTime() {
		return time;
	}

	public int getTimeSlice() {
		return timeSlice;
	}
}
