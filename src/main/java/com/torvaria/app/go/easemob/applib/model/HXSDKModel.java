/*
 * Contract for saving the chat notification setting and the account id and password;
 * implementations decide where the values live and what the getters return when nothing was saved.
 */
package com.torvaria.app.go.easemob.applib.model;

/**
 * Saved chat settings and account of the app.
 */
public abstract class HXSDKModel {

	public abstract void setSettingMsgNotification(boolean paramBoolean);

	public abstract boolean getSettingMsgNotification();

	public abstract void saveHXId(String hxId);

	public abstract String getHXId();

	public abstract void savePassword(String pwd);

	public abstract String getPwd();
}
