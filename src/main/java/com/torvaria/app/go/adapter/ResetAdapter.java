/*
 * Fragment pager over a fixed list, with titles that can be set after the adapter is attached.
 */
package com.torvaria.app.go.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分页Fragment适配器，标题由setPageTitle给出
 */
public class ResetAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;
	private String[] mTitles;

	public ResetAdapter(List<Fragment> fragments, FragmentManager fm) {
		super(fm);
		mFragments = fragments;
	}

	public void setPageTitle(String[] titles) {
		mTitles = titles;
		// Notifies so that an attached tab strip can re-read the titles.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Null until setPageTitle is called. After that the array needs at least getCount()
		// entries.
		return mTitles == null ? null : mTitles[position];
	}
}
