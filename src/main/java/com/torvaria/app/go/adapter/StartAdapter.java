/*
 * Pages a ViewPager through StartFragment screens, one per row of the int array given to setData,
 * which must be called before the pager asks for its count.
 */
package com.torvaria.app.go.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvaria.app.go.fragment.StartFragment;

public class StartAdapter extends FragmentPagerAdapter {

	private int[][] mIntegers;

	public StartAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(int[][] mIntegers) {
		this.mIntegers = mIntegers;
	}

	@Override
	public int getCount() {
		return mIntegers.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Only the final page gets true; three rows give false, false, true.
		boolean is = false;
		if (position == mIntegers.length - 1) {
			is = true;
		}
		return StartFragment.newInstance(mIntegers[position], is);
	}
}
