/*
 * Implements the settings contract over one private shared-preferences file, writing each value
 * with commit so a read right after a save sees it. Contacts are not kept here; they are read
 * through UserDao, whose database DbOpenHelper picks from the current HX id. closeDB releases that
 * database, and the next contact read opens it again.
 */
package com.torvaria.app.go.easemob.go;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvaria.app.go.easemob.applib.model.HXSDKModel;
import com.torvaria.app.go.easemob.go.db.DbOpenHelper;
import com.torvaria.app.go.easemob.go.db.UserDao;
import com.torvaria.app.go.easemob.go.domain.User;

import java.util.Map;

/**
 * Keeps the chat settings and account in shared preferences and the contacts in the user's database.
 */
public class GoHXSDKModel extends HXSDKModel {

	private static final String PREF_NAME = "hx_model";
	private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PWD = "hx_pwd";

	private Context context;
	private SharedPreferences preferences;

	public GoHXSDKModel(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void setSettingMsgNotification(boolean paramBoolean) {
		preferences.edit().putBoolean(KEY_MSG_NOTIFICATION, paramBoolean).commit();
	}

	@Override
	public boolean getSettingMsgNotification() {
		// Until a value is saved, notifications count as on.
		return preferences.getBoolean(KEY_MSG_NOTIFICATION, true);
	}

	@Override
	public void saveHXId(String hxId) {
		preferences.edit().putString(KEY_HX_ID, hxId).commit();
	}

	@Override
	public String getHXId() {
		// Null until an id is saved; the password getter below behaves the same way.
		return preferences.getString(KEY_HX_ID, null);
	}

	@Override
	public void savePassword(String pwd) {
		preferences.edit().putString(KEY_PWD, pwd).commit();
	}

	@Override
	public String getPwd() {
		return preferences.getString(KEY_PWD, null);
	}

	public Map<String, User> getContactList() {
		// A new UserDao is built on each call, so the contacts come from whichever account
		// database DbOpenHelper picks at that moment.
		return new UserDao(context).getContactList();
	}

	public void closeDB() {
		DbOpenHelper.getInstance(context).closeDB();
	}
}
