/*
 * Holds three integer counters for an activity: final sign-ins, applications that were confirmed,
 * and confirmations made. Each is read and written through a plain getter and setter, and the
 * class also declares the Parcelable methods.
 */
package com.torvaria.app.go.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveUserTotal implements Parcelable {
	private static final long serialVersionUID = 1L;
	/**
	 * 最终签到
	 */
	private int signcount;
	/**
	 * 申请被确认
	 */
	private int applycount;
	/**
	 * 申请确认
	 */
	private int confirmcount;

	public int getSigncount() {
		return signcount;
	}

	public void setSigncount(int signcount) {
		this.signcount = signcount;
	}

	public int getApplycount() {
		return applycount;
	}

	public void setApplycount(int applycount) {
		this.applycount = applycount;
	}

	public int getConfirmcount() {
		return confirmcount;
	}

	public void setConfirmcount(int confirmcount) {
		this.confirmcount = confirmcount;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
