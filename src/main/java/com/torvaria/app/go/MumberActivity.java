/*
 * Shows a paged list of users from one of three sources chosen by the intent type: an activity's
 * applicants or members, the users who viewed an activity, or a club's members. initDatas sets a
 * title for the chosen source and starts the first load through onRefresh. onRefresh resets mPage
 * to 1 and onGetMore increments it; both call getDatas, which decodes the intent's JSON as Active
 * or Club and calls one of four request methods. Each request's callbacks dismiss the loading
 * indicator, report the row count to the list through sendHandle, and pass the rows to the
 * adapter. Tapping a row opens FriendDynamicActivity with that user as JSON, but only for a
 * logged-in user.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.quanotec.app.base.utils.JsonDecoder;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.ClubMemberAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class MumberActivity extends BaseActivity implements View.OnClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {

	private RTPullListView mLvFriend;
	private ClubMemberAdapter mFriendAdapter;
	/**
	 * Page number shared by all four request methods through getDatas; captured as the final page
	 * argument when each request is built.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mumber);
	}

	@Override
	protected void initViews() {
		mLvFriend = (RTPullListView) findViewById(R.id.lv_nearby);
		mFriendAdapter = new ClubMemberAdapter(mContext);
	}

	@Override
	protected void initDatas() {

		// The title branches test the same type and class-name conditions that getDatas uses to
		// pick a request, so a new source needs a matching branch in both places.
		int type = getIntentType();
		if (type == Constants.TYPE.TYPE_GROUP_ACTIVE) {
			String className = getIntentClassName();
			if (className.equals(SportDetailActivity.class.getSimpleName())) {
				setTitle(R.string.lable_apply_user);
			} else {
				setTitle(R.string.title_active_mumber);
			}
		} else if (type == Constants.TYPE.TYPE_GROUP_LOOK) {
			setTitle("谁浏览过");
		} else {
			setTitle(R.string.title_club_mumber);
		}
		// getClubMumbers reads this value back as its pageSize; the other three requests send
		// their own fixed sizes instead.
		mLvFriend.setPageSize(1001);
		mLvFriend.setAdapter(mFriendAdapter);
		// The adapter is attached just above, so the first page's callback has an adapter to fill.
		onRefresh();
	}

	@Override
	protected void initListeners() {
		mLvFriend.setOnRefreshListener(this);
		mLvFriend.setOnGetMoreListener(this);
		mLvFriend.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getDatas();
	}

	@Override
	public void onGetMore() {
		mPage++;
		getDatas();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When the user is not logged in, a tap does nothing.
		if (isLogin()) {
			// The cast relies on the adapter returning User objects for its rows.
			User user = (User) parent.getItemAtPosition(position);
			intent(FriendDynamicActivity.class,
					JsonDecoder.objectToJson(user),
					1);
		}
	}

	private void getDatas() {
		int type = getIntentType();
		if (type == Constants.TYPE.TYPE_GROUP_ACTIVE) {
			String json = getIntentData();
			// Both activity branches decode the intent data as Active and the last branch decodes
			// it as Club, so the caller must send JSON matching its type.
			Active active = JsonDecoder.jsonToObject(json, Active.class);
			String className = getIntentClassName();
			if (className.equals(SportDetailActivity.class.getSimpleName())) {
				getUserActiveDatas(mContext, active.getId(), mPage);
			} else {
				getActiveMumbers(mContext, active.getId(), mPage);
			}
		}else if(type == Constants.TYPE.TYPE_GROUP_LOOK){
			String json = getIntentData();
			Active active = JsonDecoder.jsonToObject(json, Active.class);
			getlookUser(mContext, mPage,active.getId());
		}else{
			Club club = JsonDecoder.jsonToObject(getIntentData(), Club.class);
			getClubMumbers(mContext, club.getId(), mPage);
		}
	}
	/**
	 * Requests the applicant list with command ActiveApplyUserList and a fixed pageSize of 1000.
	 * The adapter flag is false only for page 1: a refresh passes false, and the next onGetMore
	 * (page 2) passes true. On failure the adapter receives null with the same flag, and the list
	 * is told that 0 rows arrived.
	 */
	private void getUserActiveDatas(Context context, int activeId,
			final int page) {
		showLoad(context);
		TypeToken<List<User>> token = new TypeToken<List<User>>() {
		};
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> response) {
				loadDismiss();
				mFriendAdapter.setData(response, page != 1);
				mLvFriend.sendHandle(response.size());
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mFriendAdapter.setData(null, page != 1);
				mLvFriend.sendHandle(0);
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ActiveApplyUserList");
		params.put("activeId", activeId);
		params.put("page", page);
		params.put("pageSize", 1000);
		api.request("api", params, token.getType());
	}

	/**
	 * Sends the given id as activeId with command ListActiveUsers. isMore stays false, so every
	 * page is handed to the adapter with false whatever the page number. The list is told the row
	 * count before the adapter is updated, and before any row is removed.
	 */
	private void getActiveMumbers(Context context, int clubId, final int page) {
		showLoad(context);
		TypeToken<List<User>> token = new TypeToken<List<User>>() {
		};
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> response) {
				loadDismiss();
				mLvFriend.sendHandle(response.size());
				boolean isMore = false;
				String className = getIntentClassName();
				if (className.equals(SportDetailActivity.class.getSimpleName()) && !isMore) {
					response.remove(0);
					mFriendAdapter.setData(response, isMore);
				} else {
					mFriendAdapter.setData(response, isMore);
				}
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mLvFriend.sendHandle(0);
				mFriendAdapter.setData(null, false);
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ListActiveUsers");
		params.put("activeId", clubId);
		params.put("page", page);
		params.put("pageSize", 1000);
		api.request("api", params, token.getType());
	}

	/**
	 * Unlike the other requests, pageSize here comes from the list itself, which initDatas set to
	 * 1001.
	 */
	private void getClubMumbers(Context context, int clubId, final int page) {
		showLoad(context);
		TypeToken<List<User>> token = new TypeToken<List<User>>() {
		};
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> response) {
				loadDismiss();
				mLvFriend.sendHandle(response.size());
				mFriendAdapter.setData(response, page != 1);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mLvFriend.sendHandle(0);
				mFriendAdapter.setData(null, page != 1);
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "UserClub");
		params.put("clubId", clubId);
		params.put("page", page);
		params.put("pageSize", mLvFriend.getPageSize());
		api.request("api", params, token.getType());
	}
	/**
	 * Takes page before the id, unlike the other request methods, and sends a fixed pageSize of
	 * 12.
	 */
	private void getlookUser(Context context,final int page,int activeId){
		showLoad(context);
		TypeToken<List<User>> token = new TypeToken<List<User>>(){};
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> response) {
				loadDismiss();
				mLvFriend.sendHandle(response.size());
				mFriendAdapter.setData(response, page != 1);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				loadDismiss();
				mLvFriend.sendHandle(0);
				mFriendAdapter.setData(null, page != 1);
			}
		};
		
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "ActiveLookUserList");
        params.put("activeId", activeId);
        params.put("page", page);
        params.put("pageSize", 12);
        api.request("api", params, token.getType()); 
	}
}
