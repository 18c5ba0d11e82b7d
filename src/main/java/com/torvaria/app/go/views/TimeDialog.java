/*
 * Shows a wheel date picker, optionally with hours and minutes, in an AlertDialog and returns the
 * choice through onTextShow. Setters store the year range, the two time flags and a position; show
 * builds a WheelMain from them, seeds it from the given date and passes it to both callback
 * overloads when confirmed. SDF_RESER is static, so creating another TimeDialog or calling
 * setHasTime changes the format every instance uses.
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
import com.torvaria.app.go.time.JudgeDate;
import com.torvaria.app.go.time.ScreenInfo;
import com.torvaria.app.go.time.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择控件<br>
 * 年月日选择器，可选带小时、分钟
 * <p>
 * 
 * @ 设置滚动条的滚动范围如下：<br>
 * dialog.setScope(2012, 2012);<br>
 * 2012：要设置的年份
 * <p>
 * @ 设置该控件是否由时、分组成<br>
 * setHasTime(true/false)<br>
 * 默认不含时间类型
 * <p>
 * @ 为点了确定按钮定义回调函数<br>
 * show(Context context, Date date, onTextShow onTextShow)<br>
 * context:上下文<br>
 * date:在滚轮上所要显示的时间<br>
 * onTextShow:为确定按钮定义的回调函数
 * */
public class TimeDialog {

    /**
     * Shared pattern read in show; any new instance resets it to the date-only form.
     */
    @SuppressLint("SimpleDateFormat") public static SimpleDateFormat SDF_RESER;

    /**
     * mHasTime picks the format and the WheelMain constructor mode; hasTime is a separate flag
     * handed to WheelMain.setHasTime.
     */
    private boolean mHasTime;
    private boolean hasTime;
    private int     mStartYear = 1900;
    private int     mEndYear   = 2200;

    private WheelMain mWheelMain;

    private int mPosition;

    /**
     * 构造函数，日期格式重置为 yyyy-MM-dd
     */
    public TimeDialog() {
        SDF_RESER = new SimpleDateFormat("yyyy-MM-dd");
    }

    @SuppressLint("SimpleDateFormat")
    public TimeDialog setHasTime(boolean hasTime) {
        this.mHasTime = hasTime;
        if (mHasTime) {
            SDF_RESER = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else {
            SDF_RESER = new SimpleDateFormat("yyyy-MM-dd");
        }

        return this;
    }

    public void setScope(int startYear, int endYear) {
        this.mStartYear = startYear;
        this.mEndYear = endYear;
    }

    public boolean isHasTime() {
        return hasTime;
    }

    public TimeDialog setSportHasTime(boolean hasTime) {
        this.hasTime = hasTime;

        return this;
    }

    /**
     * Handed to WheelMain before seeding and read back from it on confirm.
     */
    public void setSportTimePosition(int position) {
        this.mPosition = position;
    }

    @SuppressLint("InflateParams")
    public void show(Context context, final Date dateStrStart, final onTextShow onTextShow) {
        View timepickerview = LayoutInflater.from(context).inflate(R.layout.view_timepicker, null);

        timepickerview.setBackgroundColor(android.R.color.background_light);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);

        mWheelMain = new WheelMain(context, timepickerview, mHasTime);
        mWheelMain.screenheight = screenInfo.getHeight();

        mWheelMain.setSTART_YEAR(mStartYear);
        mWheelMain.setEND_YEAR(mEndYear);
        mWheelMain.setHasTime(hasTime);
        mWheelMain.setSportTimePosition(mPosition);

        Calendar calendar = Calendar.getInstance();

        // Formats with the shared pattern, which is then checked against the pattern that mHasTime
        // implies.
        String timeStrStart = SDF_RESER.format(dateStrStart);

        // If JudgeDate rejects the string, the calendar keeps the current time and the wheels
        // start there.
        if (JudgeDate.isDate(timeStrStart, mHasTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd")) {
            calendar.setTime(dateStrStart);
        }

        // MONTH is zero-based and HOUR_OF_DAY runs 0 to 23; both are passed on unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        mWheelMain.initDateTimePicker(year, month, day, hour, min);

        new AlertDialog.Builder(context).setTitle(context.getString(R.string.lable_choose_time)).setView(timepickerview)
                .setPositiveButton(context.getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onTextShow != null) {
                            // The one-argument callback runs first, then the one with WheelMain's
                            // time string and position.
                            onTextShow.onText(mWheelMain);
                            int position = mWheelMain.getSportTimePosition();
                            onTextShow.onText(mWheelMain, mWheelMain.getSportTime(), position);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.btn_cancel), null).show();
    }

    /**
     * 回调函数
     */
    public interface onTextShow {

        public void onText(WheelMain wheelMain, String time, int position);

        public void onText(WheelMain wheelMain);
    }
}
