/*
 * A ViewPager that can page vertically. setOrientation installs a page transformer that moves
 * pages up and down instead of sideways. The touch methods swap the x and y of each event, so
 * ViewPager's horizontal drag logic reads a vertical drag.
 */
package net.quanotec.app.base.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可横向或纵向翻页的ViewPager
 */
public class DirectionalViewPager extends ViewPager {

	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;

	private int mOrientation = HORIZONTAL;

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0横向，1纵向
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
		if (orientation == VERTICAL) {
			setOverScrollMode(OVER_SCROLL_NEVER);
			// 纵向时把横向的翻页位移换成竖直位移
			setPageTransformer(true, new ViewPager.PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					// Cancels the sideways paging offset and shifts the page by its height
					// instead, so position 1 (the next page) sits one full height below.
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(page.getHeight() * position);
				}
			});
		} else {
			setPageTransformer(false, null);
			// The transformer leaves translations on existing pages, so they are reset when
			// switching back to horizontal.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setTranslationX(0);
				getChildAt(i).setTranslationY(0);
			}
		}
	}

	/**
	 * 纵向时交换触摸的x、y
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Scales each axis to the other's size. In a 1080x1920 view, (0, 1920) maps to (1080, 0),
		// so dragging up reads as dragging left toward the next page.
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOrientation == HORIZONTAL) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swaps back so that children receive the original coordinates when the event is not
		// intercepted.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOrientation == HORIZONTAL) {
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(swapXY(ev));
	}
}
