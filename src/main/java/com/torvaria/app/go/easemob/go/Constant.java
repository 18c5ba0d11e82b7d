/*
 * Shared string keys: ids of two special contact entries, the account-removed intent extra and the
 * attribute names that mark voice and video call messages.
 */
package com.torvaria.app.go.easemob.go;

/**
 * 常量类
 * 
 */
public class Constant {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	
	public static final String ACCOUNT_REMOVED = "account_removed";
	
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
}
