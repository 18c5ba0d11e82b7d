/*
 * Changes the cached user's password. Saving checks that the old password is present, that the new
 * one is present and 3 to 20 characters long, and that it matches the repeat. It then sends the
 * MD5 hashes of the new and old passwords with "ModifyPassword". On success the new hash is stored
 * in the cached user, passed to updateCaches, and the screen closes.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtOldPwd, mEtNewPwd, mEtRepeatPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
	}

	@Override
	protected void initViews() {
		mEtOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		mEtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		mEtRepeatPwd = (EditText) findViewById(R.id.et_repetition_pwd);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_modify_pwd);
		getBtnRight().setText(R.string.btn_save);
	}

	@Override
	protected void initListeners() {
		// Only the right button gets this listener here.
		getBtnRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_pwd:
			intentData(ResetActivity.class, Constants.CACHES.USER.getTel());
			break;
		case R.id.btn_right:
			String oldPwd = getText(mEtOldPwd);
			String newPwd = getText(mEtNewPwd);
			String repeatPwd = getText(mEtRepeatPwd);
			// The checks run in order and the first failure shows its toast and stops. Length is
			// checked inclusively: "ab" is rejected and "abc" passes.
			if (oldPwd == null || oldPwd.isEmpty()) {
				showText(R.string.toast_input_old_pwd);
				break;
			} else if (newPwd == null || newPwd.isEmpty()) {
				showText(R.string.toast_input_new_pwd);
				break;
			} else if (newPwd.length() < 3 || newPwd.length() > 20) {
				showText(R.string.toast_pwd_length_error);
				break;
			} else if (repeatPwd == null || repeatPwd.isEmpty()) {
				showText(R.string.toast_repeat_new_pwd);
				break;
			} else if (!newPwd.equals(repeatPwd)) {
				showText(R.string.toast_pwd_inconsistent);
				break;
			} else {
				// Hashes are passed new first, then old, matching modifyPassword's parameter
				// order.
				modifyPassword(mContext, Utils.MD5(newPwd), Utils.MD5(oldPwd));
			}
		default:
			break;
		}
	}

	/**
	 * newPassword is final so the success callback can store the same hash that was sent.
	 */
	private void modifyPassword(Context context, final String newPassword, String oldPassword) {
		showLoad(context);
		API<String> api = new API<String>(context) {
			@Override
			public void success(String result) {
				loadDismiss();
				// The cached user keeps the hashed password, not the plain text the user entered.
				Constants.CACHES.USER.setPassword(newPassword);
				updateCaches(Constants.CACHES.USER);
				showText(R.string.toast_pwd_update_success);
				finish();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				// On failure only the loading indicator is dismissed. The fields and the screen
				// stay as they are.
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ModifyPassword");
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);

		params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params, String.class);
	}
}
