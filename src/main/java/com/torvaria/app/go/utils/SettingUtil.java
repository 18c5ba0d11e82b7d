/*
 * Fetches a named setting from the server through the app's API helper and hands it to a listener.
 * getHtmlSetting sends the command GetSettingByName with the given name to the "api" endpoint. On
 * success the listener gets the Setting with an empty error string; on failure it gets null and
 * the error. The listener must be set before the response arrives, since both callbacks call it
 * without a null check.
 */
package com.torvaria.app.go.utils;

import android.content.Context;

import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Setting;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.utils.exception.HttpException;

/**
 * 获取系统设置
 * 
 */
public class SettingUtil {

	private Context mContext;

	public SettingUtil() {
		mContext = GoApplication.getInstance().getApplicationContext();
	}

	public interface OnGetHtmlSettingListener {
		public void onGetHtmlSetting(Setting setting, String error);
	}

	private OnGetHtmlSettingListener onGetHtmlSettingListener;

	public void setOnGetHtmlSettingListener(
			OnGetHtmlSettingListener onGetHtmlSettingListener) {
		this.onGetHtmlSettingListener = onGetHtmlSettingListener;
	}

	// 按名称获取设置
	public void getHtmlSetting(final String name) {
		API<Setting> api = new API<Setting>(mContext) {

			@Override
			public void success(Setting setting) {
				onGetHtmlSettingListener.onGetHtmlSetting(setting, "");
			}

			@Override
			public void failure(HttpException exception, String error) {
				onGetHtmlSettingListener.onGetHtmlSetting(null, error);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "GetSettingByName");
		params.put("name", name);
		api.request("api", params, Setting.class);
	}

}
