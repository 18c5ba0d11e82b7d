/*
 * Hosts two pages in a ViewPager, DiscoverFragment first and DiscoverAtttntionFragment second, and
 * sets the host activity's title bar for the page shown. The selected page is kept as a 1-based
 * static VPAGET_INDEX that refreshTitle reads. The second page is gated on login: without it, the
 * pager goes back to the first page and the login screen opens. Any activity result reloads the
 * first page.
 */
package com.torvaria.app.go.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvaria.app.go.LoginActivity;
import com.torvaria.app.go.R;

import java.util.ArrayList;
import java.util.List;

public class MySquareFragment extends BaseFragment {

	private DiscoverFragment discoverFragment = new DiscoverFragment();
	private DiscoverAtttntionFragment attentionFragment = new DiscoverAtttntionFragment();
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	public static int VPAGET_INDEX = 1;
	public ViewPager vpPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mysquaregment, container, false);
	}
		
	@Override
	public void initView() {
		fragments.add(discoverFragment);
		fragments.add(attentionFragment);
		vpPager=(ViewPager) findViewById(R.id.vp_square);
		vpPager.setOffscreenPageLimit(3);
		vpPager.setAdapter(new myadaper(getSupportFragmentManager()));
		// Runs before the listener is set, using whatever VPAGET_INDEX an earlier instance left,
		// since the field is static.
		refreshTitle();
		vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageSelected(int mindex) {
				// Frees the base activity's in-memory image cache on every page switch.
				getBase().mImageLoader.clearMemoryCache();
				
				if (mindex==0) {
					
					VPAGET_INDEX = 1;
					getBase().setSelectPointBar(true);
					getBase().setSelectPointIndex(VPAGET_INDEX);
					discoverFragment.refreshTitle();
					getBase().getBtnRight().setText(" ");
					
					getBase().setTitle("推荐");
					getBase().getBtnLeft().setVisibility(View.GONE);
					
				}else {
					VPAGET_INDEX = 2;
					getBase().setSelectPointBar(true);
					getBase().setSelectPointIndex(VPAGET_INDEX);
					attentionFragment.refreshTitle();
					getBase().getBtnRight().setText(" ");
					
					getBase().setTitle("关注");
					getBase().getBtnLeft().setVisibility(View.GONE);
					// When not logged in, setCurrentItem(0) fires onPageSelected again with index
					// 0, which resets VPAGET_INDEX to 1 and the first page's title before the
					// login screen opens.
					if(!getBase().isLogin()){
						vpPager.setCurrentItem(0);
						getBase().intent(LoginActivity.class);
					}
				}
				
			}} );
	}
	
	@Override
	public void initDatas() {
	}
	
	@Override
	public void refreshTitle() {
		if (VPAGET_INDEX ==1) {
			// The title and left button get the same drawable padding from a dimension resource;
			// only the first-page branch sets it.
			int drawPadding = getResources().getDimensionPixelOffset(R.dimen.line_spacing_extra_favour);
			getBase().getTvTitle().setCompoundDrawablePadding(drawPadding);
			getBase().getBtnLeft().setCompoundDrawablePadding(drawPadding);
			getBase().getBtnRight().setText(" ");
			getBase().getBtnLeft().setVisibility(View.GONE);
			getBase().getIbLeft().setVisibility(View.GONE);
			getBase().setTitle("推荐");
		}else {
			getBase().getBtnRight().setText("");
			getBase().setTitle("关注");
			getBase().getBtnLeft().setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initListener() {
		
	}
	
	class myadaper extends FragmentStatePagerAdapter{

		public myadaper(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	public void SquareFragmentChange(int index){
		vpPager.setCurrentItem(index);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; every result reloads the first page.
		discoverFragment.onRefresh();
	}
}
