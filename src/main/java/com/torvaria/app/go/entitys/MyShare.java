/*
 * Read-only summary: nickname, avatar, image, score against maxscore, a level description,
 * published and joined counts, and calorie.
 */
package com.torvaria.app.go.entitys;

public class MyShare {
	private String nickname;
	private String midAvatar;
	private String image;
	/**
	 * score and maxscore are separate ints, so a ratio is left to the reader; 30 of 120 gives 25%.
	 * An unset maxscore reads 0, so check it before dividing by it.
	 */
	private int score;
	private int maxscore;
	private String lvDescribe;
	private int pub_count;
	private int join_count;
	private int calorie;

	public String getNickname() {
		return nickname;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public String getImage() {
		return image;
	}

	public int getScore() {
		return score;
	}

	public int getMaxscore() {
		return maxscore;
	}

	public String getLvDescribe() {
		return lvDescribe;
	}

	public int getPub_count() {
		return pub_count;
	}

	public int getJoin_count() {
		return join_count;
	}

	public int getCalorie() {
		return calorie;
	}
}
