/*
 * Shows a pull-to-refresh staggered grid of Invitation items, loaded page by page through the
 * "api" endpoint with the "List" command. initView finds the views and builds the adapter and
 * footer. initDatas attaches them to the grid and starts the first load. initListener hooks up the
 * pull and load-more callbacks. A pull (onRefresh) and reaching the bottom (onLoadmore) both go
 * through getSquareDatas, which shares mPage and the user, active-id and object filters kept in
 * fields. The response callbacks set footer text, spinner and the empty-state prompt, and
 * onActivityResult handles results from the upload and detail screens.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanex.android.widget.StaggeredGridView.StaggeredGridView;
import com.mivanex.android.widget.adapter.STGVAdapter;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.UploadPictureActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Invitation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class SquareFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, StaggeredGridView.OnLoadmoreListener, PullToRefreshBase.OnRefreshListener<StaggeredGridView> {

	/**
	 * Items requested per page and also the cut-off: a response shorter than this ends paging, and
	 * the footer stays hidden while the adapter holds fewer items than this.
	 */
	private static final int PAGE_SIZE = 4;

	private Object mUserId;

	private Object mActiveId;
	private String mObject;

	private Button mBtnRelease;

	private PullToRefreshStaggeredGridView mStaggeredGridView;

	private View mHeadView;
	private View mFooterView;

	private TextView mTvPrompt;
	private View mProgress;

	private RelativeLayout mRelatMyfind;
	private ImageButton mBtnFind;

	/**
	 * Page number sent with each request: refresh resets it to 1 and each load-more increments it
	 * first, so requests go 1, 2, 3 and on.
	 */
	private int mPage;

	private STGVAdapter mAdapter;

	/**
	 * Kept here so a mode set before the adapter exists is still applied in initDatas.
	 */
	private int mMode = 1;

	private int mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_square, container, false);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		mHeadView = View.inflate(getActivity(), R.layout.view_head_square, null);

		mStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.ptrstgv);

		mAdapter = new STGVAdapter(getActivity());

		// Inflated without a parent and attached as the grid footer in initDatas; its text and
		// progress views are rewritten by every response.
		mFooterView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quanotec_list_footview, null);
		mTvPrompt = (TextView) mFooterView.findViewById(R.id.text_view);
		mProgress = mFooterView.findViewById(R.id.footer_progress);

		mBtnRelease = (Button) findViewById(R.id.btn_release);

		mRelatMyfind = (RelativeLayout) findViewById(R.id.rl_prompt_myfind);

		mBtnFind = (ImageButton) findViewById(R.id.btn_find);
	}

	@Override
	public void initDatas() {
		mBtnRelease.setVisibility(View.GONE);
		mFooterView.setBackgroundColor(0);
		mTvPrompt.setText(R.string.lable_loading);
		mProgress.setVisibility(View.VISIBLE);
		// Only pulling from the top is enabled; later pages come from the grid's load-more
		// callback, not from a pull at the end.
		mStaggeredGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mStaggeredGridView.getRefreshableView().setFooterView(mFooterView);
		mStaggeredGridView.setAdapter(mAdapter);
		mAdapter.setMode(mMode);
		mAdapter.setType(mType);
		mAdapter.notifyDataSetChanged();

		mRelatMyfind.setVisibility(View.VISIBLE);
		// Loads page 1 right away so the grid fills when the fragment first shows.
		if (mStaggeredGridView != null) {
			onRefresh(mStaggeredGridView);
		}
	}

	@Override
	public void refreshTitle() {
		if (getActivity() instanceof MainActivity) {
			getBase().setTitle(R.string.btn_find);
			getBase().getTvTitle().setCompoundDrawables(null, null, null, null);
			getBase().getIbLeft().setVisibility(View.GONE);
			getBase().getBtnRight().setVisibility(View.GONE);
			getBase().getIbRight().setVisibility(View.GONE);
		}
	}

	/**
	 * Can be called before or after the views exist; with no adapter yet, only the field changes
	 * and initDatas applies it later.
	 */
	public void setMode(int mode) {
		mMode = mode;
		if (mAdapter != null) {
			mAdapter.setMode(mode);
		}
	}

	public int getMode() {
		return mMode;
	}

	@Override
	public void initListener() {
		mStaggeredGridView.setOnRefreshListener(this);
		mStaggeredGridView.setOnLoadmoreListener(this);
		mBtnRelease.setOnClickListener(this);
		mBtnFind.setOnClickListener(this);
	}

	/**
	 * Replaces the active-id filter and reloads from page 1. Before the grid exists, only the id
	 * is stored, and the first refresh in initDatas uses it.
	 */
	public void getInvitations(Object mActiveId) {
		setActiveId(mActiveId);
		if (mStaggeredGridView != null) {
			onRefresh(mStaggeredGridView);
		}
	}

	public void setType(int type) {
		this.mType = type;
		if (mAdapter != null) {
			mAdapter.setType(type);
		}
	}

	public int getType() {
		return mType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onGetMore() {
	}

	/**
	 * Requests the next page with the current filters; for example, the third load-more after a
	 * refresh asks for page 4.
	 */
	@Override
	public void onLoadmore() {
		mPage++;
		getSquareDatas(null, getUserId(), getActiveId(), getObject(), mPage);
	}

	public Object getActiveId() {
		return mActiveId;
	}

	public void setActiveId(Object mActiveId) {
		this.mActiveId = mActiveId;
	}

	public Object getUserId() {
		return mUserId;
	}

	public void setUserId(Object mUserId) {
		this.mUserId = mUserId;
	}

	public String getObject() {
		return mObject;
	}

	public void setObject(String mObject) {
		this.mObject = mObject;
	}

	@Override
	public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// Resetting to 1 makes the callbacks pass false to setDatas, while later pages pass true.
		mPage = 1;
		getSquareDatas(null, getUserId(), getActiveId(), getObject(), mPage);
	}

	/**
	 * Both callers pass null for context, and it goes unchanged to showLoad and the API
	 * constructor.
	 */
	private void getSquareDatas(final Context context, Object userId,
			Object mActiveId, String mObject, final int page) {
		getBase().showLoad(context);

		API<List<Invitation>> api = new API<List<Invitation>>(context) {
			@Override
			public void success(List<Invitation> bean) {
				mStaggeredGridView.onRefreshComplete();
				mAdapter.setDatas(bean, page == 1 ? false : true);
				// Count is the adapter total after this page, so with pages of 4 and 3 it is 7 and
				// the footer shows; a first page of 3 gives 3 and hides it.
				int count = mAdapter.getCount();
				if (count < PAGE_SIZE) {
					mFooterView.setVisibility(View.GONE);
				} else {
					mFooterView.setVisibility(View.VISIBLE);
				}
				// Judged on this response alone: a full page of exactly 4 keeps the loading
				// prompt, and only a shorter page, including an empty one, switches to the
				// all-loaded text.
				if (bean.size() < PAGE_SIZE) {
					mTvPrompt.setText(R.string.lable_load_all);
					mProgress.setVisibility(View.GONE);
				} else {
					mTvPrompt.setText(R.string.lable_loading);
					mProgress.setVisibility(View.VISIBLE);
				}
				// The empty-state prompt appears only when the adapter holds nothing.
				if (count > 0) {
					mRelatMyfind.setVisibility(View.GONE);
				} else {
					mRelatMyfind.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException e, String message) {
				mStaggeredGridView.onRefreshComplete();
				// On failure the same append flag goes with null data, and the count is read
				// afterwards, so footer and prompt follow what the adapter kept.
				mAdapter.setDatas(null, page == 1 ? false : true);
				int count = mAdapter.getCount();
				if (count < PAGE_SIZE) {
					mFooterView.setVisibility(View.GONE);
				} else {
					mFooterView.setVisibility(View.VISIBLE);
				}
				if (count > 0) {
					mRelatMyfind.setVisibility(View.GONE);
				} else {
					mRelatMyfind.setVisibility(View.VISIBLE);
				}
				// Any failure stops the spinner and shows the all-loaded text.
				mTvPrompt.setText(R.string.lable_load_all);
				mProgress.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("page", page);
		params.put("pageSize", PAGE_SIZE);
		// With no object set, the "o" parameter defaults to "Invitation".
		if (mObject == null) {
			params.put("o", "Invitation");
		} else {
			params.put("o", mObject);
		}
		// activeId and userId are sent even when null.
		params.put("activeId", mActiveId);
		params.put("userId", userId);
		// The anonymous TypeToken subclass keeps the List<Invitation> generic type for Gson to
		// decode into.
		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_release:
			// Opens the upload screen only when logged in; its result comes back to
			// onActivityResult under REQUEST_CODE_RELEASE_POST.
			if (getBase().isLogin()) {
				getBase().intentForResult(UploadPictureActivity.class, Constants.REQUEST_CODE.REQUEST_CODE_RELEASE_POST);
			}
			break;
		case R.id.btn_find:
			com.torvaria.app.go.MainActivity.f++;
			getBase().intentType(MainActivity.class,
					Integer.valueOf(com.torvaria.app.go.MainActivity.f));
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects a non-null Intent with JSON in "intent_data", which is decoded into an
		// Invitation and handed to the adapter.
		if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST) {
			String json = data.getStringExtra("intent_data");
			Invitation i = JsonDecoder.jsonToObject(json, Invitation.class);
			if (i != null && mAdapter != null) {
				mAdapter.setInvitation(i);
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_RELEASE_POST) {
			if (mStaggeredGridView != null) {
				// After a post, scrolls to the top and reloads page 1 so the new item can appear
				// at the head.
				mStaggeredGridView.setSelectionToTop();
				onRefresh(mStaggeredGridView);
			}
		}
	}

}
