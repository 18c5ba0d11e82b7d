/*
 * Splices a FrameLayout between an activity's decor view and its content so that a rightward swipe
 * from the left edge can drag the content and close the activity. onInterceptTouchEvent records
 * the down point and sets mDragging. onTouchEvent then moves the content and, on release, either
 * finishes the activity or snaps the content back.
 */
package net.quanotec.app.base.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回：包住Activity的内容，从左边缘向右滑过三分之一宽度时关闭Activity
 */
public class SlidingLayout extends FrameLayout {

	private Activity mActivity;
	private View mContentView;
	private int mTouchSlop;
	private int mEdgeWidth;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public SlidingLayout(Activity activity) {
		super(activity);
		mActivity = activity;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		// This is 24 dp: at a density of 2.0, a drag must start within 48 raw pixels of the left
		// edge.
		mEdgeWidth = (int) (24 * getResources().getDisplayMetrics().density);
		// 把DecorView的内容移到本布局中
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		addView(mContentView);
		// Index 0 keeps this layout beneath any other decor children, and it fills the window as
		// the content did.
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			// A drag starts only from the edge zone, once the finger has moved past the touch slop
			// and more sideways than up or down.
			if (mDownX <= mEdgeWidth && dx > mTouchSlop
					&& dx > Math.abs(ev.getRawY() - mDownY)) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mContentView.setTranslationX(Math.max(0, ev.getRawX() - mDownX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A release past a third of the width closes the activity. At a width of 900, that
			// means more than 300 pixels.
			if (mContentView.getTranslationX() > getWidth() / 3) {
				mActivity.finish();
			} else {
				mContentView.setTranslationX(0);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
