/*
 * Plain holder for a video's id, title, duration, size and path.
 */
package com.torvaria.app.go.easemob.go.domain;

public class VideoEntity {
	
	public int ID;
	public String title;
	public int duration;
	public int size;
	public String filePath;
	
}
