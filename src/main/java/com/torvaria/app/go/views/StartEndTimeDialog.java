/*
 * Shows a start/end time dialog whose rows, title and buttons all forward their clicks to one
 * StartEndDialogListener. The layout and its views are bound in onCreate, so the text setters only
 * work once the dialog has been shown; before that their fields are null. The listener tells the
 * clicks apart by view id.
 */
package com.torvaria.app.go.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.R;

public class StartEndTimeDialog extends AlertDialog implements android.view.View.OnClickListener {

    /**
     * Required: every click is passed to it without a null check.
     */
    private StartEndDialogListener listener;

    private TextView      mTvTimeDialogTitle;
    private LinearLayout  mLlStartTime;

    private LinearLayout  mLlEndTime;
    private TextView      mTvStartTime;
    private TextView      mTvEndTime;
    private LinearLayout  mLlTimeDialogTitle;

    private TextView      mTvCancle;
    private TextView      mTvPositive;

    public StartEndTimeDialog(Context context, StartEndDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    public StartEndTimeDialog(Context context, int theme, StartEndDialogListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up here, not in the constructor, which decides when the setters become
        // usable.
        setContentView(R.layout.startend_time_dialog);
        mTvTimeDialogTitle = (TextView) this.findViewById(R.id.tv_sd_dialog_title);

        mLlStartTime = (LinearLayout) this.findViewById(R.id.ll_start_time);
        mLlEndTime = (LinearLayout) this.findViewById(R.id.ll_end_time);

        mTvStartTime = (TextView) this.findViewById(R.id.tv_start_time);

        mTvEndTime = (TextView) this.findViewById(R.id.tv_end_time);

        mLlTimeDialogTitle = (LinearLayout) this.findViewById(R.id.ll_sd_dialog_title);

        mTvCancle = (TextView) this.findViewById(R.id.tv_sdt_cancle);
        mTvPositive = (TextView) this.findViewById(R.id.tv_sdt_positive);

        mLlStartTime.setOnClickListener(this);
        mLlEndTime.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        mTvPositive.setOnClickListener(this);
        // The title row forwards clicks too, so the listener must ignore ids it does not handle.
        mLlTimeDialogTitle.setOnClickListener(this);
    }

    public void setTitleTime(String title) {
        mTvTimeDialogTitle.setText(title);
    }

    public void setStartTime(String startTime) {
        mTvStartTime.setText(startTime);
    }

    public void setEndTime(String endTime) {
        mTvEndTime.setText(endTime);
    }

    @Override
    public void onClick(View arg0) {
        // The dialog never dismisses itself; closing on cancel or confirm is up to the listener.
        listener.onClick(arg0);
    }

    public interface StartEndDialogListener {
        public void onClick(View view);
    }

}
