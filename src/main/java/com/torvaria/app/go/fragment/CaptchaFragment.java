/*
 * Shows the phone number a verification code was sent to, takes the typed code, and offers a
 * resend button with a 60-second countdown. setTel may be called before or after the view exists,
 * because initDatas copies the stored number into the view. sendVerify starts the timer, asks the
 * activity to send the code and disables the button, and the timer's onFinish enables it again.
 */
package com.torvaria.app.go.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvaria.app.go.R;

public class CaptchaFragment extends BaseFragment implements View.OnClickListener {

	public static final int MILLIS_IN_FUTURE = 60000;
	public static final int COUNT_DOWN_INTERVAL = 1000;

	public static final int PWD_MIN_LENGTH = 3;
	public static final int PWD_MAX_LENGTH = 20;

	private TextView mTvTel;
	private Button mBtnResend;
	private EditText mEtVerify;

	private String mTel;

	private CountDownTimer mDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left. For example, 59,400 ms remaining displays 59.
			mBtnResend.setText(getString(R.string.btn_surplus_min, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			mBtnResend.setText(R.string.btn_resend_captcha);
			mBtnResend.setEnabled(true);
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_captcha, container, false);
	}

	@Override
	public void initView() {
		mBtnResend = (Button) findViewById(R.id.btn_resend);
		mTvTel = (TextView) findViewById(R.id.tv_tel);
		mEtVerify = (EditText) findViewById(R.id.et_verify);
	}

	@Override
	public void initDatas() {
		mBtnResend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mTvTel.setText(mTel);
	}

	@Override
	public void initListener() {
		mBtnResend.setOnClickListener(this);
	}

	public void setTel(String tel) {
		mTel = tel;
		// Before initView has run, the number is only stored, and initDatas shows it later.
		if (mTvTel != null) {
			mTvTel.setText(mTel);
		}
	}

	public String getVerify() {
		// Returns null until initView has found the input field.
		return mEtVerify == null ? null : getBase().getText(mEtVerify);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resend:
			sendVerify();
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	public void sendVerify() {
		if (mDownTimer != null) {
			mDownTimer.start();
			// 发送验证码
			getBase().sendVerify(null, mTel, 1);
			mBtnResend.setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		if (mDownTimer != null) {
			// Cancelled here so that ticks stop updating the button once the fragment is
			// destroyed.
			mDownTimer.cancel();
		}
		super.onDestroy();
	}

}
