/*
 * Draws a horizontal bar of finished segments scaled against a total time. While in START state,
 * it also draws a growing segment for the time since recording began. Callers set the total, add
 * each finished segment's duration with putProgressList, and switch the state. The view does not
 * store the live segment itself, so unless the caller adds it with putProgressList, it vanishes
 * from the bar on pause. While in START, onDraw requests another frame each time until the bar is
 * full.
 */
package com.torvaria.app.go.proview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段进度条：已完成的各段依次排列，录制中的一段随时间增长
 */
public class ProgressView extends View {

	/** 录制状态 */
	public enum State {
		START, PAUSE
	}

	/**
	 * mContext supplies the display density for the white gap width in onDraw. setContext replaces
	 * it.
	 */
	private Context mContext;
	private Paint mProgressPaint;
	private Paint mBreakPaint;
	/** 总时长(整条的长度) */
	private long mTotalTime;
	/** 已完成的各段时长 */
	private List<Integer> mProgressList = new ArrayList<Integer>();
	/**
	 * The view starts paused, so nothing grows until setCurrentState(START) is called.
	 */
	private State mCurrentState = State.PAUSE;
	/** 当前段开始的时刻 */
	private long mStartTime;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setColor(Color.parseColor("#FF6A2C"));
		mBreakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBreakPaint.setColor(Color.WHITE);
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setTotalTime(long totalTime) {
		mTotalTime = totalTime;
		invalidate();
	}

	/**
	 * 加入完成的一段
	 * 
	 * @param time
	 *            时长
	 */
	public void putProgressList(int time) {
		mProgressList.add(time);
		invalidate();
	}

	/**
	 * 清除所有段
	 */
	public void delProgressList() {
		mProgressList.clear();
		invalidate();
	}

	public void setCurrentState(State state) {
		mCurrentState = state;
		if (state == State.START) {
			// The start time comes from uptimeMillis, so segment durations and the total must be
			// in milliseconds for the live segment to line up with finished ones.
			mStartTime = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero or negative total would divide by zero or flip the widths, so nothing is drawn
		// until setTotalTime gives a positive value.
		if (mTotalTime <= 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float breakWidth = 2 * mContext.getResources().getDisplayMetrics().density;
		float x = 0;
		for (int i = 0; i < mProgressList.size(); i++) {
			// Each segment's width is its share of the total. With a 300 px bar and a total of
			// 10000, a 2500 segment takes 75 px.
			float w = (float) width * mProgressList.get(i) / mTotalTime;
			canvas.drawRect(x, 0, Math.min(x + w, width), height, mProgressPaint);
			// The gap is painted over the left edge of every segment after the first, so it takes
			// width from segments rather than shifting them.
			if (i > 0) {
				// 段与段之间的间隔
				canvas.drawRect(x, 0, x + breakWidth, height, mBreakPaint);
			}
			x += w;
		}
		// The live segment starts where the finished ones end, and it is skipped once they already
		// fill the bar.
		if (mCurrentState == State.START && x < width) {
			float w = (float) width * (SystemClock.uptimeMillis() - mStartTime) / mTotalTime;
			canvas.drawRect(x, 0, Math.min(x + w, width), height, mProgressPaint);
			// Invalidating from onDraw keeps redrawing every frame while recording, which makes
			// the live segment grow. This stops once the state leaves START or x reaches the
			// width.
			invalidate();
		}
	}
}
