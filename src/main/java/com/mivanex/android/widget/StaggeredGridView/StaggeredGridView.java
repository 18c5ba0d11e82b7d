/*
 * A two-column waterfall grid on a ScrollView. Each adapter item goes under whichever column is
 * shortest so far, and a footer sits below both columns. Whenever the adapter reports a change,
 * all rows are rebuilt. Scrolling to the bottom while the footer is visible calls the load-more
 * listener once. It is not called again until the adapter next notifies its observer.
 */
package com.mivanex.android.widget.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 瀑布流：适配器的每一项放到当前最短的一列，底部可放一个footer，滑到底部时通知加载更多
 */
public class StaggeredGridView extends ScrollView {

	/**
	 * Called from onScrollChanged when the bottom is reached. It is not called again until the
	 * adapter reports a data change.
	 */
	public interface OnLoadmoreListener {
		public void onLoadmore();
	}

	private static final int COLUMN_COUNT = 2;

	/**
	 * Vertical LinearLayouts placed side by side with equal weight. fillColumns empties them and
	 * refills them on every rebuild.
	 */
	private LinearLayout[] mColumns = new LinearLayout[COLUMN_COUNT];
	private LinearLayout mFooterContainer;
	private LinearLayout mContent;
	private ListAdapter mAdapter;
	private View mFooterView;
	private OnLoadmoreListener mLoadmoreListener;
	/**
	 * Set when onLoadmore fires. It is cleared only by the data-set observer, so the listener gets
	 * at most one call per adapter notification.
	 */
	private boolean mLoading;

	/**
	 * Both callbacks clear mLoading before rebuilding. New data from a load-more call therefore
	 * re-arms the bottom-of-scroll trigger.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mLoading = false;
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			mLoading = false;
			fillColumns();
		}
	};

	public StaggeredGridView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Stretches mContent to at least the viewport height, so a short list still fills the
		// screen.
		setFillViewport(true);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			// A width of 0 with weight 1 splits the row equally. With 2 columns and a 1080 px row,
			// each column gets 540 px.
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		mContent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A separate holder below the column row. setFooterView can swap the footer without
		// touching the columns.
		mFooterContainer = new LinearLayout(context);
		mContent.addView(mFooterContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The observer is taken off the old adapter first, so only the current adapter triggers
	 * rebuilds. A null adapter leaves the columns empty.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fillColumns();
	}

	/**
	 * Any earlier footer is removed first. A null footer also disables load-more, because
	 * onScrollChanged needs mFooterView.
	 */
	public void setFooterView(View footerView) {
		mFooterView = footerView;
		mFooterContainer.removeAllViews();
		if (footerView != null) {
			mFooterContainer.addView(footerView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mLoadmoreListener = listener;
	}

	public void setSelectionToTop() {
		scrollTo(0, 0);
	}

	/**
	 * 重新生成各项，每项按列宽测量后放入累计高度最小的一列
	 */
	private void fillColumns() {
		// Running heights per column. They start at zero on every rebuild, because all children
		// are removed and added again.
		int[] heights = new int[COLUMN_COUNT];
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		if (mAdapter == null) {
			return;
		}
		// Before the first layout getWidth() is 0, so the screen width is used instead. For
		// example, 1080 px gives an exact 540 px width spec per column.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int widthSpec = MeasureSpec.makeMeasureSpec(width / COLUMN_COUNT, MeasureSpec.EXACTLY);
		// UNSPECIFIED lets each child report its full natural height for the given column width.
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A strict < means ties go to the lower index. With heights {300, 200} item i goes to
			// column 1; with {200, 200} it goes to column 0.
			int shortest = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			// convertView is always null, so the adapter builds a new view for every item on every
			// rebuild.
			View child = mAdapter.getView(i, null, mColumns[shortest]);
			mColumns[shortest].addView(child);
			// The child is measured right away, because real layout has not run yet and the next
			// item's column choice needs this height.
			child.measure(widthSpec, heightSpec);
			heights[shortest] += child.getMeasuredHeight();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滑到底部并且footer可见时加载更多
		if (!mLoading && mLoadmoreListener != null && mFooterView != null
				&& mFooterView.getVisibility() == VISIBLE
				&& t + getHeight() >= mContent.getHeight()) {
			mLoading = true;
			mLoadmoreListener.onLoadmore();
		}
	}
}
