/*
 * Draws a scrollable row of text tabs for a ViewPager, one per page title from its adapter, with
 * an indicator bar under the current tab that slides during page scrolls. setViewPager takes over
 * the pager's page listener and builds the tabs. PageListener updates mCurrentPosition and
 * mCurrentPositionOffset, which onDraw uses to place the indicator, and forwards each event to the
 * listener given to setOnPageChangeListener. Style setters either redraw or reapply styles to
 * every existing tab.
 */
package net.quanotec.app.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签条：标签文字来自适配器的getPageTitle，下方指示条跟随页面滑动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * 标签点击
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position, View tab);
	}

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	/**
	 * Register page listeners here rather than on the pager, since setViewPager replaces the
	 * pager's own listener.
	 */
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * The left page of the pair being scrolled; mCurrentPositionOffset, from 0 to 1, is how far
	 * the next page has moved in.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	/**
	 * Raw pixels, unlike the dp-based heights set in the constructor.
	 */
	private int mDividerWidth = 1;
	private int mTabPadding;
	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;
	/**
	 * A resource id; 0 passed to setBackgroundResource leaves tabs with no background.
	 */
	private int mTabBackground;
	private boolean mShouldExpand;
	private boolean mClickTab = true;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets expanded tabs stretch across the strip. setWillNotDraw(false) is
		// needed or onDraw, which paints the indicator, is skipped for this view group.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = dp(3);
		mUnderlineHeight = dp(2);
		mTabPadding = dp(20);
		// Stored in pixels and applied as pixels in updateTabStyles.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	/**
	 * Truncates, so 3dp at density 1.5 gives 4 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * The pager must already have its adapter, because the tabs are built from it at once.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new PageListener());
		mCurrentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 点击标签是否切换页面
	 */
	public void setClickTab(boolean clickTab) {
		mClickTab = clickTab;
	}

	/**
	 * 按适配器重建标签
	 */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		// Needs mPager, so setViewPager must come first. Call again after the adapter's titles or
		// count change.
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = mPager.getAdapter().getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item listener runs first, then the page switches unless
					// setClickTab(false) was given.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position, v);
					}
					if (mClickTab) {
						mPager.setCurrentItem(position);
					}
				}
			});
			mTabsContainer.addView(tab);
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setBackgroundResource(mTabBackground);
			// Expanded tabs get equal weight over zero width and no side padding. Otherwise each
			// tab wraps its text plus mTabPadding on each side.
			tab.setPadding(mShouldExpand ? 0 : mTabPadding, 0, mShouldExpand ? 0 : mTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			// The selected colour follows mCurrentPosition only when this method runs, not during
			// a drag.
			tab.setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
			tab.setLayoutParams(mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Blends toward the next tab by the scroll offset. For example, with the current tab at
		// 0–100, the next at 100–300 and offset 0.25, the indicator runs from 25 to 150.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
		mPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab row and is painted after the indicator, over its
		// bottom mUnderlineHeight pixels.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		if (mDividerColor != Color.TRANSPARENT) {
			mPaint.setColor(mDividerColor);
			// Draws one divider after each tab except the last, from a quarter to three quarters
			// of the height.
			for (int i = 0; i < mTabsContainer.getChildCount() - 1; i++) {
				View tab = mTabsContainer.getChildAt(i);
				canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + mDividerWidth,
						height * 3 / 4, mPaint);
			}
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Tracks the left page during a drag so that onDraw can slide the indicator on every
			// frame.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			// Resetting the offset stops onDraw from blending toward a neighbour once a page is
			// selected.
			mCurrentPositionOffset = 0f;
			updateTabStyles();
			View tab = mTabsContainer.getChildAt(position);
			if (tab != null) {
				// Centres the selected tab: in a strip 400 wide, a 100-wide tab at left 600
				// scrolls to 450.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		// Takes a color resource id, unlike setIndicatorColor and setDividerColor, which take a
		// color value.
		mUnderlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		mDividerColor = dividerColor;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		mSelectedTextColor = textColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		mTabBackground = resId;
		updateTabStyles();
	}
}
