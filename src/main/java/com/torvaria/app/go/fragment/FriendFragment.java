/*
 * Shows a paged, pull-to-refresh list of users: the current user's list, or, when type is 1, the
 * list for a given user id. Refresh and load-more requests go through the base host with mHandler
 * as the callback. The handler parses the JSON reply into users and replaces or appends adapter
 * data. mPage is shared state: onRefresh resets it to 1, onGetMore bumps it, and the handler reads
 * it when a reply arrives.
 */
package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.AttentionAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;

public class FriendFragment extends BaseFragment implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {
	private RTPullListView mLvFriend;
	private AttentionAdapter mFriendAdapter;
	private int mPage;
	private int userid;
	private int type;

	public FriendFragment(int userid, int type) {
		/* 传入用户ID与标识 如果标识==1就是个人主页 查看他人粉丝或关注列表 */
		this.userid = userid;
		this.type = type;
	}

	/**
	 * Leaves userid and type at 0, so this instance always takes the branch that loads the current
	 * user's list.
	 */
	public FriendFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend, container, false);
	}

	@Override
	public void initView() {
		mLvFriend = (RTPullListView) findViewById(R.id.lv_friend);
		mFriendAdapter = new AttentionAdapter(getActivity());
	}

	@Override
	public void initDatas() {
		// Page size 12 matches the literal 12 passed in every request below, so changing one means
		// changing all of them.
		mLvFriend.setPageSize(12);
		mLvFriend.setAdapter(mFriendAdapter);
		// Puts the list in its refreshing state, then onRefresh issues page 1.
		mLvFriend.clickToRefresh();
		onRefresh();
	}

	@Override
	public void initListener() {
		mLvFriend.setOnRefreshListener(this);
		mLvFriend.setOnGetMoreListener(this);
		mLvFriend.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		if (type == 1) {
			/* 获取其他用户的粉丝 */
			getBase().getFriendListByid(userid, null, mPage, 12,
					1, mHandler);
		} else {
			getBase().getFriendList(null, mPage, 12,
					1, mHandler);
		}
	}

	@Override
	public void onGetMore() {
		// The page advances before the request, so after page 1 a scroll asks for page 2 and the
		// reply is appended.
		mPage++;
		if (type == 1) {
			/* 获取其他用户的粉丝 */
			getBase().getFriendListByid(userid, null, mPage, 12,
					1, mHandler);
		} else {
			getBase().getFriendList(null, mPage, 12,
					1, mHandler);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The clicked user is serialized to JSON and passed with the code 2 to the dynamic
		// activity.
		User frient = (User) adapterView.getItemAtPosition(position);
		getBase().intent(FriendDynamicActivity.class,
				JsonDecoder.objectToJson(frient),
				Integer.valueOf(2));
		refresh();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.WHAT.WHAT_FRIEND_SUCCESS: {
				// A success message with a null payload leaves both the list and the adapter
				// unchanged.
				if (msg.obj != null) {
					String jsonData = (String) msg.obj;
					List<User> friends = JsonDecoder
							.jsonToObject(jsonData,
									new TypeToken<List<User>>() {
									}.getType());
					// Reports how many rows this reply returned, which is not the total.
					mLvFriend.sendHandle(friends.size());
					// Page 1 replaces the adapter data, and any later page appends to it.
					mFriendAdapter.setData(friends, mPage == 1 ? false : true);
				}
			}
				break;
			case Constants.WHAT.WHAT_FRIEND_FAILURE:
				// On failure the list is told zero rows came back and the adapter gets null,
				// replacing on page 1 and appending on later pages.
				mLvFriend.sendHandle(0);
				mFriendAdapter.setData(null, mPage == 1 ? false : true);
				break;

			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which is not
			// overridden here.
			return false;
		}
	});
}
