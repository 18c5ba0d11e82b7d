/*
 * Lists friends to invite to the activity passed as intent JSON, in a pull-to-refresh list.
 * Refresh and get-more both call getFriendList with the current page and mHandler. The handler
 * parses the reply and passes it to the adapter, replacing the rows on page 1 and adding them on
 * later pages.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.InviteUserAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.User;

import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;

/**
 * 邀请好友参加活动：data为活动JSON，列出关注的好友
 */
public class InviteUserListActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener {
	private RTPullListView mLvInvite;
	private InviteUserAdapter mAdapter;
	/**
	 * Reset to 1 by onRefresh and incremented by onGetMore before each request.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_user_list);
	}

	@Override
	protected void initViews() {
		mLvInvite = (RTPullListView) findViewById(R.id.lv_invite);
		// The activity is parsed in initViews because the adapter needs it at construction.
		Active active = JsonDecoder.jsonToObject(getIntentData(), Active.class);
		mAdapter = new InviteUserAdapter(this, active);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_invite_user);
		mLvInvite.setAdapter(mAdapter);
		onRefresh();
	}

	@Override
	protected void initListeners() {
		mLvInvite.setOnRefreshListener(this);
		mLvInvite.setOnGetMoreListener(this);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		// getFriendList's other arguments are the same for refresh and for get-more; only the page
		// differs.
		getFriendList(null, mPage, 12, 1, mHandler);
	}

	@Override
	public void onGetMore() {
		mPage++;
		getFriendList(null, mPage, 12, 1, mHandler);
	}

	/**
	 * Receives the result of getFriendList. msg.obj holds the JSON text of the user list.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Any other message code is treated as a failure and reports 0 rows.
			if (msg.what == Constants.WHAT.WHAT_FRIEND_SUCCESS) {
				List<User> friends = JsonDecoder.jsonToObject((String) msg.obj,
						new TypeToken<List<User>>() {
						}.getType());
				mLvInvite.sendHandle(friends.size());
				// mPage is read when the message is handled, not when the request was made. The
				// append decision follows whatever page was requested last.
				mAdapter.setDatas(friends, mPage != 1);
			} else {
				mLvInvite.sendHandle(0);
			}
			return true;
		}
	});
}
