/*
 * Supplies carousel pages by building one InvitationFragment per banner and handing each the
 * shared big-image list and its own index. setDatas must run before the pager queries getCount.
 */
package com.torvaria.app.go.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvaria.app.go.entitys.Banner;
import com.torvaria.app.go.fragment.InvitationFragment;

import java.util.List;

/**
 * 轮播图Adapter
 */
public class InvitationAdapter extends FragmentPagerAdapter {

	private List<Banner> mBanners;
	private List<Banner> mBigImages;

	public InvitationAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setDatas(List<Banner> mBanners) {
		this.mBanners = mBanners;
	}

	@Override
	public int getCount() {
		return mBanners.size();
	}

	public void setBigImage(List<Banner> mBigImages) {
		this.mBigImages = mBigImages;
	}

	@Override
	public Fragment getItem(int position) {
		// Only the final banner is flagged, so with three banners just position 2 gets true.
		boolean isLastPic = position == mBanners.size() - 1;
		InvitationFragment fragment = InvitationFragment.newInstance(mBanners
				.get(position), isLastPic);
		// mBigImages is null unless setBigImage was called first.
		fragment.setDatas(mBigImages);
		fragment.setPosition(position);
		return fragment;
	}

}
