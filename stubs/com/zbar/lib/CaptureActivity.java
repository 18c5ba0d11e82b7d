// Stand-in for the ZBar scanner's CaptureActivity. There is no camera: the code it reads is the
// setting go.qrcode (a system property; unset, no code is found and the user leaves with Back). A
// code that ends in /userId/<id>, as the address of a QR card does, opens that user's page.
package com.zbar.lib;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.User;

import net.quanotec.app.base.utils.JsonDecoder;

public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initDatas() {
		String code = System.getProperty("go.qrcode");
		if (code != null && code.matches(".*/userId/\\d+")) {
			getUserById(this, code.substring(code.lastIndexOf('/') + 1), new MRunnable<User>() {
				@Override
				public void run(User user) {
					intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user), 1);
					finish();
				}
			});
		}
	}

	@Override
	protected void initListeners() {
	}
}
