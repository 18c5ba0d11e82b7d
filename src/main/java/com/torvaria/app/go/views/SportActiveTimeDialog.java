/*
 * Shows a wheel date/time picker inside an AlertDialog and reports the picked value through
 * onSTimeTextShow. Callers configure it with the chained setters, then call show, which builds a
 * WheelMain from the stored flags, year range and position, seeds it from the given date and hands
 * it to the callback on confirm. SDF_RESER is static, so the constructor and setters change the
 * format for every instance of this class, and setIsStartEnd(true) called after setHasTime leaves
 * an hours-and-minutes pattern.
 */
package com.torvaria.app.go.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.torvaria.app.go.R;
import com.torvaria.app.go.time.ScreenInfo;
import com.torvaria.app.go.time.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 活动日期，时间选择控件
 */
public class SportActiveTimeDialog {

    /**
     * Shared by all instances; whichever constructor or setter ran last decides its pattern.
     */
    @SuppressLint("SimpleDateFormat") public static SimpleDateFormat SDF_RESER;

    /**
     * mHasTime goes to the WheelMain constructor and picks the format; hasTime is a separate flag
     * passed through WheelMain.setHasTime.
     */
    private boolean mHasTime;
    private boolean hasTime;
    private boolean hasStartTime;
    private int     mStartYear = 1900;
    private int     mEndYear   = 2200;

    private WheelMain mWheelMain;

    private int mPosition;

    /**
     * 构造函数，日期格式重置为 yyyy-MM-dd
     */
    public SportActiveTimeDialog() {
        SDF_RESER = new SimpleDateFormat("yyyy-MM-dd");
    }

    @SuppressLint("SimpleDateFormat")
    public SportActiveTimeDialog setHasTime(boolean hasTime) {
        this.mHasTime = hasTime;
        if (mHasTime) {
            SDF_RESER = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else {
            SDF_RESER = new SimpleDateFormat("yyyy-MM-dd");
        }

        return this;
    }

    @SuppressLint("SimpleDateFormat")
    public SportActiveTimeDialog setIsStartEnd(boolean startTime) {
        this.hasStartTime = startTime;

        if (hasStartTime) {
            SDF_RESER = new SimpleDateFormat("HH:mm");
        }
        return this;
    }

    /**
     * The two years are not checked against each other; the defaults are 1900 to 2200.
     */
    public void setScope(int startYear, int endYear) {
        this.mStartYear = startYear;
        this.mEndYear = endYear;
    }

    public boolean isHasTime() {
        return hasTime;
    }

    public SportActiveTimeDialog setSportHasTime(boolean sporthasTime) {
        this.hasTime = sporthasTime;

        return this;
    }

    public void setSportTimePosition(int position) {
        this.mPosition = position;
    }

    @SuppressLint("InflateParams")
    public void show(Context context, final Date dateStrStart, final onSTimeTextShow onTextShow) {
        View timepickerview = LayoutInflater.from(context).inflate(R.layout.view_timepicker, null);

        timepickerview.setBackgroundColor(android.R.color.background_light);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);

        mWheelMain = new WheelMain(context, timepickerview, mHasTime, hasStartTime);
        mWheelMain.screenheight = screenInfo.getHeight();

        mWheelMain.setSTART_YEAR(mStartYear);
        mWheelMain.setEND_YEAR(mEndYear);
        mWheelMain.setHasTime(hasTime);
        mWheelMain.setSportTimePosition(mPosition);

        Calendar calendar = Calendar.getInstance();

        SDF_RESER.format(dateStrStart);

        if (hasStartTime) {
            calendar.setTime(dateStrStart);
        } else {
            calendar.setTime(dateStrStart);
        }

        // Calendar months are zero-based, so March reaches initDateTimePicker as 2.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        mWheelMain.initDateTimePicker(year, month, day, hour, min);

        // The confirm label sits on the negative button slot and the cancel label, with no
        // listener, on the positive one; either press closes the dialog.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.lable_choose_time)).setView(timepickerview)
                .setPositiveButton(context.getString(R.string.btn_cancel), null)
                .setNegativeButton(context.getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onTextShow != null) {
                            // Both callback overloads run, the one-argument form first, then the
                            // form with the wheel's time string and position.
                            onTextShow.onText(mWheelMain);
                            int position = mWheelMain.getSportTimePosition();
                            onTextShow.onText(mWheelMain, mWheelMain.getSportTime(), position);
                        }
                    }
                }).show();
    }

    /**
     * 回调函数
     */
    public interface onSTimeTextShow {

        public void onText(WheelMain wheelMain, String time, int position);

        public void onText(WheelMain wheelMain);
    }
}
