/*
 * Resets a user's password. It reads the new password twice, validates it, and sends the phone
 * number with the MD5 of the password as the ModifyPwd command. On success it shows a toast and
 * finishes the host activity. setTel must be called before modifyPwd.
 */
package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvaria.app.go.R;
import com.torvaria.app.go.api.API;

import java.util.HashMap;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * 重设密码的farment
 */
public class ResetFragment extends BaseFragment {
	private EditText mEtPwd;// 密码
	private EditText mEtReinput;// 重复输入的密码

	private String mTel;// 用户的手机号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reset, container, false);
	}

	@Override
	public void initView() {
		mEtPwd = (EditText) findViewById(R.id.et_new_pwd);
		mEtReinput = (EditText) findViewById(R.id.et_reinput_pwd);
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListener() {
	}

	/**
	 * 设置当前用户的手机号
	 * 
	 * @param mTel
	 *            用户的手机号
	 * */
	public void setTel(String mTel) {
		this.mTel = mTel;
	}

	/**
	 * 修改用户的密码
	 * */
	public void modifyPwd() {
		String pwd = getBase().getText(mEtPwd);
		String againPwd = getBase().getText(mEtReinput);
		// Checks run in order and the first one that fails shows its toast and stops: empty, then
		// length, then empty re-entry, then mismatch.
		if (pwd == null || pwd.isEmpty()) {
			getBase().showText(R.string.toast_input_password);
			return;
		}
		// Accepts lengths from 3 to 20 inclusive. For example, "ab" is rejected, and a
		// 20-character password passes.
		if (pwd.length() < 3 || pwd.length() > 20) {
			getBase().showText(R.string.toast_pwd_length_error);
			return;
		}
		if (againPwd == null || againPwd.isEmpty()) {
			getBase().showText(R.string.toast_reinput);
			return;
		}
		if (!againPwd.equals(pwd)) {
			getBase().showText(R.string.toast_reinput_error);
			return;
		}
		// Only the MD5 hash is sent. mTel is whatever setTel last stored.
		this.modifyPwd(mTel, Utils.MD5(againPwd));
	}

	/**
	 * 修改用户的密码
	 * 
	 * @param tel
	 *            用户的手机号
	 * @param pwd
	 *            用户修改后的密码
	 * */
	private void modifyPwd(final String tel, final String pwd) {
		getBase().showLoad(getActivity());
		new API<String>(getActivity()) {
			@Override
			public void success(String result) {
				showText(R.string.toast_pwd_update_success);
				ResetFragment.this.getBase().loadDismiss();
				// Finishes the host activity only on success. A failure just dismisses the loader.
				ResetFragment.this.getActivity().finish();
			}

			@Override
			public void failure(HttpException e, String error) {
				ResetFragment.this.getBase().loadDismiss();
			}
		}.request("api", new HashMap<String, Object>() {
			{
				put("command", "ModifyPwd");
				put("tel", tel);
				put("password", pwd);
			}
		}, String.class);
	}
}
