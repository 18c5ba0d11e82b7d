/*
 * Shows a two-page swipe view, a square list and a nearby list, under a styled tab strip. initView
 * creates the views and both child fragments. initDatas then wraps the children in a ResetAdapter
 * and binds the pager and strip, so initView must run first. After setup, back presses and page
 * switches are passed only to the nearby page.
 */
package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.ResetAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.views.PagerSlidingTabStrip;

public class FindFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	private SquareFragment mSquareFragment;
	private NearbyFragment mNearbyFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find, container, false);
	}

	@Override
	public void initView() {
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.find_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_find);
		mSquareFragment = new SquareFragment();
		mNearbyFragment = new NearbyFragment();
	}

	@Override
	public void initDatas() {
		getBase().getTitleBar().setVisibility(View.GONE);
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Each page receives the list size before it is added as its index, so square is page 0
		// and nearby is page 1, and the list order sets the tab order.
		fragments.add(mSquareFragment.setPage(fragments.size()));
		fragments.add(mNearbyFragment.setPage(fragments.size()));
		ResetAdapter adapter = new ResetAdapter(fragments,
				getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// Titles are matched to pages by position, so the array should list square first, then
		// nearby.
		String[] tabs = getResources().getStringArray(R.array.find_tabs);
		adapter.setPageTitle(tabs);
		// The strip is bound only after the adapter and its titles are set, so both pages and
		// titles are in place when it attaches.
		setPagerSlidingTabStripValue(mViewPager);
	}

	@Override
	public void initListener() {
		// The listener is registered on the strip rather than the pager, so page events arrive
		// through the strip.
		mTabStrip.setOnPageChangeListener(this);
	}

	private void setPagerSlidingTabStripValue(ViewPager viewPager) {
		mTabStrip.setViewPager(viewPager);
		mTabStrip.setShouldExpand(true);
		// A color of 0 is a fully transparent ARGB value, which hides the dividers.
		mTabStrip.setDividerColor(0);
		mTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(
				R.dimen.height_line));
		mTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(
				R.dimen.height_indicator));
		mTabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.et_text_size));
		int green = getResources().getColor(R.color.background_btn_green);
		int gray = getResources().getColor(R.color.text_color_describe);
		mTabStrip.setIndicatorColor(green);
		mTabStrip.setSelectedTextColor(green);
		mTabStrip.setTextColor(gray);
		mTabStrip.setTabBackground(0);
		mTabStrip.setUnderlineColorResource(R.color.background_line);
	}

	@Override
	public boolean onBackPressed() {
		// Back handling is left entirely to the nearby page, and its result is passed up
		// unchanged.
		return mNearbyFragment.onBackPressed();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Any page change, in either direction, sends the nearby page a back press and ignores the
		// result, so whatever it unwinds on back is unwound on each tab switch.
		mNearbyFragment.onBackPressed();
	}
}
