/*
 * Per-account SQLite helper kept as one static instance. getInstance derives the file name from
 * the current HX id and replaces the instance when the account or the application context changes.
 * The first open of a file runs onCreate, which creates the contacts table and the invite table
 * whose columns both DAOs use.
 */
package com.torvaria.app.go.easemob.go.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvaria.app.go.easemob.applib.controller.HXSDKHelper;

/**
 * One database per chat account, named after its HX id; closeDB drops the open one at logout.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);";

	private Context context;

	private DbOpenHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * A new account or a new application context opens its own database.
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		// The stored context is compared against the application context, so callers may pass any
		// context and still share one helper.
		Context appContext = context.getApplicationContext();
		// e.g. HX id "u1" gives "u1_go.db"; by string concatenation, a null id gives "null_go.db".
		String name = HXSDKHelper.getInstance().getHXId() + "_go.db";
		if (instance == null || instance.context != appContext || !name.equals(instance.getDatabaseName())) {
			if (instance != null) {
				// The old helper is closed before another account's helper takes its place.
				instance.close();
			}
			instance = new DbOpenHelper(appContext, name);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void closeDB() {
		close();
		// Clearing the instance makes the next getInstance build a fresh helper.
		instance = null;
	}
}
