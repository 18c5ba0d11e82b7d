/*
 * Dialog showing one message and a confirm button. init inflates the layout, makes the window
 * background transparent and finds the button and the message view. setText fills the message, and
 * setTextGreen or setTextRed switch its colour. setOnClickListener attaches the confirm handler
 * and arranges for the message to be cleared whenever the dialog is dismissed.
 */
package com.torvaria.app.go.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;

public class NoticeDialog extends Dialog {

	private Button mBtnSure;
	private BaseActivity mActivity;
	private TextView mTvNoticeMsg;

	public NoticeDialog(Context context) {
		super(context);
		init(context);
	}

	public NoticeDialog(final Context context, final boolean cancelable,
			final OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public NoticeDialog(final Context context, final int themeResId) {
		super(context, themeResId);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(final Context context) {
		// The context must be a BaseActivity, whose resources the colour setters use.
		mActivity = (BaseActivity) context;
		final View contentView = LayoutInflater.from(context).inflate(
				R.layout.notice_dialog, null, false);
		setContentView(contentView);
		setCancelable(true);
		// The back key cancels, but an outside tap does not, so the message cannot be dismissed by
		// accident.
		setCanceledOnTouchOutside(false);
		final Window window = getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(lp);
		mBtnSure = (Button) contentView.findViewById(R.id.btn_sure);
		mTvNoticeMsg = (TextView) contentView.findViewById(R.id.tv_notice_msg);
	}

	public void setOnClickListener(final View.OnClickListener clickListener) {
		mBtnSure.setOnClickListener(clickListener);
		// Installed only here, so the message is cleared on dismiss only after setOnClickListener
		// has been called.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				mTvNoticeMsg.setText(null);
			}
		});
	}

	public void setText(final String message) {
		if (mTvNoticeMsg != null) {
			mTvNoticeMsg.setText(message);
		}
	}
	
	/**
	 * Dismissing clears only the text, not the colour. A reused dialog keeps the last colour set
	 * until one of these setters runs again.
	 */
	public void setTextGreen(){
		if (mTvNoticeMsg != null) {
			mTvNoticeMsg.setTextColor(mActivity.getResources().getColor(R.color.color_45_green));
		}
	}

	public void setTextRed(){
		if (mTvNoticeMsg != null) {
			mTvNoticeMsg.setTextColor(mActivity.getResources().getColor(R.color.background_red));
		}
	}
 
}
