/*
 * Shows a paged, pull-to-refresh list of users who share the current user's plan, optionally
 * filtered by sex. The list's refresh and load-more callbacks both go through getPlanFriendList,
 * sharing the page counter mPage and the filter mSex. The filter popup rewrites mSex and restarts
 * from page 1. Each result either replaces or extends the adapter's data, depending on whether it
 * is the first page.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.SamePlanFriendAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.views.FilterPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 同计划好友列表
 * 
 */
public class EqualPlanActivity extends BaseActivity implements View.OnClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, FilterPopup.OnFilterListener {

	// Layout
	private RTPullListView mLvEqualPlan;
	private FilterPopup mFilterPop;

	// Params
	private int mSex = -1;
	/**
	 * Page of the last request: reset to 1 on refresh and incremented before each load-more, so
	 * the first load-more asks for page 2.
	 */
	private int mPage;

	// Adapter
	private SamePlanFriendAdapter mUserAdapter;
	private LinearLayout mLinearNoneuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equal_plan);
	}

	@Override
	protected void initViews() {
		mLvEqualPlan = (RTPullListView) findViewById(R.id.lv_equal_plan);
		mUserAdapter = new SamePlanFriendAdapter(mContext);
		mFilterPop = new FilterPopup(mContext);
		mLinearNoneuser = (LinearLayout) findViewById(R.id.ll_none_user);
		
	}
	
	@Override
	protected void initDatas() {
		setTitle(R.string.title_equal_plan);
		getBtnRight().setText(getString(R.string.btn_filtrate));
		// Twelve rows per page; the same value is read back and sent as pageSize in every request.
		mLvEqualPlan.setPageSize(12);
		mLvEqualPlan.setAdapter(mUserAdapter);
		// The first page is requested as soon as the screen is set up.
		mLvEqualPlan.clickToRefresh();
		onRefresh();
	}

	@Override
	protected void initListeners() {
		getBtnRight().setOnClickListener(this);
		mLvEqualPlan.setOnRefreshListener(this);
		mLvEqualPlan.setOnGetMoreListener(this);
		mFilterPop.setOnFilterListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			mFilterPop.showAsDropDown(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getPlanFriendList(null, mPage, mSex == -1 ? null : mSex);
	}

	@Override
	public void onGetMore() {
		mPage++;
		getPlanFriendList(null, mPage, mSex == -1 ? null : mSex);
	}
	
	/**
	 * A page is requested only when a cached user exists, because that user's id goes into the
	 * request; with no cached user nothing is loaded and the list stays as it is.
	 */
	public void getPlanFriendList(Context context, final int page, Object sex) {

		if (Constants.CACHES.USER != null) {
			showLoad(context);
			API<List<User>> api = new API<List<User>>(context) {
				@Override
				public void success(List<User> data) {
					loadDismiss();
					// The number of rows received is handed to the list view, which uses it when
					// deciding about further pages.
					mLvEqualPlan.sendHandle(data.size());
					// Page 1 replaces the adapter contents; any later page is appended because the
					// flag becomes true.
					mUserAdapter.setData(data, page == 1 ? false : true);
					mLinearNoneuser.setVisibility(View.GONE);
				}
	
				@Override
				public void failure(HttpException error, String msg) {
					loadDismiss();
					// A failed request is reported to the list as zero rows.
					mLvEqualPlan.sendHandle(0);
					if (page == 1) {

					} else {

					}
				}
	
			};
	
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("command", "GetSamePlanUsers");
			params.put("userId", Constants.CACHES.USER.getId());
			params.put("sex", sex);
			params.put("page", page);
			params.put("pageSize", mLvEqualPlan.getPageSize());
			api.request("api", params, new TypeToken<List<User>>() {
			}.getType());
		}
	}

	@Override
	public void onFilter(View filterView, int which) {
		// The popup's index becomes the sex filter, then the list is reset and page 1 is requested
		// again with it.
		mSex = which;
		mLvEqualPlan.clickToRefresh();
		onRefresh();
	}
}
