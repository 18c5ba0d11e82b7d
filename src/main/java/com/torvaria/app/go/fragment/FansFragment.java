/*
 * Shows the fans of one user in a paged, pull-to-refresh list of twelve per page. Loading is
 * delegated to the activity's getFansList, which is given mHandler; results come back as Messages,
 * where a success carries a JSON string and a failure carries nothing. The user id is stored in
 * the fragment arguments, so an instance the framework recreates through the no-argument
 * constructor recovers it in initView. Tapping a row opens FriendDynamicActivity with that user
 * serialized as JSON.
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

/**
 * 
 * Title: FansFragment
 * Description: 粉丝列表
 */
public class FansFragment extends BaseFragment implements
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {
	private RTPullListView mLvFans;
	private int mPage = 1;

	private AttentionAdapter mFansAdapter;
	/**
	 * Id of the user whose fans are listed; initView reloads it from the arguments.
	 */
	private int userid = 0;

	public FansFragment(int userid) {
		this.userid = userid;
		Bundle args = new Bundle();
		args.putInt("userid", userid);
		setArguments(args);
	}

	/**
	 * The framework uses this constructor when it recreates the fragment; userid then comes back
	 * from the arguments.
	 */
	public FansFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fans, container, false);
	}

	@Override
	public void initView() {
		// getArguments() must be non-null here; the int constructor guarantees that by always
		// setting a Bundle.
		userid = getArguments().getInt("userid");
		mLvFans = (RTPullListView) findViewById(R.id.lv_fans);
		mFansAdapter = new AttentionAdapter(getActivity());
	}

	@Override
	public void initDatas() {
		// Matches the page size of 12 that onRefresh and onGetMore pass to getFansList.
		mLvFans.setPageSize(12);
		mLvFans.setAdapter(mFansAdapter);
		mLvFans.clickToRefresh();
		onRefresh();
	}

	@Override
	public void initListener() {
		mLvFans.setOnRefreshListener(this);
		mLvFans.setOnGetMoreListener(this);
		mLvFans.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getBase().getFansList(userid, getBase(), mPage, 12, mHandler);
	}

	@Override
	public void onGetMore() {
		mPage++;
		// The next page is requested with the raised mPage, and the handler uses that value to
		// decide between appending and replacing.
		getBase().getFansList(userid, getBase(), mPage, 12, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = (User) parent.getItemAtPosition(position);// 获取该用户
		// The tapped row's User is passed on as JSON, with the value 3 as the intent type.
		getBase().intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user), Integer.valueOf(3));

	}

	/**
	 * A Handler built with a Callback; returning false below lets the Handler's own handleMessage
	 * also run.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.WHAT.WHAT_FANS_SUCCESS:
				if (msg.obj != null) {
					String json = (String) msg.obj;
					List<User> users = JsonDecoder.jsonToObject(json,
							new TypeToken<List<User>>() {
							}.getType());
					mLvFans.sendHandle(users.size());
					// mPage is read when the message arrives, so page 1 gives false and later
					// pages give true.
					mFansAdapter.setData(users, mPage == 1 ? false : true);
				}
				break;
			case Constants.WHAT.WHAT_FANS_FAILURE:
				// On failure the list is told zero items arrived, and the adapter gets null with
				// the same page-based flag.
				mLvFans.sendHandle(0);
				mFansAdapter.setData(null, mPage == 1 ? false : true);
				break;

			default:
				break;
			}
			return false;
		}
	});

}
