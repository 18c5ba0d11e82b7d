/*
 * Lists the members of the club passed in as intent JSON, one page at a time, in a pull-to-refresh
 * list. onRefresh restarts from page 1 and onGetMore asks for the next page. Both go through
 * getMembers, which sends a "ClubUserList" request. The response is handed to the adapter, and the
 * row count goes back to the list view.
 */
package com.torvaria.app.go;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.ClubMumberAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 俱乐部成员管理：data为俱乐部JSON，列出成员并可移除
 */
public class ClubMemberAdminActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener {
	private RTPullListView mNumber;
	private ClubMumberAdapter mAdapter;
	private Club mClub;
	/**
	 * The page last requested. onRefresh resets it to 1 and onGetMore increments it before the
	 * request is sent.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number);
	}

	@Override
	protected void initViews() {
		mNumber = (RTPullListView) findViewById(R.id.lv_number);
		mAdapter = new ClubMumberAdapter(this);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_club_member_admin);
		// mClub must be parsed here before onRefresh runs, because getMembers reads its id.
		mClub = JsonDecoder.jsonToObject(getIntentData(), Club.class);
		mAdapter.setClubId(mClub.getId());
		mNumber.setAdapter(mAdapter);
		onRefresh();
	}

	@Override
	protected void initListeners() {
		mNumber.setOnRefreshListener(this);
		mNumber.setOnGetMoreListener(this);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getMembers(mPage);
	}

	@Override
	public void onGetMore() {
		mPage++;
		getMembers(mPage);
	}

	/**
	 * page is captured as final, so the callback uses the page this call asked for even if mPage
	 * changes before the response arrives.
	 */
	private void getMembers(final int page) {
		showLoad(mContext);
		API<List<User>> api = new API<List<User>>(mContext) {
			@Override
			public void success(List<User> response) {
				loadDismiss();
				// Passes the number of rows received to the list view. The failure branch passes
				// 0.
				mNumber.sendHandle(response.size());
				// The second argument is false only for page 1, so a refresh is told apart from
				// the later pages that follow it.
				mAdapter.setDatas(response, page != 1);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mNumber.sendHandle(0);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ClubUserList");
		params.put("clubId", mClub.getId());
		params.put("page", page);
		api.request("api", params, new TypeToken<List<User>>() {
		}.getType());
	}
}
