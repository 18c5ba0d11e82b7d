/*
 * Lists the stored invite messages read through InviteMessgeDao and resets the unread count on the
 * contact entry for new friends. Views and adapter are set up in initViews, then attached and
 * titled in initDatas.
 */
package com.torvaria.app.go.easemob.go.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.easemob.go.Constant;
import com.torvaria.app.go.easemob.go.adapter.NewFriendsMsgAdapter;
import com.torvaria.app.go.easemob.go.db.InviteMessgeDao;
import com.torvaria.app.go.easemob.go.domain.InviteMessage;

import java.util.List;

public class NewFriendsMsgActivity extends com.torvaria.app.go.BaseActivity {

	private ListView listView;
	private NewFriendsMsgAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		// initDatas uses listView and mAdapter set here, so it must run after initViews.
		mAdapter = new NewFriendsMsgAdapter(this, 1, msgs);
	}

	@Override
	protected void initDatas() {
		super.setTitle(R.string.Application_and_notify);
		listView.setAdapter(mAdapter);
		// The contact keyed by NEW_FRIENDS_USERNAME must be present in the contact list or this
		// call throws.
		GoApplication.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME).setUnreadMsgCount(0);
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	public void back(View view) {
		finish();
	}
	
}
