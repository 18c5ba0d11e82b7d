// Stand-in for the Testin crash agent: nothing is reported anywhere, so the calls do nothing.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	public static void init(Context context) {
	}

	public static void setLocalDebug(boolean debug) {
	}

	public static void setUserInfo(String userInfo) {
	}
}
