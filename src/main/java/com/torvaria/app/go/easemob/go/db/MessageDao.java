/*
 * Names of the messages table and its columns; COLUMN_NAME_ID is stored as "username".
 */
package com.torvaria.app.go.easemob.go.db;

public class MessageDao {
	public static final String TABLE_NAME = "messages";
	public static final String COLUMN_NAME_IS_STRANGER = "is_stranger";

	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
}
