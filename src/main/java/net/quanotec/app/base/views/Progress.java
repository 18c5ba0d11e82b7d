/*
 * Shows a full-screen, focusable popup with a loading animation and an optional message over a
 * given parent view. createProgressPopup builds the popup and its content, gives it a transparent
 * background, and calls show, which posts the showAtLocation call to the parent's message queue
 * instead of showing at once. dismiss removes that queued post before closing the popup, so a
 * dismiss issued before the post runs keeps the popup from appearing. show and isShowing work on
 * the popup that createProgressPopup creates.
 */
package net.quanotec.app.base.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.views.GifMovieView;

/**
 * @ClassName: Progress 进度条
 */
public class Progress {
    /**
     * Replaced by each createProgressPopup call.
     */
    private PopupWindow mProgressPopupWindow;

    /**
     * The queued show task and its parent are kept so dismiss can cancel a show that has not run
     * yet.
     */
    private Runnable mPendingShow;

    private View mPendingParent;

    public void createProgressPopup(final Context context, final View parent, int gravity,
                                    CharSequence message) {
        // Both dimensions fill the parent, and focusable is true, so the popup covers the screen
        // and takes key events.
        mProgressPopupWindow = new PopupWindow(getProgressContentView(context, message),
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        mProgressPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The background is fully transparent. A non-null background is what lets the back key
        // dismiss the popup, and setBackCanntDismiss removes it.
        setBackgroundColor(Color.TRANSPARENT);
        mProgressPopupWindow.setOutsideTouchable(false); // 外部不可点击

        show(context, parent, gravity);
    }

    public void show(final Context context, final View parent, final int gravity) {
        mPendingShow = new Runnable() {

            @Override
            public void run() {
                // The context must be an Activity for this cast; nothing is shown once it is
                // finishing, and any exception from showAtLocation is printed and swallowed.
                if (!((Activity) context).isFinishing()) {
                    try {
                        mProgressPopupWindow.showAtLocation(parent, gravity, 0, 0); // 原位置显示
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        };
        mPendingParent = parent;
        // Posting defers the show until the parent's queue runs the task, after the current work
        // finishes.
        parent.post(mPendingShow);
    }

    public void createProgressPopup(Context context, View parent, int gravity, int messageResId) {
        createProgressPopup(context, parent, gravity, context.getText(messageResId));
    }

    private View getProgressContentView(Context context, CharSequence message) {
        View contentView = View.inflate(context, R.layout.quanotec_pop_progress, null);

        try {
            GifMovieView ivProgressBig = (GifMovieView) contentView
                    .findViewById(R.id.progress_bar_big);
            GifMovieView ivProgressSmall = (GifMovieView) contentView
                    .findViewById(R.id.progress_bar_small);
            //加载动画资源
            ivProgressBig.setMovieResource(R.drawable.img_loading_gif);
            ivProgressSmall.setMovieResource(R.drawable.img_loading_gif);

            View llMessageContainer = contentView.findViewById(R.id.ll_message_container);
            TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
            // A null or empty message shows the big animation alone; any other message hides it
            // and shows the message container with the text.
            if (message == null || message.length() == 0) {
                ivProgressBig.setVisibility(View.VISIBLE);
                llMessageContainer.setVisibility(View.GONE);
                tvMessage.setText(null);
            } else {
                ivProgressBig.setVisibility(View.GONE);
                llMessageContainer.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }
        } catch (Exception e) {
            // If a view lookup or cast fails, the inflated view is still returned as it stands.
            e.printStackTrace();
        }
        return contentView;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        try {
            mProgressPopupWindow.setOnDismissListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度条是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return mProgressPopupWindow.isShowing();
    }

    /**
     * 消失
     */
    public void dismiss() {
        if (mPendingParent != null) {
            // Cancels a show that is still queued, so an early dismiss stops the popup from
            // appearing later.
            mPendingParent.removeCallbacks(mPendingShow);
        }
        if (mProgressPopupWindow != null) {
            mProgressPopupWindow.dismiss();
        } else {
            System.err.println("mProgressPopupWindow == null");
        }
    }

    /**
     * 设置返回不可用
     */
    @Deprecated
    public void setBackCanntDismiss() {
        if (mProgressPopupWindow != null) {
            mProgressPopupWindow.setBackgroundDrawable(null);
        }
    }

    /**
     * 设置窗体背景色
     *
     * @param color 窗体背景色
     */
    public void setBackgroundColor(int color) {
        if (mProgressPopupWindow != null) {
            // Before createProgressPopup the popup is null and this call does nothing.
            mProgressPopupWindow.setBackgroundDrawable(new PaintDrawable(color));
        }
    }

}
