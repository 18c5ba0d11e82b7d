/*
 * Drives an auto-scrolling banner carousel made of a ViewPager with a row of indicator dots under
 * it. getView binds the views and sizes them from the screen width. addDatas then rebuilds the
 * dots, installs the adapter and starts a timer. A Handler moves to the next page every DELAYED
 * ms. The page-change listener maps the wraparound slots back to real pages, moves the highlighted
 * dot and re-arms the timer. onStop, sendMessages and removeMessages let the host pause and resume
 * the timer.
 */
package com.torvaria.app.go.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.BannerAdapter;
import com.torvaria.app.go.entitys.Banner;

import java.util.ArrayList;
import java.util.List;

public class HeadViewPager {
	private int mCurrentItem;// 当前页面
	private static final int DELAYED = 7000;// 滚动延时
	public static final double RATE = 0.37244201909959074;
	/**
	 * Dot strip height as a fraction of screen width: 480 px wide gives 45 px, and 1080 px gives
	 * 101 px after truncation.
	 */
	public static final double DOT_RATE = 45d / 480d;
	/**
	 * First real page, so page 0 and any page past POINT_LENGTH are wraparound slots.
	 */
	private static final int FIRST_ITEM_INDEX = 1;
	/**
	 * Per instance, so each carousel keeps its own count; each addDatas call overwrites it.
	 */
	private int POINT_LENGTH = 1;
	private ViewPager mViewPager;
	private RelativeLayout mRLContent;
	private FragmentManager mFragmentManager;
	private Context mContext;
	private LinearLayout mLLDot;
	private List<ImageView> mImageViews;
	/**
	 * Set on every selection and cleared once the pager goes idle, so the silent jump back to a
	 * real page runs once per selection.
	 */
	private boolean mIsChanged = false;
	private int mOldPosition = FIRST_ITEM_INDEX;
	/**
	 * Page the Handler moves to when the delay expires; it is always one past the current real
	 * page.
	 */
	private int mNextPosition = FIRST_ITEM_INDEX + 1;
	private BannerAdapter mBannerAdapter;
	private double mRate = RATE;
	private int mScreenWidth;

	public HeadViewPager(Context context, FragmentManager fm) {
		mContext = context;
		mFragmentManager = fm;
		mBannerAdapter = new BannerAdapter(mFragmentManager);
	}

	/**
	 * Must run before addDatas and before setRate can resize anything, because both use the views
	 * and width bound here.
	 */
	public ViewPager getView(View contentView, int screenWidth) {
		mScreenWidth = screenWidth;
		mViewPager = (ViewPager) contentView.findViewById(R.id.vp_headview);
		mRLContent = (RelativeLayout) contentView
				.findViewById(R.id.main_rl_banner);
		mLLDot = (LinearLayout) contentView.findViewById(R.id.ll_headview);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mImageViews = new ArrayList<ImageView>();
		// Applies the stored ratio now that the width is known.
		setRate(getRate());
		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
				screenWidth, (int) (screenWidth * DOT_RATE));
		// -1 is RelativeLayout.TRUE, which pins the dot strip to the bottom of the banner.
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		mLLDot.setLayoutParams(dotParams);
		return mViewPager;
	}

	public double getRate() {
		return mRate;
	}

	public void setRate(double rate) {
		mRate = rate;
		// Width is 0 until getView runs, so an earlier call only stores the ratio, and getView
		// applies it later.
		if (mScreenWidth != 0) {
			int h = (int) (mScreenWidth * getRate());
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					mScreenWidth, h);
			mRLContent.setLayoutParams(contentParams);
			mViewPager.setLayoutParams(contentParams);
		}
	}

	public void addDatas(List<Banner> banners) {
		mImageViews.clear();
		mLLDot.removeAllViews();
		// Drops any pending advance, so that after the reschedule below only one timer message is
		// queued.
		mHandler.removeMessages(0);
		mOldPosition = FIRST_ITEM_INDEX;
		mCurrentItem = FIRST_ITEM_INDEX;
		mViewPager.setCurrentItem(mOldPosition);
		if (banners.size() == 1) {
			POINT_LENGTH = 1;
			ImageView dot = getDotView(mContext);
			dot.setBackgroundResource(R.drawable.img_banner_button_pressed);
			mImageViews.add(dot);
			mLLDot.addView(dot);
		} else if (banners.size() > 1) {
			// With n banners, only n-2 get dots. For 5 banners, pages 1 to 3 are real and get 3
			// dots, while pages 0 and 4 are wraparound slots.
			POINT_LENGTH = banners.size() - 2;
			for (int i = 0; i < banners.size() - 2; i++) {
				ImageView dot = getDotView(mContext);
				// mCurrentItem is 1 here, so the first dot starts highlighted.
				if (i == mCurrentItem - 1) {
					dot.setBackgroundResource(R.drawable.img_banner_button_pressed);
				}
				mImageViews.add(dot);
				mLLDot.addView(dot);
			}
		}
		try {
			mBannerAdapter.setDatas(banners);
			mViewPager.setAdapter(mBannerAdapter);
			mViewPager.setCurrentItem(mCurrentItem);
			mHandler.sendEmptyMessageDelayed(0, DELAYED);
			mBannerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImageView getDotView(Context context) {
		ImageView dot = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int) mContext.getResources().getDimension(
				R.dimen.radius_btn);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		dot.setLayoutParams(lp);
		dot.setBackgroundResource(R.drawable.img_banner_button_default);
		return dot;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mViewPager.setCurrentItem(mNextPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public void onStop() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	/**
	 * Each call queues one more message, so calling it without removeMessages first can make pages
	 * advance twice per delay.
	 */
	public void sendMessages() {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(0, HeadViewPager.DELAYED);
		}
	}

	public void removeMessages() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			try {
				mIsChanged = true;
				removeMessages();
				// With POINT_LENGTH 3, position 4 maps to page 1 and position 0 maps to page 3.
				if (position > POINT_LENGTH) {
					mCurrentItem = FIRST_ITEM_INDEX;
				} else if (position < FIRST_ITEM_INDEX) {
					mCurrentItem = POINT_LENGTH;
				} else {
					mCurrentItem = position;
				}
				int imgSize = mImageViews.size();
				// A single dot stays highlighted, so it is never toggled.
				if (imgSize > 1) {
					if (imgSize + 2 > mOldPosition) {
						mImageViews.get(mOldPosition - FIRST_ITEM_INDEX)
								.setBackgroundResource(
										R.drawable.img_banner_button_default);
					}
					if ((imgSize + 2) > mCurrentItem) {
						mImageViews.get(mCurrentItem - FIRST_ITEM_INDEX)
								.setBackgroundResource(
										R.drawable.img_banner_button_pressed);
					}
				}
				mOldPosition = mCurrentItem;

				// Re-arms the timer that was cancelled above, so auto-advance restarts from every
				// selection, including a manual swipe.
				mNextPosition = mCurrentItem + 1;
				mHandler.sendEmptyMessageDelayed(0, DELAYED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is SCROLL_STATE_IDLE. Once the animation ends on a wraparound slot, the
			// pager jumps without animation to the matching real page, for example from 4 to 1.
			if (state == 0 && mIsChanged) {
				mIsChanged = false;
				mViewPager.setCurrentItem(mCurrentItem, false);
			}
		}
	};
}
