// Stand-in for the pull-to-refresh library's PullToRefreshBase: a view that holds a refreshable
// view under a progress header. Pulled down far enough while the refreshable view is at its top,
// it shows the header and tells the refresh listener; onRefreshComplete hides the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * Only two modes exist here. The Handmark library also has PULL_FROM_END, BOTH and
		 * MANUAL_REFRESH_ONLY, so in this stub a pull up from the end never refreshes.
		 */
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private ProgressBar mHeader;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private int mTouchSlop;
	private int mPullDistance;
	private float mDownX;
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new ProgressBar(context);
		mHeader.setVisibility(GONE);
		LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		headerParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mHeader, headerParams);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	// True when the refreshable view shows its top, so a pull down means refresh.
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			mPulling = dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)
					&& isReadyForPullStart();
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		boolean farEnough = ev.getY() - mDownY >= mPullDistance;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Here the header only appears or hides. In the library the content follows the finger
			// and the header shows pull and release labels with an animation.
			mHeader.setVisibility(farEnough ? VISIBLE : GONE);
			break;
		case MotionEvent.ACTION_UP:
			mPulling = false;
			if (farEnough) {
				mRefreshing = true;
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				mHeader.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mHeader.setVisibility(GONE);
			break;
		}
		return true;
	}
}
