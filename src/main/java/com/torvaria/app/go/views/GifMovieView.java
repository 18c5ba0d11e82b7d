/*
 * Plays a GIF resource with android.graphics.Movie, sized to the movie and centred in the view.
 * The frame is chosen from elapsed uptime, and the view redraws itself on every animation frame
 * while visible.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放GIF动画的View
 */
@SuppressWarnings("deprecation")
public class GifMovieView extends View {

	private Movie mMovie;
	private long mMovieStart;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie is drawn in a software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置GIF资源，不是GIF时不显示
	 */
	public void setMovieResource(int movieResId) {
		try {
			// A failed decode leaves mMovie null, which measures the view to zero and draws
			// nothing.
			mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		} catch (Exception e) {
			mMovie = null;
		}
		// Reset, so the new movie starts from its first frame on the next draw.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 没有动画时大小为0
		setMeasuredDimension(resolveSize(mMovie == null ? 0 : mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie == null ? 0 : mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A value of 0 means not started, so the first draw records the start time.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// Loops by taking elapsed time modulo the duration, e.g. 2500 ms into a 1000 ms GIF shows
		// time 500. A zero duration always shows time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
		// The redraw loop stops while the view is not visible and resumes on the next draw.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
