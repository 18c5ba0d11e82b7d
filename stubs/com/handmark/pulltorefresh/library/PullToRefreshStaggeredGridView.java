// Stand-in for a pull-to-refresh wrapper of the app's StaggeredGridView (the pull-to-refresh
// library's pattern): the grid is the refreshable view, ready for a pull when scrolled to its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.mivanex.android.widget.StaggeredGridView.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StaggeredGridView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}

	public void setSelectionToTop() {
		getRefreshableView().setSelectionToTop();
	}
}
