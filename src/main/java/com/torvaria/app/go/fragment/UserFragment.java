/*
 * Registration form with phone, captcha, password and an optional referrer phone. Each edit that
 * leaves a valid phone sends a "CheckTel" request, and the captcha button is enabled only when
 * that succeeds. The captcha button calls the host RegisterAcivity's sendVerify, and this
 * fragment's public sendVerify starts a 60-second countdown. Register checks the fields against
 * the host's mVerify, fills the host's shared mParams map, and posts "RegisterAdvance". On success
 * it caches the user, shows the avatar step and sets a JPush alias.
 */
package com.torvaria.app.go.fragment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.RegisterAcivity;
import com.torvaria.app.go.ServiceActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * 注册
 * 
 */
public class UserFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

	/**
	 * 60000 ms with 1000 ms ticks, so the captcha button counts down in whole seconds.
	 */
	public static final int MILLIS_IN_FUTURE = 60 * 1000;
	public static final int COUNT_DOWN_INTERVAL = 1000;
	/**
	 * Both bounds are inclusive: lengths 3 and 20 pass, while 2 and 21 fail.
	 */
	public static final int PWD_MIN_LENGTH = 3;
	public static final int PWD_MAX_LENGTH = 20;

	private EditText mEtTel;
	private EditText mEtPassword;
	private EditText mEtCaptcha;
	private EditText mEtShareTel;

	private Button mBtnRegister;
	private Button mBtnVerify;
	private Button mBtnService;
	/**
	 * Set once the countdown starts; after that, a missing host code prompts to fetch a new one
	 * instead of asking for input.
	 */
	private boolean isClick;

	private CountDownTimer mDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms shows as 59.
			mBtnVerify.setText(getString(R.string.btn_surplus_min, millisUntilFinished / COUNT_DOWN_INTERVAL));
		}

		@Override
		public void onFinish() {
			mBtnVerify.setText(R.string.btn_get_captcha);
			RegisterAcivity activity = (RegisterAcivity) getActivity();
			mBtnVerify.setEnabled(true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, container, false);
	}

	@Override
	public void initView() {
		mEtTel = (EditText) findViewById(R.id.et_tel);
		mEtCaptcha = (EditText) findViewById(R.id.et_captcha);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtShareTel = (EditText) findViewById(R.id.et_share_tel);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnVerify = (Button) findViewById(R.id.btn_captcha);
		mBtnService = (Button) findViewById(R.id.btn_service);

	}

	@Override
	public void initDatas() {
		// Stays disabled until afterTextChanged sees a valid phone and CheckTel succeeds.
		mBtnVerify.setEnabled(false);
		mBtnService.setText(Html.fromHtml(getString(R.string.lable_register_service)));
		getBase().getBtnRight().setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		mBtnRegister.setOnClickListener(this);
		mBtnVerify.setOnClickListener(this);
		mEtTel.addTextChangedListener(this);
		mBtnService.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		RegisterAcivity acivity = (RegisterAcivity) getActivity();
		String tel, password, shareTel;
		switch (v.getId()) {
		case R.id.btn_captcha:
			tel = getBase().getText(mEtTel);
			if (tel == null || tel.isEmpty()) {
				getBase().showText(R.string.toast_input_tel);
				break;
			}
			if (!Utils.isMobileNO(tel)) {
				getBase().showText(R.string.toast_tel_error);
				break;
			}
			// The host receives itself as context; this button is enabled only after CheckTel
			// succeeds.
			acivity.sendVerify(acivity, tel, null);
			break;
		case R.id.btn_register:
			String captcha = getBase().getText(mEtCaptcha);

			password = getBase().getText(mEtPassword);
			shareTel = getBase().getText(mEtShareTel);

			String deviceUnique = getDeviceId(getActivity());
			// A null or empty mVerify means no code has been received yet.
			if (acivity.mVerify == null || acivity.mVerify.isEmpty()) {
				if (isClick) {
					acivity.showText(R.string.toast_reget_verify);
				} else {
					acivity.showText(R.string.toast_input_verify);
				}
				break;
			}
			// Exact string match between the host's code and the typed captcha.
			if (!acivity.mVerify.equals(captcha)) {
				acivity.showText(R.string.toast_input_verify);
				break;
			}
			if (password == null || password.isEmpty()) {
				acivity.showText(R.string.toast_input_password);
				break;
			}
			if (!(password.length() >= PWD_MIN_LENGTH && password.length() <= PWD_MAX_LENGTH)) {
				getBase().showText(R.string.toast_pwd_length_error);
				break;
			}
			// The referrer phone is optional: empty passes, and anything else must be a valid
			// mobile number.
			if (!shareTel.isEmpty() && !Utils.isMobileNO(shareTel)) {
				getBase().showText(R.string.toast_tel_error);
				break;
			}

			// The password goes into the parameters only as its MD5 hash.
			acivity.mParams.put("password", Utils.MD5(password));
			acivity.mParams.put("recommendTel", shareTel);
			acivity.mParams.put("deviceType", "android");
			acivity.mParams.put("deviceUnique", deviceUnique);
			// validCode is the MD5 of the phone text followed by the R.string.code resource.
			acivity.mParams.put("validCode", Utils.MD5(getBase().getText(mEtTel) + getResources().getString(R.string.code)));
			// mParams belongs to the host, so these entries stay for later steps.
			register(acivity, acivity.mParams);
			break;
		case R.id.btn_service:
			getBase().intent(ServiceActivity.class);
			break;
		}

	}

	public void sendVerify() {
		if (mDownTimer != null) {
			mDownTimer.start();
			mBtnVerify.setEnabled(false);
			isClick = true;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops ticks from touching the button after the fragment is destroyed.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the phone field rather than s, and sends one CheckTel request for each edit that
		// leaves a valid number.
		String tel = getBase().getText(mEtTel);
		if (tel == null || tel.isEmpty()) {
			mBtnVerify.setEnabled(false);
		} else if (!Utils.isMobileNO(tel)) {
			mBtnVerify.setEnabled(false);
		} else {
			checkTel(tel);
		}
	}

	/**
	 * 验证手机号码是否注册
	 * 
	 * @param tel
	 *            手机号码
	 */
	private void checkTel(String tel) {
		API<String> api = new API<String>(null) {
			@Override
			public void success(String bean) {
				mBtnVerify.setEnabled(true);
			}

			@Override
			public void failure(HttpException e, String msg) {
				// Any failure shows the phone-exists message and leaves the button as it was.
				getBase().showText(R.string.toast_tel_exist);
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "CheckTel");
		params.put("tel", tel);
		api.request("api", params, String.class);
	}

	/**
	 * 注册
	 * 
	 * @param context
	 *            注册页面
	 * @param params
	 *            注册参数
	 */
	private void register(final RegisterAcivity context, Map<String, Object> params) {
		getBase().showLoad(context);
		API<User> api = new API<User>(context) {
			@Override
			public void success(final User bean) {
				showText(R.string.toast_register_success);
				getBase().loadDismiss();
				Constants.CACHES.USER = bean;
				getBase().updateCaches(bean);
				GoApplication.getInstance().setUserName(bean.getUsername());

				// The new user id is added to the shared mParams so later requests built from it
				// carry it.
				context.showAvatarFragment();
				context.mParams.put("userId", bean.getId());

				// 用手机号码作为别名
				JPushInterface.setAlias(context, bean.getTel(), new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						if (code == 0) {
							Log.d("test", "极光登陆成功" + alias);
						}
					}
				});
			}

			@Override
			public void failure(HttpException e, String message) {
				getBase().loadDismiss();
				showText(message);
			}
		};

		// The command is written into the caller's map, so the host's mParams gains it too.
		params.put("command", "RegisterAdvance");
		api.request("api", params, User.class);
	}

	/**
	 * Tries the IMEI, then the SIM serial, then the Wi-Fi MAC address, and returns the first
	 * non-empty one with the prefix "imei", "sn" or "wifi". For example, with no IMEI and SIM
	 * serial "123" it returns "sn123". Text is appended only just before a return, so if all three
	 * are empty or any call throws, the result is an empty string.
	 */
	public static String getDeviceId(Context context) {
		StringBuilder deviceId = new StringBuilder();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				deviceId.append("imei");
				deviceId.append(imei);
				Log.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
			}
			String sn = tm.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn)) {
				deviceId.append("sn");
				deviceId.append(sn);
				Log.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
			}
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			if (!TextUtils.isEmpty(wifiMac)) {
				deviceId.append("wifi");
				deviceId.append(wifiMac);
				Log.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("getDeviceId : ", deviceId.toString());
		return deviceId.toString();
	}
}
