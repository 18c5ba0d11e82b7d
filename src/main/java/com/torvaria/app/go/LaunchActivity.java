/*
 * A routing screen with no UI. It opens the intro screen when the saved version differs from the
 * app's version code, opens the main screen otherwise, and then finishes itself.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 启动页：本版本第一次启动时进入引导页（引导页退出时记下版本号），否则进入首页
 */
public class LaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences("first_start", Context.MODE_APPEND);
		// A missing "VERSION" value reads as 0, so a fresh install always opens the intro screen.
		if (preferences.getInt("VERSION", 0) != getVersionCode(this)) {
			intent(IntroduceActivity.class);
		} else {
			intent(MainActivity.class);
		}
		finish();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initDatas() {
	}

	@Override
	protected void initListeners() {
	}
}
