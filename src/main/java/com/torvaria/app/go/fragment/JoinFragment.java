/*
 * Lists the activities a user has joined, with pull-to-refresh, paging and an empty-state prompt.
 * initDatas takes the user from getTemp, builds the adapter for that user's id, and starts the
 * first refresh. Each refresh or load-more calls getUserActiveDatas, which posts a MyActiveList
 * request. Its success or failure callback replaces data on page 1 or appends on later pages, then
 * shows the prompt when the adapter is empty. The prompt text differs for the signed-in user and
 * for others, and the release button is hidden in both cases.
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
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.JoinAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.User;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class JoinFragment extends BaseFragment implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, View.OnClickListener {
	private RTPullListView mLvRelease;
	private JoinAdapter mActiveAdapter;
	private LinearLayout mLLPromptContainer;
	private TextView mTvPrompt;
	private ImageButton mBtnRelease;
	/**
	 * A 1-based page number: onRefresh resets it, onGetMore bumps it, and each request captures it
	 * as its final page argument.
	 */
	private int mPage;
	private User mUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_join, container, false);
	}

	@Override
	public void initView() {
		mLvRelease = (RTPullListView) findViewById(R.id.lv_release);
		// The same size is read back and sent as pageSize in every request.
		mLvRelease.setPageSize(12);
		mTvPrompt = (TextView) findViewById(R.id.tv_none_data_prompt);
		mLLPromptContainer = (LinearLayout) findViewById(R.id.ll_prompt_container);
		mBtnRelease = (ImageButton) findViewById(R.id.btn_release_active);
	}

	@Override
	public void initDatas() {
		// getTemp must hold a User here, since a null or another type fails on this cast or the
		// next line.
		mUser = (User) getTemp();
		mActiveAdapter = new JoinAdapter(getActivity(), mUser.getId());
		mLvRelease.setAdapter(mActiveAdapter);
		// Users are compared by id with the cached signed-in user, and a match picks the wording
		// for one's own list.
		if (mUser.getId() == Constants.CACHES.USER.getId()) {
			mTvPrompt.setText(R.string.btn_me_release);
			mTvPrompt.setText(R.string.lable_none_join_active);
			mBtnRelease.setVisibility(View.GONE);
		} else {
			mTvPrompt.setText(R.string.btn_he_release);
			mTvPrompt.setText(R.string.lable_none_he_join_active);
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
		mLvRelease.clickToRefresh();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Does nothing until initView has set the list view.
		if (mLvRelease != null) {
			mPage = 1;
			// Every request sends type 2, and the null context is passed on to the loader and the
			// API.
			this.getUserActiveDatas(null, mPage, 2,
					mUser.getId());
		}
	}

	@Override
	public void onGetMore() {
		// Advanced before the request, so after page 1 the next call asks for page 2 and its
		// result is appended.
		mPage++;
		this.getUserActiveDatas(null, mPage, 2,
				mUser.getId());
	}

	/**
	 * 获取用户活动的数据
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            页数
	 * @param type
	 *            活动类型
	 * @param userid
	 *            用户ID
	 * 
	 */
	private void getUserActiveDatas(Context context, final int page,
			final int type, final int userid) {
		// A loading indicator is shown for every request and dismissed first thing in both
		// callbacks.
		getBase().showLoad(context);
		API<List<Active>> api = new API<List<Active>>(context) {
			@Override
			public void success(List<Active> activices) {
				getBase().loadDismiss();
				// page is captured per request, so each reply chooses replace or append by the
				// page it asked for, not by the current mPage.
				boolean append = true; // 是否追加内容
				if (page == 1) {
					append = false;
				}
				mActiveAdapter.setDatas(activices, append);
				// Reports this reply's row count to the list, which is not the adapter total.
				mLvRelease.sendHandle(activices.size());
				// The prompt follows the adapter total after the merge, so an empty later page
				// keeps the prompt hidden when earlier rows exist.
				int a_size = mActiveAdapter.getCount();
				if (a_size == 0) {
					mLLPromptContainer.setVisibility(View.VISIBLE);
				} else {
					mLLPromptContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
				getBase().loadDismiss();
				boolean append = true;
				if (page == 1) {
					append = false;
				}
				// Failure passes null to the adapter and zero to the list, then applies the same
				// prompt rule.
				mActiveAdapter.setDatas(null, append);
				mLvRelease.sendHandle(0);
				int a_size = mActiveAdapter.getCount();
				if (a_size == 0) {
					mLLPromptContainer.setVisibility(View.VISIBLE);
				} else {
					mLLPromptContainer.setVisibility(View.GONE);
				}

			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "MyActiveList");
		params.put("page", page);
		// pageSize is read from the list, so it stays equal to the 12 set in initView.
		params.put("pageSize", mLvRelease.getPageSize());
		params.put("type", type);
		params.put("userId", userid);
		// An anonymous TypeToken subclass keeps the generic List<Active> type, so the reply parses
		// into that list.
		Type returnType = (new TypeToken<List<Active>>() {
		}).getType();
		api.request("api", params, returnType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_release_active:
			// Adds 2 to a static counter on MainActivity and passes the new value as the intent
			// type.
			MainActivity.f += 2;
			getBase().intentType(MainActivity.class, Integer.valueOf(MainActivity.f));
			break;
		}
	}
}
