/*
 * Shows a paged list of blacklisted users; each page is loaded through getFriendList and the
 * result comes back as a handler message. onRefresh and onGetMore set the shared page counter and
 * request 12 users with the argument 3. mHandler decodes the JSON reply into the adapter and uses
 * mPage to choose the adapter flag. A failure message clears the rows and shows the empty-list
 * prompt.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.BlacklistAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;

import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;

/**
 * 黑名单
 */
public class BlacklistActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener {
	private RTPullListView mLvBlacklist;
	private BlacklistAdapter mBlacklistAdapter;
	private LinearLayout mLinearNoneuser;
	/**
	 * Read in the handler when the reply arrives, so it must still hold the page that was
	 * requested.
	 */
	private int mPage;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj carries the reply as a JSON string; a null string leaves the list and the
			// prompt unchanged.
			case Constants.WHAT.WHAT_FRIEND_SUCCESS:
				if (msg != null) {
					String json = (String) msg.obj;
					if (json != null) {
						List<User> users = JsonDecoder.jsonToObject(json, new TypeToken<List<User>>() {
						}.getType());
						// The row count goes to the list, which was given page size 12 in
						// initDatas, before the adapter receives the users.
						mLvBlacklist.sendHandle(users.size());
						mBlacklistAdapter.setData(users, mPage == 1 ? false : true);
						// The prompt is hidden for any non-null reply, including one that decodes
						// to an empty list.
						mLinearNoneuser.setVisibility(View.GONE);
					}
				}
				break;
			case Constants.WHAT.WHAT_FRIEND_FAILURE:
				mLvBlacklist.sendHandle(0);
				mBlacklistAdapter.setData(null, mPage == 1 ? false : true);
				mLinearNoneuser.setVisibility(View.VISIBLE);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
	}

	@Override
	protected void initViews() {
		mLvBlacklist = (RTPullListView) findViewById(R.id.lv_blacklist);
		mBlacklistAdapter = new BlacklistAdapter(mContext);
		mLinearNoneuser = (LinearLayout) findViewById(R.id.ll_prompt_black);
	}

	@Override
	protected void initDatas() {
		super.setTitle(R.string.title_blacklist);
		mLvBlacklist.setPageSize(12);
		mLvBlacklist.setAdapter(mBlacklistAdapter);

		mLvBlacklist.clickToRefresh(); // 点击下拉新建列表
		onRefresh();// 下拉
	}

	@Override
	protected void initListeners() {
		mLvBlacklist.setOnRefreshListener(this);
		mLvBlacklist.setOnGetMoreListener(this);
	}

	@Override
	public void onGetMore() {
		// Incremented before the request and not rolled back on a failure message.
		mPage++;
		getFriendList(null, mPage, 12, 3, mHandler);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getFriendList(null, mPage, 12, 3, mHandler);
	}

}
