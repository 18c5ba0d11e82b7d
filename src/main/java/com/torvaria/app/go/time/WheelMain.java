/*
 * Builds a row of WheelView columns inside a caller-supplied ViewGroup and reads the chosen values
 * back: year, month and day, plus optional hour and minute wheels and a sport time-slot wheel. The
 * constructor records which columns to show. The year bounds, setHasTime and setSportTimePosition
 * must be set before initDateTimePicker, which creates the wheels and adds a listener that keeps
 * the day wheel's length matched to the chosen year and month. getTime and getSportTime read the
 * live wheel positions afterwards.
 */
package com.torvaria.app.go.time;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvaria.app.go.R;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月日(时分)滚轮选择，滚轮加在传入的view中
 */
public class WheelMain {

	private Context mContext;
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private WheelView wv_sport;
	public int screenheight;
	/** 是否选时、分 */
	private boolean hasTime;
	/** 只选时、分(开始、结束时间) */
	private boolean hasStartTime;
	/** 是否选运动时间段 */
	private boolean hasSportTime;
	private int sportTimePosition;
	private int mHour;
	private int mMinute;
	/**
	 * Year wheel item i stands for START_YEAR + i, so the defaults give 301 entries, from 1900 to
	 * 2200.
	 */
	private int START_YEAR = 1900, END_YEAR = 2200;

	public WheelMain(Context context, View view, boolean hasTime) {
		this(context, view, hasTime, false);
	}

	public WheelMain(Context context, View view, boolean hasTime, boolean hasStartTime) {
		this.mContext = context;
		this.view = view;
		this.hasTime = hasTime;
		this.hasStartTime = hasStartTime;
	}

	public void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * Sets the sport time-slot flag, not hasTime. It only has an effect if called before
	 * initDateTimePicker.
	 */
	public void setHasTime(boolean hasTime) {
		this.hasSportTime = hasTime;
	}

	public void setSportTimePosition(int position) {
		this.sportTimePosition = position;
	}

	/**
	 * Until the sport wheel exists, this falls back to the position stored by
	 * setSportTimePosition.
	 */
	public int getSportTimePosition() {
		return wv_sport != null ? wv_sport.getCurrentItem() : sportTimePosition;
	}

	/**
	 * 选中的运动时间段
	 */
	public String getSportTime() {
		return Utils.getTimeSlice(mContext, getSportTimePosition());
	}

	/**
	 * 初始化滚轮，month从0开始
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Kept so getTime still has an hour and minute when the time wheels are not built.
		mHour = h;
		mMinute = m;
		// The passed view is cast to ViewGroup, and each call appends a new row to it.
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The start index is the offset from START_YEAR, e.g. 2024 with the default start gives
		// index 124. This wheel is not cyclic, so an out-of-range year is clamped.
		wv_year = addWheel(row, numbers(START_YEAR, END_YEAR, "%d"), "年", false, year - START_YEAR);
		// month is 0-based, as both the wheel index and Calendar are, so no shift is needed.
		wv_month = addWheel(row, numbers(1, 12, "%d"), "月", true, month);
		// The day is 1-based, hence day - 1. The list length is the real month length, e.g. 29 for
		// February 2024.
		wv_day = addWheel(row, numbers(1, getDays(year, month), "%d"), "日", true, day - 1);
		// The date wheels are hidden, not left out, because getTime and the change listener still
		// read them.
		if (hasStartTime) {
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
		if (hasTime) {
			wv_hours = addWheel(row, numbers(0, 23, "%02d"), "时", true, h);
			wv_mins = addWheel(row, numbers(0, 59, "%02d"), "分", true, m);
		}
		if (hasSportTime) {
			wv_sport = addWheel(row, mContext.getResources().getStringArray(R.array.sport_times), null, false,
					sportTimePosition);
		}

		// 年、月变化时更新当月天数
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the month length from the current wheels, e.g. moving from January to
				// February 2023 gives 28.
				int days = getDays(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
				// Replacing the adapter makes WheelView.setAdapter clamp the day index to the new
				// last item, e.g. day 31 becomes 28.
				wv_day.setAdapter(new ArrayWheelAdapter<String>(numbers(1, days, "%d")));
				if (wv_day.getCurrentItem() > days - 1) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		// Only the year and month wheels are listened to, since a day change never alters the
		// month length.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/**
	 * 选中的时间
	 */
	public Date getTime() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the Date carries only the picked fields.
		calendar.clear();
		// Reads the wheels directly, so this must follow initDateTimePicker. Without time wheels,
		// the hour and minute given at init are used.
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1,
				hasTime ? wv_hours.getCurrentItem() : mHour, hasTime ? wv_mins.getCurrentItem() : mMinute);
		return calendar.getTime();
	}

	/**
	 * Each wheel gets zero base width and weight 1, so all visible columns share the row equally.
	 */
	private WheelView addWheel(LinearLayout row, String[] items, String label, boolean cyclic, int current) {
		WheelView wheel = new WheelView(mContext);
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		// Applied after setCyclic, so an out-of-range start wraps on cyclic wheels and is clamped
		// on the others.
		wheel.setCurrentItem(current);
		row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * The range is inclusive: numbers(0, 23, "%02d") gives 24 items, "00" through "23".
	 */
	private static String[] numbers(int from, int to, String format) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format(format, from + i);
		}
		return items;
	}

	/**
	 * month is 0-based. Setting day 1 keeps the date inside that month before its maximum day
	 * count is read.
	 */
	private static int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
