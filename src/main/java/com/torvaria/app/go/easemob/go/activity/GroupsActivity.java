/*
 * Lists the chat groups the SDK knows, labelling each from the cached activity or club with the
 * same id, and starts the group chat on a tap. Labels are rebuilt on every resume. The tap handler
 * reads grouplist by row position, so the adapter rows and grouplist must stay in the same order.
 */
package com.torvaria.app.go.easemob.go.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's chat groups, named after their activity or club when cached; a tap opens the group chat.
 */
public class GroupsActivity extends com.torvaria.app.go.BaseActivity {

	/** The open groups screen; group events refresh it through onResume. */
	public static GroupsActivity instance;

	private ListView mLvGroup;
	/**
	 * Replaced on each resume; row i of mAdapter is always the label of grouplist element i.
	 */
	private List<EMGroup> grouplist = new ArrayList<EMGroup>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.chat_groups);
	}

	@Override
	protected void initViews() {
		mLvGroup = (ListView) findViewById(R.id.chat_list);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.group_chat);
		// Created empty here and filled in onResume, so initDatas must have run before the first
		// resume.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mLvGroup.setAdapter(mAdapter);
	}

	@Override
	protected void initListeners() {
		mLvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String groupId = grouplist.get(position).getGroupId();
				Active active = Constants.CACHES.ACTIVE_MAP.get(groupId);
				// An activity in the cache takes precedence. Otherwise the club cache is asked,
				// which passes null when the id is in neither cache.
				if (active != null) {
					startActivity(GoApplication.hxSDKHelper.intentGroupChat(groupId, active, Constants.TYPE.TYPE_GROUP_ACTIVE));
				} else {
					startActivity(GoApplication.hxSDKHelper.intentGroupChat(groupId,
							Constants.CACHES.CLUB_MAP.get(groupId), Constants.TYPE.TYPE_GROUP_CLUB));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		grouplist = EMGroupManager.getInstance().getAllGroups();
		mAdapter.clear();
		for (EMGroup group : grouplist) {
			String groupId = group.getGroupId();
			Active active = Constants.CACHES.ACTIVE_MAP.get(groupId);
			Club club = Constants.CACHES.CLUB_MAP.get(groupId);
			// Labels are chosen in this order: activity call text, then club name, then the raw
			// group id. For example, a group in neither cache shows its id.
			if (active != null) {
				mAdapter.add(active.getCallText());
			} else if (club != null) {
				mAdapter.add(club.getName());
			} else {
				mAdapter.add(groupId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
