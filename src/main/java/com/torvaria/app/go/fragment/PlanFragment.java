/*
 * Shows three child plan lists in a ViewPager driven by a sliding tab strip. initView creates the
 * views and the three children, and initListener and initDatas both need the fields it sets.
 * initDatas gives each child its page index and builds the adapter and tab titles. onResume
 * refreshes the children on or next to the current page. Tab selection is routed through the
 * strip, and its callbacks here do nothing.
 */
package com.torvaria.app.go.fragment;

import android.graphics.Color;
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

/**
 * 计划列表fragment
 */
public class PlanFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private PagerSlidingTabStrip mTabStrip;// 顶部的选择tab
	private ViewPager mViewPager;

	private ReleaseFragment mReleaseFragment;// 选择用户创建的fragment
	private JoinFragment mJoinFragment;// 选择用户加入的fragment
	private RegularFragment mRegularFragment;// 选择生成计划的fragment

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_plan, container, false);
	}

	@Override
	public void initView() {
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.plan_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_plan);

		mReleaseFragment = new ReleaseFragment();
		mJoinFragment = new JoinFragment();
		mRegularFragment = new RegularFragment();
	}

	@Override
	public void initListener() {
		mTabStrip.setOnPageChangeListener(this);
	}

	@Override
	public void initDatas() {
		// setType only changes the child's views once they exist, so at this point it may have no
		// visible effect.
		mReleaseFragment.setType(1);
		List<Fragment> mFragments = new ArrayList<Fragment>();
		// Each child gets the list size before it is added, so the pages are 0, 1, 2 in adding
		// order. The value setPage returns is what goes into the list.
		mFragments.add(mReleaseFragment.setPage(mFragments.size()));
		mFragments.add(mJoinFragment.setPage(mFragments.size()));
		mFragments.add(mRegularFragment.setPage(mFragments.size()));

		ResetAdapter mAdapter = new ResetAdapter(mFragments,
				getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// The order of the titles in the string array must match the order the fragments were
		// added.
		String[] titles = getResources().getStringArray(R.array.plan_tabs);
		mAdapter.setPageTitle(titles);

		setPagerSlidingTabStripValue(mViewPager);
		// Opens on the page index this fragment was itself given through getPage.
		mViewPager.setCurrentItem(getPage());
	}

	/**
	 * 设置TabStrip的属性
	 * 
	 * @param mViewPager
	 */
	private void setPagerSlidingTabStripValue(ViewPager mViewPager) {
		// Binds the strip to the pager first, so the page listener set on the strip in
		// initListener sees page changes.
		mTabStrip.setViewPager(mViewPager);
		// 设置线为满屏
		mTabStrip.setShouldExpand(true);
		// 设置分割线颜色
		mTabStrip.setDividerColor(Color.TRANSPARENT);
		mTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(
				R.dimen.height_line));
		mTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(
				R.dimen.height_indicator));
		mTabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.et_text_size));
		int indicaColor = getResources().getColor(R.color.background_btn_green);
		int deselectedTextColor = getResources().getColor(
				R.color.text_color_describe);
		mTabStrip.setIndicatorColor(indicaColor);
		mTabStrip.setSelectedTextColor(indicaColor);
		mTabStrip.setTextColor(deselectedTextColor);

		mTabStrip.setTabBackground(0);
		mTabStrip.setUnderlineColorResource(R.color.background_line);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the current page and its neighbours. For example, item 0 refreshes release and
		// join, item 1 refreshes all three, and any other item (2) refreshes join and regular.
		int item = mViewPager.getCurrentItem();
		if (item == mReleaseFragment.getPage()) {
			mReleaseFragment.onRefresh();
			mJoinFragment.onRefresh();
		} else if (item == mJoinFragment.getPage()) {
			mReleaseFragment.onRefresh();
			mJoinFragment.onRefresh();
			mRegularFragment.onRefresh();
		} else {
			mJoinFragment.onRefresh();
			mRegularFragment.onRefresh();
		}
	}

	/**
	 * Page changes need no handling here, because refreshing happens in onResume.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
