/*
 * Hosts two pages in a ViewPager, LocationFragment first and NearbyFragment second, and keeps the
 * host activity's title bar in step with the page shown. Page changes record a 1-based index in
 * the static VPAGET_INDEX, which refreshTitle later reads to restore the left control, so the last
 * choice carries over to any instance of this class. Filter maps from outside are copied into this
 * fragment's own maps and forwarded to the matching page, and any activity result refreshes the
 * first page.
 */
package com.torvaria.app.go.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvaria.app.go.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLocationFragment extends BaseFragment {
	private LocationFragment locationFragment = new LocationFragment();
	private NearbyFragment nearbyFragment = new NearbyFragment();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Holds 1 for the first page and 2 for the second; refreshTitle ignores any other value.
	 */
	public static int VPAGET_INDEX = 1;
	public ViewPager vpPager;
	private Map<String, Object> mSelectorMap = new HashMap<String, Object>();
	private Map<String, Object> mMap = new HashMap<String, Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mylocation, container, false);
	}
	
	@Override
	public void initView() {
		fragments.add(locationFragment);
		fragments.add(nearbyFragment);
		vpPager=(ViewPager) findViewById(R.id.vp_headview);
		// A limit of 3 exceeds the two pages, so neither page's view is torn down while swiping.
		vpPager.setOffscreenPageLimit(3);
		vpPager.setAdapter(new myadaper(getSupportFragmentManager()));
		
		vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageSelected(int mindex) {
				
				// Index 0 maps to 1 and every other index maps to 2.
				if (mindex==0) {
					VPAGET_INDEX = 1;
					getBase().setSelectPointBar(true);
					getBase().setSelectPointIndex(VPAGET_INDEX);
					locationFragment.refreshTitle();
					getBase().getBtnRight().setText("筛选");
					getBase().setTitle("约伴");
					getBase().getBtnLeft().setVisibility(View.VISIBLE);
				}else {
					VPAGET_INDEX = 2;
					getBase().setSelectPointBar(true);
					getBase().setSelectPointIndex(VPAGET_INDEX);
					nearbyFragment.refreshTitle();
					getBase().getBtnRight().setText("筛选");
					getBase().setTitle("动友");
					getBase().getIbLeft().setImageResource(R.drawable.iv_rank_list);
					getBase().getIbLeft().setVisibility(View.VISIBLE);
				}
				
				
			}} );
		
		getBase().getBtnLeft();
	}
	
	public void selector(Map<String, Object> map) {
		// Clearing and copying means the first page always receives the same map instance holding
		// only the latest keys, not the caller's map.
		mSelectorMap.clear();
		mSelectorMap.putAll(map);
		locationFragment.selector(mSelectorMap);
	}
	public void onFilter(Map<String, Object> map) {
		mMap.clear();
		mMap.putAll(map);
		nearbyFragment.onFilter(mMap);
	}
	@Override
	public void initDatas() {

	}
	
	@Override
	public void refreshTitle() {
		super.refreshTitle();
		
		if (VPAGET_INDEX == 1) {
			getBase().getBtnLeft().setVisibility(View.VISIBLE);
		}else if (VPAGET_INDEX == 2) {
			getBase().getIbLeft().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void initListener() {
		
	}
	
	class myadaper extends FragmentPagerAdapter
	{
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
	public void ChangeTabTitle(int item){
		vpPager.setCurrentItem(item);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; every result reloads the first page.
		locationFragment.onRefresh();
	}
}
