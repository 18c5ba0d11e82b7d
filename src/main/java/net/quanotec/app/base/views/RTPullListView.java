/*
 * A ListView with pull-to-refresh at the top and a load-more footer at the bottom, driven by one
 * state field. Dragging down from the first row moves the header from hidden (top padding of minus
 * its height) into view; releasing past the full height calls the refresh listener. Scrolling to
 * the footer or tapping it calls the load-more listener. Either load must end with sendHandle,
 * which resets both states and decides from the returned count whether the footer stays.
 */
package net.quanotec.app.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaria.app.go.R;

import net.quanotec.app.base.common.Constants;

/**
 * 下拉刷新、底部加载更多的ListView
 * <p>
 * 第0行是下拉刷新头部；数据到达后调用{@link #sendHandle(int)}，不足一页时隐藏“更多”
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnGetMoreListener {
		public void onGetMore();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout mHeadContainer;
	private TextView mTvHead;
	/**
	 * Header height in px (50dp). A top padding of minus this hides the header row, and 0 shows it
	 * fully.
	 */
	private int mHeadHeight;
	private View mFootView;
	private TextView mTvMore;
	private View mProgress;

	private int mState = DONE;
	private boolean mRefreshable = true;
	private boolean mHasMore;
	private boolean mLoadingMore;
	private int mPageSize = Constants.PAGE_SIZE;
	private boolean mRecording;
	private float mStartY;

	private OnRefreshListener mRefreshListener;
	private OnGetMoreListener mGetMoreListener;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		mHeadContainer = new LinearLayout(context);
		mTvHead = new TextView(context);
		mTvHead.setGravity(Gravity.CENTER);
		mHeadContainer.addView(mTvHead, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeadHeight));
		addHeaderView(mHeadContainer, null, false);

		// The footer sits in a wrapper so that mFootView can go GONE and collapse while the
		// registered footer row stays in the list.
		LinearLayout footContainer = new LinearLayout(context);
		mFootView = inflate(context, R.layout.quanotec_list_footview, null);
		mTvMore = (TextView) mFootView.findViewById(R.id.text_view);
		mProgress = mFootView.findViewById(R.id.footer_progress);
		footContainer.addView(mFootView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		addFooterView(footContainer, null, false);

		setOnScrollListener(this);
		updateHeader(-mHeadHeight);
		// mHasMore starts false, so the footer is hidden until the first sendHandle.
		updateFooter();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		mGetMoreListener = listener;
	}

	/**
	 * 每页条数，返回条数不少于它时显示“更多”
	 */
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	/**
	 * 是否可下拉刷新
	 */
	public void setRefreshable(boolean refreshable) {
		mRefreshable = refreshable;
	}

	/**
	 * 显示刷新状态并通知刷新
	 */
	public void clickToRefresh() {
		if (!mRefreshable) {
			return;
		}
		mState = REFRESHING;
		updateHeader(0);
		// Scrolls to the header row so the refreshing text is visible.
		setSelection(0);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * 数据加载完成，count为本次得到的条数
	 */
	public void sendHandle(int count) {
		mState = DONE;
		mLoadingMore = false;
		// With a page size of 10, a count of 10 keeps the footer and a count of 7 hides it.
		mHasMore = count >= mPageSize;
		updateHeader(-mHeadHeight);
		updateFooter();
	}

	private void getMore() {
		// Skips when there is nothing more, a load or refresh is running, or no listener is set.
		// mLoadingMore blocks repeat calls until sendHandle.
		if (mHasMore && !mLoadingMore && mState != REFRESHING && mGetMoreListener != null) {
			mLoadingMore = true;
			updateFooter();
			mGetMoreListener.onGetMore();
		}
	}

	private void updateHeader(int paddingTop) {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mTvHead.setText("松开刷新");
			break;
		case REFRESHING:
			mTvHead.setText("正在刷新...");
			break;
		default:
			mTvHead.setText("下拉刷新");
			break;
		}
		mHeadContainer.setPadding(0, paddingTop, 0, 0);
	}

	private void updateFooter() {
		mFootView.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
		if (mLoadingMore) {
			mTvMore.setText(R.string.lable_loading);
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mTvMore.setText("加载更多");
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshable && mRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording starts at once only with the header row at the top. Otherwise it
				// starts on the first move after the list reaches the top, measuring from there.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = ev.getY();
				}
				if (mRecording && mState != REFRESHING) {
					// The cast applies to the distance, then integer division by RATIO. With a 150
					// px header, a 200 px drag gives offset 100 (pull), and a 300 px drag gives
					// 150 (release).
					int offset = (int) (ev.getY() - mStartY) / RATIO;
					if (offset > 0) {
						mState = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						updateHeader(offset - mHeadHeight);
					} else if (mState != DONE) {
						mState = DONE;
						updateHeader(-mHeadHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// Cancel is handled like lifting the finger, and a pull short of the full height just
			// hides the header.
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					updateHeader(0);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					mState = DONE;
					updateHeader(-mHeadHeight);
				}
				break;
			default:
				break;
			}
		}
		// The list always gets the event as well, so it still scrolls while the header is being
		// pulled.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			getMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
