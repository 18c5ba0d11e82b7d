/*
 * Fills a FlowLayout with one view per adapter item and tracks the selected positions, marking
 * their views with setSelected. The adapter's data-change callback rebuilds every view and keeps
 * the selections that still exist. Clicks are bound only once a click or select listener is set.
 * Each click first updates the selection under the maximum-count rule and then calls the click
 * listener.
 */
package com.torvaria.app.go.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 由TagAdapter生成标签的流式布局，可点击选择标签(选中的标签setSelected(true))
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		public boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public interface OnSelectListener {
		public void onSelected(Set<Integer> selectPosSet);
	}

	private TagAdapter<?> mTagAdapter;
	/** 最多选中个数，-1不限 */
	private int mSelectedMax = -1;
	/**
	 * Holds positions rather than views. Positions at or beyond the item count are dropped on each
	 * rebuild.
	 */
	private Set<Integer> mSelectedView = new HashSet<Integer>();
	private OnTagClickListener mOnTagClickListener;
	private OnSelectListener mOnSelectListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter<?> adapter) {
		mTagAdapter = adapter;
		// This replaces any listener the adapter already had, so an adapter rebuilds only the
		// layout it was last given to.
		adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
			@Override
			public void onChanged() {
				changeAdapter();
			}
		});
		// A new adapter starts with nothing selected.
		mSelectedView.clear();
		changeAdapter();
	}

	public void setMaxSelectCount(int count) {
		mSelectedMax = count;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
		// Rebinding lets a listener set after setAdapter still make the existing tags clickable.
		bindClicks();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
		bindClicks();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void changeAdapter() {
		removeAllViews();
		TagAdapter adapter = mTagAdapter;
		int count = adapter.getCount();
		// Drops selections beyond the new count, e.g. with 3 items, position 4 is removed.
		Iterator<Integer> it = mSelectedView.iterator();
		while (it.hasNext()) {
			if (it.next() >= count) {
				it.remove();
			}
		}
		for (int i = 0; i < count; i++) {
			View tagView = adapter.getView(this, i, adapter.getItem(i));
			tagView.setSelected(mSelectedView.contains(i));
			addView(tagView);
		}
		// The new views need click handlers, because removeAllViews discarded the old views.
		bindClicks();
	}

	/**
	 * 有监听时标签才可点击，否则点击交给父控件
	 */
	private void bindClicks() {
		// Without listeners no click handler is set, so taps fall through to the parent.
		if (mOnTagClickListener == null && mOnSelectListener == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			// The captured position stays valid because any data change rebuilds and rebinds all
			// views.
			final int position = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSelect(v, position);
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
		}
	}

	private void doSelect(View view, int position) {
		// Clicking a selected tag deselects it, in single-select mode too.
		if (mSelectedView.contains(position)) {
			mSelectedView.remove(position);
			view.setSelected(false);
		} else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
			// 单选时换成新点击的标签
			int old = mSelectedView.iterator().next();
			// Positions equal child indexes because changeAdapter adds the views in order.
			getChildAt(old).setSelected(false);
			mSelectedView.clear();
			mSelectedView.add(position);
			view.setSelected(true);
		} else if (mSelectedMax < 0 || mSelectedView.size() < mSelectedMax) {
			mSelectedView.add(position);
			view.setSelected(true);
		} else {
			// At the limit the selection and select listener are skipped, but onClick still calls
			// the click listener.
			return;
		}
		if (mOnSelectListener != null) {
			// A copy is passed, so the listener cannot change the internal set.
			mOnSelectListener.onSelected(new HashSet<Integer>(mSelectedView));
		}
	}
}
