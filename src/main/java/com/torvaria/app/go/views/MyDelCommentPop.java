/*
 * Bottom-sheet popup with three action buttons and Cancel, drawn over a translucent background.
 * showAtLocation slides the content in from the bottom. Cancel, or a tap on the surrounding
 * container, slides it out and dismisses it. The host handles the action buttons through
 * setOnClickListener.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvaria.app.go.R;

import net.quanotec.app.base.ApplocationBasePopup;
import net.quanotec.app.base.utils.Utils;

public class MyDelCommentPop extends ApplocationBasePopup implements
        View.OnClickListener {
    private View mLLContent;
    private Button mBtnLookDeteail, mBtnBackout, mBtnManage, mBtnCancel;

    @SuppressWarnings("deprecation")
    public MyDelCommentPop(Context context) {
        super(context);
        setContentView(R.layout.view_delcomment_pop);
        setStyle(0);
        setCancelable(true);
        setBackground(0);
        FrameLayout containerView = this.getContainerView();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                SREEN_WIDTH, SREEN_HEIGHT - Utils.getStatusBarHeight(getActivity()));
        layoutParams.gravity = Gravity.BOTTOM;
        containerView.setLayoutParams(layoutParams);
        // Taps outside the content reach onClick and close the popup.
        containerView.setOnClickListener(this);
        mLLContent = findViewById(R.id.ll_content);
        mBtnLookDeteail = (Button) findViewById(R.id.btn_look_deteail);
        mBtnBackout = (Button) findViewById(R.id.btn_backout);
        mBtnManage = (Button) findViewById(R.id.btn_manage);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        // Alpha 140 of 255 makes the content background about 55% opaque.
        mLLContent.getBackground().setAlpha(140);
    }

    /**
     * The action buttons call only the caller's listener and never close the popup themselves,
     * while Cancel is always routed to this class.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mBtnLookDeteail.setOnClickListener(listener);
        mBtnBackout.setOnClickListener(listener);
        mBtnManage.setOnClickListener(listener);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * Gives callers the animated content view.
     */
    public View getmLLContent() {
        return mLLContent;
    }

    @Override
    public void showAtLocation(View anchor) {
        super.showAtLocation(anchor);
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_from_bottom);
        mLLContent.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_out_to_bottom);
        mLLContent.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
    }

}
