/*
 * Shows the cached user's clubs as a paged pull-to-refresh list inside ClubActivity, whose
 * getClubDatas does each fetch and replies through mHandler. A refresh sets mPage to 1 and each
 * pull-up raises it; the handler parses the JSON reply into the adapter and toggles an empty-list
 * prompt. Tapping a row looks the club up by group id and opens its detail screen. initDatas and
 * initListener use the views and adapter that initView creates, so initView must run first.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.ClubActivity;
import com.torvaria.app.go.ClubDetailActivity;
import com.torvaria.app.go.CreateClubActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.ClubAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;

import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;

public class MyClubFragment extends BaseFragment implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {

	private RTPullListView mLvClub;
	private ClubAdapter mClubAdapter;
	private RelativeLayout mRelatMyclub;
	private ImageButton mBtnCreateclub;
    /**
     * 1-based page of the latest request; the reply handler reads it, so it is set before each
     * fetch.
     */
    private int mPage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_club, container, false);
	}

	@Override
	public void initView() {

		mLvClub = (RTPullListView) findViewById(R.id.lv_my_club);
		mClubAdapter = new ClubAdapter(getActivity());
		mRelatMyclub = (RelativeLayout) findViewById(R.id.rl_prompt_myclub);
		mBtnCreateclub =(ImageButton) findViewById(R.id.btn_createclub);

		mBtnCreateclub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent(CreateClubActivity.class);
			}
		});
		
	}
	private void intent(Class<CreateClubActivity> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
	}
	
	@Override
	public void initDatas() {

		mLvClub.setPageSize(12);
		mClubAdapter.setType(2);
		mLvClub.setAdapter(mClubAdapter);
		mLvClub.clickToRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so the list is current after returning from another
		// screen.
		onRefresh();	
		
		
	}

	@Override
	public void initListener() {

		mLvClub.setOnRefreshListener(this);
		mLvClub.setOnGetMoreListener(this);
		mLvClub.setOnItemClickListener(this);
	}

	/**
	 * 下拉刷新回调
	 */
	@Override
	public void onRefresh() {

		mPage = 1;
		((ClubActivity) getActivity()).getClubDatas(null, mPage,
				Constants.CACHES.USER.getId(), null, mHandler);
	}

	/**
	 * 上拉加载回调
	 */

	@SuppressLint("ShowToast")
	@Override
	public void onGetMore() {

		// Raised before the request and not lowered if the request fails.
		mPage++;
		((ClubActivity) getActivity()).getClubDatas(null, mPage,Constants.CACHES.USER.getId(),
				null, mHandler);
	}

	/**
	 * what 2 brings the club list as a JSON string in msg.obj. what 3 clears the list's loading
	 * state with a count of 0 and, for the first page, shows the empty prompt.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.WHAT.WHAT_CLUB_SUCCESS:

				if (msg.obj != null) {
					String json = (String) msg.obj;
					List<Club> clubs = JsonDecoder.jsonToObject(json,new TypeToken<List<Club>>(){}.getType());
					mLvClub.sendHandle(clubs.size());
					// The second argument is false only when mPage is 1; after one refresh and one
					// pull-up mPage is 2, so it is true.
					mClubAdapter.setData(clubs, mPage == 1 ? false : true);
					// Picks the prompt from the adapter's count after setData, not from this
					// reply's size.
					if (mClubAdapter.getCount() > 0) {
						mRelatMyclub.setVisibility(View.GONE);
					} else {
						mRelatMyclub.setVisibility(View.VISIBLE);
					}
				}
				break;
			case Constants.WHAT.WHAT_CLUB_FAILURE:
				
				mLvClub.sendHandle( 0);
				if (mPage == 1) {
					mRelatMyclub.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Club club = (Club) parent.getItemAtPosition(position);
		// The callback reads the club from the shared CLUB_MAP cache under the same group id; any
		// other what value, or a missing cache entry, leaves the user on the list.
		GoApplication.getInstance().getClubByEasemobGroupId(club.getGroupId(),new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					Club tempClub = Constants.CACHES.CLUB_MAP.get(club.getGroupId());
					if(tempClub!=null){
						getBase().intent(ClubDetailActivity.class,
								JsonDecoder.objectToJson(tempClub),
								2);
					}
					break;
				}
				return false;
			}
		});
		
	}
}
