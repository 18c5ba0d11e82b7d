/*
 * Pages through the activities published by the User passed in via getTemp. A refresh requests
 * page 1, and each load-more asks for the next page. The response replaces the adapter data on
 * page 1 and is appended on later pages. The empty prompt is shown whenever the adapter holds
 * nothing. When that user is the cached current user, the own-user prompt and the release button
 * are shown.
 */
package com.torvaria.app.go.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.R;
import com.torvaria.app.go.ReleaseSportActivity;
import com.torvaria.app.go.adapter.ReleaseAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.User;

import java.util.HashMap;
import java.util.List;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 发布的活动fragment
 */
public class ReleaseFragment extends BaseFragment implements
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
		View.OnClickListener {
	private RTPullListView mLvRelease;// 发布活动listview
	private ReleaseAdapter mActiveAdapter;// Active的适配器
	private User mUser;
	/**
	 * 1-based number of the last requested page; reset to 1 by onRefresh.
	 */
	private int mPage;

	private ImageButton mBtnRelease;
	private LinearLayout mLLPromptContainer;
	private TextView mTvPrompt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_release, container, false);
	}

	@Override
	public void initView() {
		mLvRelease = (RTPullListView) findViewById(R.id.lv_release);
		mActiveAdapter = new ReleaseAdapter(getActivity());
		mLvRelease.setPageSize(12);

		mTvPrompt = (TextView) findViewById(R.id.tv_none_data_prompt);
		mLLPromptContainer = (LinearLayout) findViewById(R.id.ll_prompt_container);
		mBtnRelease = (ImageButton) findViewById(R.id.btn_release_active);
	}

	@Override
	public void initDatas() {
		// getTemp must hold a User, since the cast and the getId calls below depend on it.
		mUser = (User) getTemp();
		mLvRelease.setAdapter(mActiveAdapter);
		// Compares this fragment's user with the cached logged-in user to choose the self or
		// other-user prompt.
		if (mUser.getId() == Constants.CACHES.USER.getId()) {
			mTvPrompt.setText(R.string.lable_none_release_active);
			mBtnRelease.setVisibility(View.VISIBLE);
		} else {
			mTvPrompt.setText(R.string.lable_none_he_release_active);
			mBtnRelease.setVisibility(View.GONE);
		}
		addDatas();
	}

	@Override
	public void initListener() {
		mLvRelease.setOnRefreshListener(this);
		mLvRelease.setOnGetMoreListener(this);
		mBtnRelease.setOnClickListener(this);
	}

	public void addDatas() {
		// Puts the list into its refreshing state, then starts loading page 1.
		mLvRelease.clickToRefresh();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Does nothing before initView has set mLvRelease.
		if (mLvRelease != null) {
			mPage = 1;
			getUserActiveDatas(null, mPage, 1, mUser.getId());
		}
	}

	@Override
	public void onGetMore() {
		// The page advances before the request. For example, a refresh sets page 1, and two
		// load-mores then request pages 2 and 3.
		mPage++;
		getUserActiveDatas(null, mPage, 1, mUser.getId());
	}

	/**
	 * The type argument is not read. The own-user prompt and button are only applied once initView
	 * has set both views.
	 */
	public void setType(int type) {
		if (mTvPrompt != null && mBtnRelease != null) {
			mTvPrompt.setText(R.string.lable_none_release_active);
			mBtnRelease.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取用户发布的Active
	 * */
	private void getUserActiveDatas(Context context, final int page,
			final int type, final int userId) {
		getBase().showLoad(context);
		new API<List<Active>>(context) {
			@Override
			public void success(List<Active> activeList) {
				ReleaseFragment.this.getBase().loadDismiss();
				// page != 1 is true for later pages, so page 1 replaces the data and page 2 onward
				// is added to it.
				mActiveAdapter.setDatas(activeList, page != 1);
				// Reports how many items this response returned to the list.
				mLvRelease.sendHandle(activeList.size());
				// Prompt visibility follows the adapter's total count, not the response size, so
				// an empty page 3 still keeps pages 1 and 2 on screen.
				int count = mActiveAdapter.getCount();
				if (count == 0) {
					mLLPromptContainer.setVisibility(View.VISIBLE);
				} else {
					mLLPromptContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(HttpException e, String error) {
				ReleaseFragment.this.getBase().loadDismiss();
				// A failed later page passes null with the append flag set, so earlier pages'
				// items can stay in the adapter.
				mActiveAdapter.setDatas(null, page != 1);
				mLvRelease.sendHandle(0);
				int count = mActiveAdapter.getCount();
				if (count == 0) {
					mLLPromptContainer.setVisibility(View.VISIBLE);
				} else {
					mLLPromptContainer.setVisibility(View.GONE);
				}
			}
		}.request("api", new HashMap<String, Object>() {
			{
				put("command", "MyActiveList");
				put("page", page);
				// The page size is read from the list, which initView set to 12.
				put("pageSize", mLvRelease.getPageSize());
				put("type", type);
				put("userId", userId);
			}
		}, new TypeToken<List<Active>>() {
		}.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_release_active:
			// Starts the release screen for a result under REQUEST_CODE_RELEASE; the result is
			// handled outside this fragment.
			getBase().intentForResult(ReleaseSportActivity.class, Constants.REQUEST_CODE.REQUEST_CODE_RELEASE);
			break;

		default:
			break;
		}
	}
}
