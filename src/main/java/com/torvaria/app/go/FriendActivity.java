/*
 * Two-tab pager for the user id passed as intent data: the users that user follows and that user's
 * fans. The follow fragment gets type 0 when that id is the cached current user. The tab strip is
 * attached after the adapter and its titles are set, and the intent type picks the starting tab.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.torvaria.app.go.adapter.ResetAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.fragment.FansFragment;
import com.torvaria.app.go.fragment.FriendFragment;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.views.PagerSlidingTabStrip;

/**
 * 关注与粉丝列表：data为用户ID，type为打开的页（0关注，1粉丝）
 */
public class FriendActivity extends BaseActivity {
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
	}

	@Override
	protected void initViews() {
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.friend_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_friend);
	}

	@Override
	protected void initDatas() {
		// Intent data must be an integer string. Otherwise parseInt throws NumberFormatException.
		int userId = Integer.parseInt(getIntentData());
		// 本人的列表type为0，他人的为1
		int type = Constants.CACHES.USER != null && Constants.CACHES.USER.getId() == userId ? 0 : 1;
		List<Fragment> fragments = new ArrayList<Fragment>();
		// setPage gets the list size before each add, so the pages are numbered 0 and 1, the same
		// as their pager positions.
		fragments.add(new FriendFragment(userId, type).setPage(fragments.size()));
		fragments.add(new FansFragment(userId).setPage(fragments.size()));
		ResetAdapter adapter = new ResetAdapter(fragments, getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// The titles are set after setAdapter, and the strip is attached only afterwards, so the
		// strip reads titles that are already present.
		adapter.setPageTitle(getResources().getStringArray(R.array.friend_tabs));
		mTabStrip.setViewPager(mViewPager);
		mTabStrip.setShouldExpand(true);
		// Any intent type other than 1 opens the first tab.
		mViewPager.setCurrentItem(getIntentType() == 1 ? 1 : 0);
		setTitle(R.string.title_friend);
	}

	@Override
	protected void initListeners() {
	}
}
