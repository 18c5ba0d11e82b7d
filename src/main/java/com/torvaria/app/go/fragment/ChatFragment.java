/*
 * Hosts a messages page and a friends page in a ViewPager with a PagerSlidingTabStrip above it,
 * and hides the activity's title bar. initView creates both child fragments. initDatas gives each
 * child its page index, hands both to a ResetAdapter with titles from the chat_tabs array, then
 * binds and styles the strip. refresh forwards to both children on the UI thread. The error row
 * and its text view are public fields.
 */
package com.torvaria.app.go.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.ResetAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.views.PagerSlidingTabStrip;

public class ChatFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;

	private MessageFragment mMessageFragment;
	private FriendFragment mFriendFragment;
	public RelativeLayout errorItem;
	public TextView errorText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat, container, false);
	}

	@Override
	public void initView() {
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.chat_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_chat);
		mMessageFragment = new MessageFragment();
		mFriendFragment = new FriendFragment();
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
	}

	@Override
	public void initDatas() {
		getBase().getTitleBar().setVisibility(View.GONE);

		List<Fragment> fragments = new ArrayList<Fragment>();
		// setPage returns the fragment itself, so the list size before each add becomes that
		// page's index: messages get 0 and friends get 1.
		fragments.add(mMessageFragment.setPage(fragments.size()));
		fragments.add(mFriendFragment.setPage(fragments.size()));

		ResetAdapter adapter = new ResetAdapter(fragments, getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		String[] tabs = getResources().getStringArray(R.array.chat_tabs);
		// Titles are matched to pages by position, so the array's order must follow the order of
		// the fragments.
		adapter.setPageTitle(tabs);

		setPagerSlidingTabStripValue(mViewPager);
	}

	@Override
	public void initListener() {
		mTabStrip.setOnPageChangeListener(this);
	}

	private void setPagerSlidingTabStripValue(ViewPager viewPager) {
		// The strip is bound to the pager before it is styled. setShouldExpand(true) spreads the
		// tabs across the full width.
		mTabStrip.setViewPager(viewPager);
		mTabStrip.setShouldExpand(true);
		// 分隔线透明
		mTabStrip.setDividerColor(Color.TRANSPARENT);
		mTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.height_line));
		// 指示线高度
		mTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.height_indicator));

		mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.et_text_size));

		int indicatorColor = getResources().getColor(R.color.background_btn_green);
		int textColor = getResources().getColor(R.color.text_color_describe);
		mTabStrip.setIndicatorColor(indicatorColor);
		mTabStrip.setSelectedTextColor(indicatorColor);
		mTabStrip.setTextColor(textColor);
		mTabStrip.setTabBackground(0);

		mTabStrip.setUnderlineColorResource(R.color.background_line);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void refresh() {
		super.refresh();
		// Without an attached activity, nothing is refreshed.
		if (getActivity() != null) {
			// Posted to the UI thread so callers on other threads can trigger a refresh. The null
			// checks cover calls made before initView has created the children.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMessageFragment != null) {
						mMessageFragment.refresh();
					}
					if (mFriendFragment != null) {
						mFriendFragment.refresh();
					}
				}
			});
		}
	}

}
