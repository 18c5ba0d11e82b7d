/*
 * Stores chat contacts in the users table keyed by user name, mapping each row to and from the
 * User domain object. The nick and header columns are saved and loaded; the unread count is never
 * stored.
 */
package com.torvaria.app.go.easemob.go.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvaria.app.go.easemob.go.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat contacts of the logged-in account, including the new-friends and groups entries.
 */
public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Replaces the stored contacts with users.
	 */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Everything runs in one transaction. If any write throws, endTransaction without
		// setTransactionSuccessful rolls back and the old list stays.
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : users) {
				// replace works on the primary key, so among duplicate user names in users the
				// last one is kept.
				db.replace(TABLE_NAME, null, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		// With no rows the result is an empty map.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
				// Keyed by user name, the table's primary key, so no map entry is overwritten.
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	public void saveContact(User user) {
		// Inserts a new contact or overwrites the one with the same user name.
		dbHelper.getWritableDatabase().replace(TABLE_NAME, null, toValues(user));
	}

	public void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		return values;
	}
}
