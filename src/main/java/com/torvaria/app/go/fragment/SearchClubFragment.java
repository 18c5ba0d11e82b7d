/*
 * Searches clubs by the key given to setKey. Fetching is delegated to the host ClubActivity, which
 * posts the outcome to mHandler. The handler decodes the JSON body and replaces the adapter data
 * on page 1 or adds to it on later pages. Tapping a club resolves it by group id through
 * GoApplication, then opens its details from the club cache.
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
import com.torvaria.app.go.ClubActivity;
import com.torvaria.app.go.ClubDetailActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.ClubAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;

import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;

/**
 * 搜索俱乐部的fragment
 * */
public class SearchClubFragment extends BaseFragment implements
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
		AdapterView.OnItemClickListener {
	private RTPullListView mLvClub;// 显示搜索到的俱乐部
	private ClubAdapter mClubAdapter;// 俱乐部列表的数据适配器
	private int mPage;// 获取第几页的数据
	private String mKey;// 搜索的key

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_club, container, false);
	}

	@Override
	public void initView() {
		mLvClub = (RTPullListView) findViewById(R.id.lv_search_club);
		mClubAdapter = new ClubAdapter(getActivity());
	}

	@Override
	public void initDatas() {
		// The adapter is put in type 3 mode for search results.
		mLvClub.setPageSize(12);
		mClubAdapter.setType(3);
		mLvClub.setAdapter(mClubAdapter);
		mLvClub.clickToRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override
	public void initListener() {
		mLvClub.setOnRefreshListener(this);
		mLvClub.setOnGetMoreListener(this);
		mLvClub.setOnItemClickListener(this);
	}

	/**
	 * 设置查询的key
	 * 
	 * @param key
	 *            查询的key值
	 * */
	public void setKey(String key) {
		// Changing the key starts a new search from page 1 at once.
		this.mKey = key;
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// The host must be a ClubActivity, or this cast fails.
		this.mPage = 1;
		((ClubActivity) getActivity()).getClubDatas(null, mPage, null, mKey,
				mHandler);
	}

	@Override
	public void onGetMore() {
		mPage++;
		((ClubActivity) getActivity()).getClubDatas(null, mPage, null, mKey,
				mHandler);
	}

	/**
	 * Built in a field initializer, so the Handler uses the Looper of the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.WHAT.WHAT_CLUB_SUCCESS: {
				// A success with no body is ignored, and the list is not told anything.
				if (msg.obj != null) {
					String body = (String) msg.obj;
					List<Club> club = JsonDecoder.jsonToObject(body,
							new TypeToken<List<Club>>() {
							}.getType());
					mLvClub.sendHandle(club.size());
					// Reads mPage when the message is handled. A page after 1 appends, and page 1
					// replaces.
					mClubAdapter.setData(club, mPage != 1);
				}
			}
				break;
			case Constants.WHAT.WHAT_CLUB_FAILURE: {
				mLvClub.sendHandle(0);
				// A failure on a later page passes null with the append flag set, so the earlier
				// results can stay listed.
				mClubAdapter.setData(null, mPage != 1);
			}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * 单击条目
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept final so the callback below can use its group id after this method returns.
		final Club cl = (Club) parent.getItemAtPosition(position);
		GoApplication.getInstance().getClubByEasemobGroupId(cl.getGroupId(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						// Only a 0 reply is handled. The club is then read from CLUB_MAP by group
						// id, and nothing opens if it is absent.
						case 0: {
							Club club = Constants.CACHES.CLUB_MAP.get(cl
									.getGroupId());
							if (club != null) {
								getBase().intent(
										ClubDetailActivity.class,
										JsonDecoder.objectToJson(club),
										Integer.valueOf(3));
							}
						}
							break;
						default:
							break;
						}
						return false;
					}
				});
	}
}
