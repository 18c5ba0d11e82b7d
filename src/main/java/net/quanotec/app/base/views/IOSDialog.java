/*
 * Builds a custom dialog from an inflated layout with a title, a message and up to two buttons.
 * Each constructor runs init, which inflates the default view, keeps references to its children
 * and makes the window background transparent. The button row, both buttons and both divider lines
 * start hidden. The fluent setters fill in text and reveal buttons, and each button setter checks
 * whether the other button is already visible to choose the divider and backgrounds. A click on
 * either button dismisses the dialog before the listener is called with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package net.quanotec.app.base.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torvaria.app.go.R;

/**
 * @Description 仿iOS样式的对话框
 */
public class IOSDialog extends Dialog {
    /**
     * Kept for string lookups in the resource-id overloads.
     */
    private Context mContext;

    private TextView mTvTitle, mTvMessage;
    private Button mBtnPositive, mBtnNegative;
    private View mLLButtonsContainer, mLineButtonDividing, mLineContentButtonDividing;
    private View mContentView;

    public IOSDialog(Context context) {
        // Only this constructor picks the TRANSDIALOG style; the others pass the caller's cancel
        // settings or theme to Dialog.
        super(context, R.style.TRANSDIALOG);
        init(context);
    }

    public IOSDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public IOSDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Goes through the setContentView override, so mContentView stays set to the shown view.
        setContentView(getDefView());
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A transparent window background leaves only the layout's own drawing visible; lp is read
        // and written back unchanged.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
    }

    private View getDefView() {
        mContentView = View.inflate(mContext, R.layout.quanotec_view_dialog_def, null);
        // If inflation yields null, every child field stays null, and the button setters, which
        // test mLineContentButtonDividing, then do nothing.
        if (mContentView != null) {
            mTvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
            mTvMessage = (TextView) mContentView.findViewById(R.id.tv_message);
            mBtnPositive = (Button) mContentView.findViewById(R.id.btn_sure);
            mBtnNegative = (Button) mContentView.findViewById(R.id.btn_cancel);

            mLineContentButtonDividing = mContentView.findViewById(R.id.line_btn_content_dividing);
            mLineButtonDividing = mContentView.findViewById(R.id.line_btn_dividing);
            mLLButtonsContainer = mContentView.findViewById(R.id.ll_dialog);

            // Everything in the button area starts hidden, so a dialog with no button calls shows
            // only its text.
            mLLButtonsContainer.setVisibility(View.GONE);
            mBtnPositive.setVisibility(View.GONE);
            mBtnNegative.setVisibility(View.GONE);

            mLineContentButtonDividing.setVisibility(View.GONE);
            mLineButtonDividing.setVisibility(View.GONE);
        }
        return mContentView;
    }

    public void setTitle(CharSequence title) {
        // super.setTitle sets the window title, and the layout's own title view gets the same
        // text.
        super.setTitle(title);
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    public IOSDialog setTitleVisible(boolean isVisible) {
        if (mTvTitle != null) {
            if (isVisible) {
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public IOSDialog setMessage(CharSequence message) {
        if (mTvMessage != null) {
            mTvMessage.setText(message);
        }
        return this;
    }

    public IOSDialog setMessage(int resId) {
        setMessage(mContext.getString(resId));
        return this;
    }

    @Override
    public void setContentView(View view) {
        // After a custom view replaces the default one, the title, message and button fields still
        // refer to the default layout's views.
        mContentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and routes through the View overload so mContentView is updated
        // too.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    public View getContentView() {
        return mContentView;
    }

    private CharSequence getString(int resId) {
        return mContext.getString(resId);
    }

    public IOSDialog setPositiveButton(int sureResId, final OnClickListener onClickListener) {
        return setPositiveButton(getString(sureResId), onClickListener);
    }

    public IOSDialog setPositiveButton(CharSequence sure, final OnClickListener onClickListener) {
        if (mLineContentButtonDividing != null) {
            mLLButtonsContainer.setVisibility(View.VISIBLE);
            mLineContentButtonDividing.setVisibility(View.VISIBLE);

            // Example: with the negative button already shown, adding the positive one reveals the
            // middle divider and gives the two buttons left and right corner backgrounds; the
            // positive button alone gets the single full-width background.
            int visibility = mBtnNegative.getVisibility();
            if (visibility == View.VISIBLE) {
                mLineButtonDividing.setVisibility(View.VISIBLE);
                mBtnPositive.setBackgroundResource(R.drawable.tv_click_left_down);
                mBtnNegative.setBackgroundResource(R.drawable.tv_click_right_down);
            } else {
                mLineButtonDividing.setVisibility(View.GONE);
                mBtnPositive.setBackgroundResource(R.drawable.tv_click_down);
            }

            mBtnPositive.setVisibility(View.VISIBLE);
            mBtnPositive.setText(sure);
            mBtnPositive.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and a null listener just
                    // closes it.
                    IOSDialog.this.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(IOSDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }

        return this;
    }

    public IOSDialog setNegativeButton(int cancelResId, final OnClickListener onClickListener) {
        setNegativeButton(getString(cancelResId), onClickListener);
        return this;
    }

    public IOSDialog setNegativeButton(CharSequence cancel, final OnClickListener onClickListener) {
        if (mLineContentButtonDividing != null) {
            mLLButtonsContainer.setVisibility(View.VISIBLE);
            mLineContentButtonDividing.setVisibility(View.VISIBLE);

            // Mirrors setPositiveButton, so whichever button is added second restyles both
            // buttons.
            int visibility = mBtnPositive.getVisibility();
            if (visibility == View.VISIBLE) {
                mLineButtonDividing.setVisibility(View.VISIBLE);
                mBtnPositive.setBackgroundResource(R.drawable.tv_click_left_down);
                mBtnNegative.setBackgroundResource(R.drawable.tv_click_right_down);
            } else {
                mLineButtonDividing.setVisibility(View.GONE);
                mBtnNegative.setBackgroundResource(R.drawable.tv_click_down);
            }

            mBtnNegative.setVisibility(View.VISIBLE);
            mBtnNegative.setText(cancel);
            mBtnNegative.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IOSDialog.this.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(IOSDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }

        return this;
    }
}
