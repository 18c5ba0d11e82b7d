/*
 * A small dialog with a delete button and an exit-group button for one chat conversation, using
 * the same transparent, cancelable window styling as the other dialogs. The caller stores the
 * conversation with setEMConversation and sets one listener for both buttons. show then reads that
 * conversation to decide whether the exit button and the divider line appear, so a conversation
 * must be set before show is called.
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

import com.easemob.chat.EMConversation;
import com.torvaria.app.go.R;

public class ContextMenuDialog extends Dialog {

	private EMConversation mEMConversation;
	private View mBtnDelete;
	private View mBtnExit;
	private View mLine;
	private View.OnClickListener mClickListener;

	public ContextMenuDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public ContextMenuDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public ContextMenuDialog(Context context) {
		super(context);
		init(context);
	}

	public void setEMConversation(EMConversation mEMConversation) {
		this.mEMConversation = mEMConversation;
	}

	public EMConversation getEMConversation() {
		return mEMConversation;
	}

	/**
	 * The buttons are looked up in init, so they already exist here; since one listener serves
	 * both, it has to tell them apart by the clicked view.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
		mBtnDelete.setOnClickListener(mClickListener);
		mBtnExit.setOnClickListener(mClickListener);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_dialog_context_menu, null, false);
		mBtnDelete = contentView.findViewById(R.id.btn_delete_message);
		mBtnExit = contentView.findViewById(R.id.btn_exit_group);
		mLine = contentView.findViewById(R.id.line);
		setContentView(contentView);
	}

	@SuppressLint("InflateParams")
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(LayoutInflater.from(getContext()).inflate(
				layoutResID, null, false));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(lp);
	}

	@Override
	public void show() {
		// Group chats show the divider and the exit button, and the delete button gets the
		// background meant for sitting above another button. One-to-one chats remove the exit
		// button entirely (GONE, so it takes no space), but the line is only INVISIBLE and still
		// keeps its space, while delete gets the background for a lone button.
		if (mEMConversation.isGroup()) {
			mLine.setVisibility(View.VISIBLE);
			mBtnExit.setVisibility(View.VISIBLE);
			mBtnDelete.setBackgroundResource(R.drawable.tv_click_up);
		} else {
			mLine.setVisibility(View.INVISIBLE);
			mBtnExit.setVisibility(View.GONE);
			mBtnDelete.setBackgroundResource(R.drawable.tv_click_all);
		}
		super.show();
	}
}
