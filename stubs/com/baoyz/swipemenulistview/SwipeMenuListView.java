// Stand-in for the swipe-menu list view library's SwipeMenuListView: a ListView whose rows show,
// when swiped left, the menu the creator made for them, and hide it when swiped right or when
// another row is touched. A click on a menu button tells the listener the row's position in the
// adapter (header rows not counted), the menu and the button's index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private Row mTouchRow;
	private Row mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// The press under the finger is not a click any more.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return mSwiping || super.onTouchEvent(ev);
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		View touched = getChildAt(pointToPosition((int) mDownX, (int) mDownY)
				- getFirstVisiblePosition());
		mTouchRow = touched instanceof Row ? (Row) touched : null;
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.setOpen(false);
			mOpenRow = null;
		}
	}

	// True when this move starts a sideways swipe of the touched row.
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mSwiping || mTouchRow == null || Math.abs(dx) <= mTouchSlop
				|| Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		mSwiping = true;
		// The row snaps fully open or shut as soon as the swipe starts, unlike the baoyz library,
		// where the menu follows the finger and then animates open or closed.
		mTouchRow.setOpen(dx < 0);
		mOpenRow = dx < 0 ? mTouchRow : null;
		return true;
	}

	private class Row extends FrameLayout implements View.OnClickListener {

		final View content;
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuLayout;
		int menuWidth;
		int position;

		Row(Context context, View content) {
			super(context);
			this.content = content;
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			menuLayout = new LinearLayout(context);
			for (SwipeMenuItem item : menu.items) {
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.title);
				button.setTextColor(item.titleColor);
				button.setTextSize(item.titleSize);
				if (item.background != null) {
					Drawable.ConstantState state = item.background.getConstantState();
					button.setBackground(state != null ? state.newDrawable() : item.background);
				}
				button.setOnClickListener(this);
				menuLayout.addView(button, new LinearLayout.LayoutParams(item.width,
						ViewGroup.LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			addView(menuLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setOpen(false);
		}

		void setOpen(boolean open) {
			menuLayout.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
			content.setTranslationX(open ? -menuWidth : 0);
		}

		@Override
		public void onClick(View v) {
			setOpen(false);
			if (mOnMenuItemClickListener != null) {
				mOnMenuItemClickListener.onMenuItemClick(position, menu,
						menuLayout.indexOfChild(v));
			}
		}
	}

	// Hands the rows of the app's adapter out inside Rows.
	private class RowAdapter implements ListAdapter {

		private final ListAdapter mAdapter;

		RowAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : null;
			View content = mAdapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				row = new Row(getContext(), content);
			}
			row.position = position;
			row.setOpen(false);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
