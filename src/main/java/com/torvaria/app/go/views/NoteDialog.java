/*
 * Dialog for entering a note name. Every constructor funnels into init, which inflates the layout,
 * makes the window background transparent and finds the confirm button and the text field. The
 * caller attaches its confirm handler with setOnClickListener, can prefill the field with setText,
 * and reads the entry with getNoteName.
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
import android.widget.EditText;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;

public class NoteDialog extends Dialog {

	private Button mBtnSure;
	private BaseActivity mActivity;
	private EditText mEtNoteName;

	public NoteDialog(Context context) {
		super(context);
		init(context);
	}

	public NoteDialog(final Context context, final boolean cancelable,
			final OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public NoteDialog(final Context context, final int themeResId) {
		super(context, themeResId);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(final Context context) {
		// The context must be a BaseActivity, since getNoteName reads the field through it.
		mActivity = (BaseActivity) context;
		final View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_note_name_dialog, null, false);
		setContentView(contentView);
		setCancelable(true);
		// The back key cancels the dialog, but a tap outside it does not.
		setCanceledOnTouchOutside(false);
		final Window window = getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		// A transparent window background lets the inflated layout's own background show as the
		// dialog's shape.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(lp);
		mBtnSure = (Button) contentView.findViewById(R.id.btn_sure);
		mEtNoteName = (EditText) contentView.findViewById(R.id.et_note_name);
	}

	public void setOnClickListener(final View.OnClickListener clickListener) {
		mBtnSure.setOnClickListener(clickListener);
		// The dismiss listener that clears the field is installed only here. Until
		// setOnClickListener runs, text typed before a dismiss is still there when the dialog is
		// shown again.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				mEtNoteName.setText(null);
			}
		});
	}

	public void setText(final String message) {
		if (mEtNoteName != null) {
			mEtNoteName.setText(message);
		}
	}

	public String getNoteName() {
		// Delegates to the owning activity's getText for the field's contents.
		return mActivity.getText(mEtNoteName);
	}
}
