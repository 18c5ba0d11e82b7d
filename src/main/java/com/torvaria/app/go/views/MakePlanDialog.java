/*
 * Dialog with a transparent window that animates a progress bar and percentage from 0 up to a
 * target value. When it finishes, it enables the confirm button and switches to success text.
 * Callers set the title and message, then call serProgress, and the confirm button dismisses the
 * dialog.
 */
package com.torvaria.app.go.views;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvaria.app.go.R;

public class MakePlanDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private View mContentView;
	public static final int TRANSDIALOG = R.style.HeadScale;
	private TextView mTvProgress, mTvTitle, mTvMessage;
	private ProgressBar mProgressBar;
	private Button mBtnRestDialog;
	private int mProgress;

	public MakePlanDialog(Context context) {
		super(context, R.style.TRANSDIALOG);
		mContext = context;
		setContentView(getDefView());
		setCancelable(true);
		// The back key cancels the dialog, but taps outside it do not.
		setCanceledOnTouchOutside(false);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A transparent window background leaves only the inflated layout visible.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(lp);
	}

	private View getDefView() {
		mContentView = View.inflate(mContext, R.layout.view_make_plan_dialog,
				null);
		mBtnRestDialog = (Button) mContentView
				.findViewById(R.id.btn_sure);
		mBtnRestDialog.setOnClickListener(this);
		mTvProgress = (TextView) mContentView.findViewById(R.id.tv_progress);
		mProgressBar = (ProgressBar) mContentView
				.findViewById(R.id.progress_bar);
		mTvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
		mTvMessage = (TextView) mContentView.findViewById(R.id.tv_message);
		return mContentView;
	}

	/**
	 * Also writes the title into the layout's own TextView; the null check makes a call made
	 * before the views are bound change only the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (mTvTitle != null) {
			mTvTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int resId) {
		super.setTitle(resId);
		if (mTvTitle != null) {
			mTvTitle.setText(resId);
		}
	}

	public void setMessage(CharSequence message) {
		if (mTvMessage != null) {
			mTvMessage.setText(message);
		}
	}

	public void setMessage(int resid) {
		if (mTvMessage != null) {
			mTvMessage.setText(resid);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setSureBtnEnable(boolean enabled) {
		if (mBtnRestDialog != null) {
			mBtnRestDialog.setEnabled(enabled);
		}
	}

	/**
	 * The timer runs progress squared ms with a tick every progress ms, giving about progress
	 * ticks of 1% each. For example, 100 runs 10000 ms with a tick every 100 ms, reaching about
	 * 100% in 10 s.
	 */
	public void serProgress(final int progress) {
		if (mTvProgress != null && mProgressBar != null) {
			// Reset so that a repeated call counts up from 0 again.
			mProgress = 0;
			new CountDownTimer(progress * progress, progress) {
				@Override
				public void onTick(long millisUntilFinished) {
					mProgress++;
					mTvProgress.setText(mProgress + "%");
					mProgressBar.setProgress(mProgress);
				}

				@Override
				public void onFinish() {
					// The final value is set exactly, because the tick count can fall a little
					// short of the target.
					mTvProgress.setText(progress + "%");
					mProgressBar.setProgress(progress);
					setSureBtnEnable(true);
					setTitle(R.string.lable_make_plan_success);
					setMessage(R.string.lable_make_plan_success_prompt);
				}
			}.start();
		}
	}
}
