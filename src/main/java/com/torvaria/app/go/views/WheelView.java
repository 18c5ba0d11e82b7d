/*
 * Vertical picker that draws adapter items as text rows, with the current item centred between two
 * lines, in either clamped or wrapping (cyclic) mode. A touch drag builds up a pixel offset; each
 * half item of travel moves the current item by one and notifies the listeners, and release snaps
 * the offset back to zero. Every selection change, whether from touch, setAdapter or the caller,
 * goes through setCurrentItem, so the listeners see them all.
 */
package com.torvaria.app.go.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滚轮选择控件：上下拖动选择一项，选中项显示在中间
 */
public class WheelView extends View {

	/**
	 * 滚轮的数据来源
	 */
	public interface WheelAdapter {
		public int getItemsCount();

		public String getItem(int index);
	}

	/**
	 * 选中项变化的监听
	 */
	public interface OnWheelChangedListener {
		public void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private WheelAdapter mAdapter;
	/**
	 * Kept in range by setCurrentItem, and left unchanged while the adapter is empty.
	 */
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private String mLabel;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mPaint;
	private int mItemHeight;
	/**
	 * Drag distance in pixels from the centred row, positive when the finger moves up, and held
	 * within plus or minus half an item.
	 */
	private float mOffset;
	private float mLastY;

	public WheelView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Uses 18sp text and 40dp rows, so the default height is 5 x 40dp = 200dp.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mOffset = 0;
		// A shorter list moves the selection to its new last item and notifies listeners. With an
		// empty list, setCurrentItem(-1) returns without change.
		if (mCurrentItem >= getCount()) {
			setCurrentItem(getCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Wraps negatives too: with 12 items, -1 becomes 11 and 12 becomes 0.
			index = (index % count + count) % count;
		} else {
			// Non-cyclic wheels clamp, e.g. 15 with 12 items becomes 11.
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners fire only on a real change, so setting the same index is silent.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height asks for room for the visible item count; width takes what the parent offers.
		int height = resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Half of ascent plus descent; subtracting it centres the text vertically on each row's
		// centre line.
		float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
		// One extra row on each side keeps partly scrolled edge rows drawn, e.g. 5 visible items
		// draw rows -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			// The count > 0 check avoids a modulo by zero.
			if (mCyclic && count > 0) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			// The label is appended to the centred item only.
			if (i == 0 && mLabel != null) {
				text = text + mLabel;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits i item heights from the centre and is shifted up by the drag offset.
			canvas.drawText(text, centerX, centerY + i * mItemHeight - mOffset - textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel ignores touches, so they reach the parent.
		if (getCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops scrolling parents from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes the offset positive, toward later items.
			mOffset += mLastY - event.getY();
			mLastY = event.getY();
			// 拖过半项时移到下一项
			while (mOffset > mItemHeight / 2f && (mCyclic || mCurrentItem < getCount() - 1)) {
				mOffset -= mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			while (mOffset < -mItemHeight / 2f && (mCyclic || mCurrentItem > 0)) {
				mOffset += mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			// 到头时不再继续拖动
			mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no fling or animation; the row snaps back to centre on release.
			mOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
