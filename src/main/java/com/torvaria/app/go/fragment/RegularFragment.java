/*
 * Lists the plans generated for the cached current user. The whole list is requested again on
 * every resume, pull and load-more. A success shows the list with a footer holding regenerate and
 * search buttons. A failure clears the adapter and shows the empty-plan view instead. The
 * customize and regenerate buttons both open MakePlanActivity, and search opens EqualPlanActivity.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.EqualPlanActivity;
import com.torvaria.app.go.MakePlanActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.PlanAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Plan;

import java.util.HashMap;
import java.util.List;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 计划列表fragment
 */
public class RegularFragment extends BaseFragment implements
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
		View.OnClickListener {
	private RTPullListView mLvRelease;// 计划listview
	private PlanAdapter mPlanAdapter;// Plan的适配器

	private View mFootView;
	private Button mBtnRegenerate;// 重新生成按钮
	private Button mBtnSearch;// 搜索按钮
	private ImageButton mBtnCustomizePaln;// 定制按钮
	private View mLLNonePlan;// 当没有计划的时候的view

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_regular, container, false);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		mLvRelease = (RTPullListView) findViewById(R.id.lv_regular);
		mPlanAdapter = new PlanAdapter(getActivity());
		// The page size is set, but the request below sends no page number, so every call asks for
		// the same full list.
		mLvRelease.setPageSize(12);

		mLLNonePlan = findViewById(R.id.scro_none_plan);
		mBtnCustomizePaln = (ImageButton) findViewById(R.id.btn_customize_plan);

		// The footer is inflated without a parent, so its buttons must be looked up on mFootView,
		// not through the fragment's findViewById.
		mFootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_regular_footview, null, false);
		mBtnRegenerate = (Button) mFootView.findViewById(R.id.btn_regenerate);
		mBtnSearch = (Button) mFootView.findViewById(R.id.btn_search);
	}

	@Override
	public void initDatas() {
		mLvRelease.setAdapter(mPlanAdapter);
		// The footer is added as not selectable, then hidden until the first successful load shows
		// it.
		mLvRelease.addFooterView(mFootView, null, false);
		mLvRelease.clickToRefresh();
		mFootView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, in addition to the calls PlanFragment makes to onRefresh.
		onRefresh();
	}

	@Override
	public void initListener() {
		mLvRelease.setOnRefreshListener(this);
		mLvRelease.setOnGetMoreListener(this);
		mBtnCustomizePaln.setOnClickListener(this);
		mBtnRegenerate.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// mLvRelease is null until initView runs, so an early call from PlanFragment.onResume does
		// nothing.
		if (mLvRelease != null) {
			getRegularPlan(null);
		}
	}

	@Override
	public void onGetMore() {
		// Sends the identical request as a refresh, since no page is tracked here.
		getRegularPlan(null);
	}

	/**
	 * 定制、重新生成和搜索计划
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customize_plan:
			getBase().intent(MakePlanActivity.class);
			break;
		case R.id.btn_regenerate:
			getBase().intent(MakePlanActivity.class);
			break;
		case R.id.btn_search:
			getBase().intent(EqualPlanActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取列表
	 * */
	private void getRegularPlan(Context context) {
		// Passes a null context both to the loading dialog and to the API, as the other fragments
		// here do.
		getBase().showLoad(context);
		new API<List<Plan>>(context) {
			@Override
			public void success(List<Plan> planList) {
				mFootView.setVisibility(View.VISIBLE);
				mLvRelease.sendHandle(0);
				RegularFragment.this.getBase().loadDismiss();
				// Always called with false, so refresh and load-more responses are handled the
				// same way.
				mPlanAdapter.addDatas(planList, false);
				mLLNonePlan.setVisibility(View.GONE);
				mLvRelease.setVisibility(View.VISIBLE);
			}

			@Override
			public void failure(HttpException e, String error) {
				mLvRelease.sendHandle(0);
				RegularFragment.this.getBase().loadDismiss();
				// On failure the list view is hidden along with its footer buttons, so only the
				// empty-plan view and its customize button stay reachable.
				mPlanAdapter.addDatas(null, false);

				mLLNonePlan.setVisibility(View.VISIBLE);
				mLvRelease.setVisibility(View.GONE);
			}
		}.request("api", new HashMap<String, Object>() {
			{
				put("command", "List");
				put("o", "Plan");
				// Needs a cached logged-in user, because its id is read when the request is built.
				put("userId", Constants.CACHES.USER.getId());
			}
		}, new TypeToken<List<Plan>>() {
		}.getType());
	}
}
