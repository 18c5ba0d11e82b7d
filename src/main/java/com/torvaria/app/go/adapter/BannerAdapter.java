/*
 * Feeds a pager one banner fragment per Banner, built through BannerFragment.newInstance with a
 * flag set only for the last position. setDatas must run before the pager asks for a count,
 * because mBanners starts null.
 */
package com.torvaria.app.go.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torvaria.app.go.entitys.Banner;
import com.torvaria.app.go.fragment.BannerFragment;

import java.util.List;

/**
 * 推广栏适配器
 */
public class BannerAdapter extends FragmentStatePagerAdapter {

    private List<Banner> mBanners;
    private BannerFragment bannerFragment = new BannerFragment();

    public BannerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setDatas(List<Banner> banners) {
        mBanners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public Fragment getItem(int position) {
        boolean isLastPic = false;
        // Example: with 3 banners, only position 2 is flagged as the last picture.
        if (position == mBanners.size() - 1) {
            isLastPic = true;
        }
        return bannerFragment.newInstance(mBanners.get(position), isLastPic);
    }

}
