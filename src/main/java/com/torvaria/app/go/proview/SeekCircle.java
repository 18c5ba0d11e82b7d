/*
 * Draws a grey ring with an orange arc covering the progress out of 100, starting at the top and
 * going clockwise. setProgress clamps the value, then either sets it at once or animates it up
 * from 0 over one second. Every step can also be mirrored onto a ProgressView as a single segment
 * of the same fraction.
 */
package com.torvaria.app.go.proview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度(0-100)
 */
public class SeekCircle extends View {

	private static final int MAX = 100;

	private int mProgress;
	private Paint mTrackPaint;
	private Paint mProgressPaint;
	private RectF mRect = new RectF();

	public SeekCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float strokeWidth = 8 * getResources().getDisplayMetrics().density;
		mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(strokeWidth);
		mTrackPaint.setColor(Color.parseColor("#E5E5E5"));
		// The progress paint is copied from the track paint so it keeps the stroke style and
		// width, then it gets round caps and its own color.
		mProgressPaint = new Paint(mTrackPaint);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.parseColor("#FF6A2C"));
	}

	/**
	 * 设置进度，progressView同步显示同一进度
	 * 
	 * @param progress
	 *            0-100
	 * @param animate
	 *            是否从0逐渐增加
	 * @param progressView
	 */
	public void setProgress(int progress, boolean animate, final ProgressView progressView) {
		// The value is clamped to 0..100 first, so 150 becomes 100 and -5 becomes 0.
		progress = Math.max(0, Math.min(MAX, progress));
		if (animate) {
			ValueAnimator animator = ValueAnimator.ofInt(0, progress);
			animator.setDuration(1000);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each animated frame goes through update, so a linked ProgressView moves
					// together with the ring.
					update((Integer) animation.getAnimatedValue(), progressView);
				}
			});
			animator.start();
		} else {
			update(progress, progressView);
		}
	}

	private void update(int progress, ProgressView progressView) {
		mProgress = progress;
		if (progressView != null) {
			// The bar is reset on every update: the total becomes 100, old segments are cleared
			// and one segment of the current value is added. Progress 40 therefore fills 40% of
			// the bar's width.
			progressView.setTotalTime(MAX);
			progressView.delProgressList();
			progressView.putProgressList(progress);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the stroke width is inset on every side so the thick stroke is not clipped at the
		// view edges.
		float half = mTrackPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// The ring sits in the largest centered square inside the padding. A 200x120 view without
		// padding gives size 120 with left 40 and top 0. With a 16 px stroke, the arc rect becomes
		// 48,8 to 152,112.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mRect.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mRect, 0, 360, false, mTrackPaint);
		// -90 degrees is 12 o'clock, and the sweep runs clockwise, so progress 25 sweeps 90
		// degrees to 3 o'clock.
		canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mProgressPaint);
	}
}
