/*
 * Mutable form data for a plan: height, weight, job, sport time and target, all kept as Strings
 * with getters and setters.
 */
package com.torvaria.app.go.entitys;

public class PlanInfo {
	/**
	 * Height and weight are text, so no unit or range is enforced. Any string, including an empty
	 * one or null, is stored as given.
	 */
	private String height;
	private String weight;
	private String job;
	private String sportTime;
	private String target;

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSportTime() {
		return sportTime;
	}

	public void setSportTime(String sportTime) {
		this.sportTime = sportTime;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
