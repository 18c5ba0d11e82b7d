/*
 * Loads a paged list of club users for the club id carried as the intent type. onRefresh sets
 * mPage to 1 and onGetMore increments it; both call getNumberFriend, which sends ClubUserList with
 * the club id and the page. Results go to a UserAdapter, and the list is told the row count.
 * Clicks, item clicks and touches are accepted but do nothing.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.UserAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class NumberActivity extends BaseActivity implements View.OnClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener,
		View.OnTouchListener {
	private RTPullListView mNumber;
	private UserAdapter mNumberAdapter;
	private int mPage;
	private int clubid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number);
	}

	@Override
	protected void initViews() {
		mNumber = (RTPullListView) findViewById(R.id.lv_number);
		mNumberAdapter = new UserAdapter(this);
	}

	@Override
	protected void initDatas() {
		setTitle("俱乐部成员");
		// The club id is read through getIntentType, not the intent data. finish() does not stop
		// this method, so with id 0 the adapter is still attached and a request for club 0 is
		// still sent.
		clubid = getIntentType();
		if (clubid == 0) {
			finish();
		}
		mNumber.setAdapter(mNumberAdapter);
		onRefresh();
	}

	@Override
	protected void initListeners() {
		mNumber.setOnRefreshListener(this);
		mNumber.setOnGetMoreListener(this);
		mNumber.setOnItemClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onGetMore() {
		mPage++;
		// Both paging paths pass a null context, which reaches showLoad and the API constructor.
		getNumberFriend(null, mPage);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getNumberFriend(null, mPage);
	}

	@Override
	public void onClick(View v) {
	}

	private void getNumberFriend(Context context, final int page) {

		showLoad(context);
		TypeToken<List<User>> token = new TypeToken<List<User>>() {
		};
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> response) {
				loadDismiss();
				mNumber.sendHandle(response.size());
				// A refresh passes false and later pages pass true.
				mNumberAdapter.setData(response, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mNumber.sendHandle(0);
				mNumberAdapter.setData(null, page == 1 ? false : true);
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ClubUserList");
		params.put("clubId", clubid);
		// No pageSize is sent, so the page length is whatever the server uses by default.
		params.put("page", page);
		api.request("api", params, token.getType());
	}
}
