// Stand-in for the draggable grid view library's DraggableGridView: lays its children out in
// square cells, COLUMNS to a row. A long press on a child tells the long-click listener; unless
// the listener consumed it, the child then follows the finger and, dropped on another cell, moves
// there, and the rearrange listener is told.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * A single touch path serves both onInterceptTouchEvent and onTouchEvent. touch() records the
 * press point and posts mLongPress; a move past the touch slop before the timeout cancels that
 * post. Interception starts only once mLongPressed is set, so taps and scrolls reach the children
 * until then. drop() maps the release point to a cell index, clamped to the last child, so a
 * cancel, which drops at the down point, puts the child back in its own cell.
 */
public class DraggableGridView extends ViewGroup {

	private static final int COLUMNS = 4;

	private int mPadding;
	private int mTouchSlop;
	private ScrollView mParentScrollView;
	private OnRearrangeListener mOnRearrangeListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private float mDownX;
	private float mDownY;
	private View mPressed;
	private View mDragged;
	private boolean mLongPressed;

	private final Runnable mLongPress = new Runnable() {

		@Override
		public void run() {
			onLongPress();
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = (int) (4 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setParentScollView(ScrollView scrollView) {
		mParentScrollView = scrollView;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mOnRearrangeListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public int getChildSize() {
		return childSize(getWidth());
	}

	public int getPadding() {
		return mPadding;
	}

	private int childSize(int width) {
		return Math.max(0, (width - mPadding * (COLUMNS + 1)) / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int size = childSize(width);
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * (size + mPadding), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = childSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			int left = mPadding + (i % COLUMNS) * (size + mPadding);
			int top = (i / COLUMNS) * (size + mPadding);
			getChildAt(i).layout(left, top, left + size, top + size);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		touch(ev);
		return mLongPressed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touch(ev);
		return true;
	}

	private void touch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLongPressed = false;
			mDragged = null;
			mPressed = childAt(mDownX, mDownY);
			removeCallbacks(mLongPress);
			if (mPressed != null) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragged != null) {
				mDragged.setTranslationX(ev.getX() - mDownX);
				mDragged.setTranslationY(ev.getY() - mDownY);
			} else if (Math.abs(ev.getX() - mDownX) > mTouchSlop
					|| Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			drop(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			drop(mDownX, mDownY);
			break;
		}
	}

	private View childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	private void onLongPress() {
		mLongPressed = true;
		int index = indexOfChild(mPressed);
		if (index < 0 || mOnItemLongClickListener != null
				&& mOnItemLongClickListener.onItemLongClick(null, mPressed, index, index)) {
			return;
		}
		// The listener may have rebuilt the grid without this child.
		if (indexOfChild(mPressed) == index) {
			mDragged = mPressed;
			if (mParentScrollView != null) {
				mParentScrollView.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void drop(float x, float y) {
		View dragged = mDragged;
		mDragged = null;
		if (dragged == null) {
			return;
		}
		dragged.setTranslationX(0);
		dragged.setTranslationY(0);
		int oldIndex = indexOfChild(dragged);
		int cell = getChildSize() + mPadding;
		int column = Math.min(COLUMNS - 1, Math.max(0, (int) x / cell));
		int row = Math.max(0, (int) y / cell);
		int newIndex = Math.min(getChildCount() - 1, row * COLUMNS + column);
		if (oldIndex < 0 || newIndex == oldIndex) {
			return;
		}
		removeViewAt(oldIndex);
		addView(dragged, newIndex);
		if (mOnRearrangeListener != null) {
			mOnRearrangeListener.onRearrange(oldIndex, newIndex);
		}
	}
}
