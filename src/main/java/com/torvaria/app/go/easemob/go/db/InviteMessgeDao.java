/*
 * Reads and writes the invite table of the account database chosen when the DAO is built.
 * saveMessage stores one request, getMessagesList rebuilds them all, and deleteMessage drops a
 * sender's rows.
 */
package com.torvaria.app.go.easemob.go.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torvaria.app.go.easemob.go.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests and group applications of the logged-in account, newest first.
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	/**
	 * Taken once in the constructor, so the DAO stays bound to the helper of the account that was
	 * current at construction.
	 */
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
		values.put(COLUMN_NAME_REASON, message.getReason());
		// The status is stored as its enum ordinal, e.g. BEAGREED as 1, and getMessagesList maps
		// it back by position in values().
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		values.put(COLUMN_NAME_TIME, message.getTime());
		// The id column is left out, so SQLite assigns the next autoincrement value.
		dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Descending id reverses insertion order, so the request saved last comes first.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
				COLUMN_NAME_ID + " DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
				msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				// A stored number outside the enum's range throws here.
				msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_STATUS))]);
				msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				msgs.add(msg);
			}
		} finally {
			// Closed in finally, so a failing row still releases the cursor.
			cursor.close();
		}
		return msgs;
	}

	/**
	 * Deletes every message from the user.
	 */
	public void deleteMessage(String from) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
