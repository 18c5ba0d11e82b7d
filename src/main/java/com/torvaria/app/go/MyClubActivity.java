/*
 * Lists clubs in two modes chosen by the intent type. Type 1 shows all clubs with a filter button.
 * Any other type shows the clubs of the user whose id arrives as intent data, with a create button
 * when that id matches the cached current user. onRefresh and onGetMore both send mPage to
 * getClubDatas or getMyClubDatas, and each request includes the device's current longitude and
 * latitude. The filter screen returns a map that is merged into mMap, whose sport and clubName
 * entries go with every all-clubs request. onResume reloads page 1 each time the screen resumes.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.MyClubAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class MyClubActivity extends BaseActivity implements View.OnClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {

	private RTPullListView mLvclub;
	private int type;
	/**
	 * Stays 0 when the intent data is null or empty.
	 */
	private int userId;
	/**
	 * Set from type in initDatas: 0 for type 1, 1 otherwise. It is passed to getClubDatas, which
	 * adds owner and userId only when it is 1.
	 */
	private int owner;
	private MyClubAdapter myClubAdapter;
	private static final int PAGE_SIZE = 10;
	private int mPage;
	/**
	 * Filter criteria, empty until a filter result arrives. map.get then returns null, so the
	 * first requests send null for sportType and clubName.
	 */
	private Map<String, Object> mMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_club);

	}

	@Override
	protected void initViews() {
		mLvclub = (RTPullListView) findViewById(R.id.lv_club);

	}

	@Override
	protected void initListeners() {
		mLvclub.setOnRefreshListener(this);
		mLvclub.setOnGetMoreListener(this);
		getBtnRight().setOnClickListener(this);

	}

	@Override
	public void initDatas() {
		// 取出intent传过来的信息
		type = getIntentType();
		String id = getIntentData();
		if (id != null && !"".equals(id)) {
			// Integer.parseInt turns "12" into 12 and throws NumberFormatException for data that
			// is not a decimal integer.
			userId = Integer.parseInt(id);
		}
		// 判断加载哪类俱乐部
		if (type == 1) {
			owner = 0;
			myClubAdapter = new MyClubAdapter(this, "AllClub");
		} else {
			owner = 1;
			myClubAdapter = new MyClubAdapter(this, "MyClub");
		}

		refreshTitle();

		mLvclub.setAdapter(myClubAdapter);

		// 加载第一页
		onRefresh();

	}

	// 显示btn内容初始化
	public void refreshTitle() {

		// 设置title和button
		if (type == 1) {
			setTitle("俱乐部");
			getBtnRight().setText("筛选");
		} else {
			// Compares against the cached current user, so the create button shows only on that
			// user's own club list.
			if (userId == Constants.CACHES.USER.getId()) {
				setTitle("我的俱乐部");
				getBtnRight().setText("创建");
			} else {
				setTitle("Ta的俱乐部");
				getBtnRight().setText("");
			}
		}
	}

	@Override
	public void onRefresh() {

		mPage = 1;
		if (type == 1) {
			getClubDatas(mContext, mPage, mMap, owner);
		} else {
			getMyClubDatas(mContext, mPage, userId);
		}

	}

	@Override
	public void onGetMore() {
		mPage++;
		if (type == 1) {
			getClubDatas(mContext, mPage, mMap, owner);
		} else {
			getMyClubDatas(mContext, mPage, userId);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_right:
			if (type == 1) {
				getBtnRight().setSelected(true);
				intentForResult(ScreenClubActivity.class, REQUSET_CODE.REQUSET_SCREEN_CLUB);
			} else {
				intent(CreateClubActivity.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page every time the activity resumes, including on return from the
		// filter or create screens.
		onRefresh();
	}

	// 俱乐部列表
	public void getClubDatas(Context context, final int page,
			Map<String, Object> map, int owner) {

		showLoad(context);
		TypeToken<List<Club>> type = new TypeToken<List<Club>>() {
		};
		API<List<Club>> api = new API<List<Club>>(context) {
			@Override
			public void success(List<Club> response) {
				mLvclub.sendHandle(response.size());
				loadDismiss();
				// The flag is false only for page 1, the same rule the user-list screens use.
				myClubAdapter.setDatas(response, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mLvclub.sendHandle(0);
				myClubAdapter.setDatas(null, page == 1 ? false : true);

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "NewClubList");
		// Filter values come straight from mMap, so a key the filter screen never set is sent as
		// null.
		params.put("sportType", map.get("sport"));
		params.put("recommend", 0);
		if (owner == 1) {
			params.put("owner", owner);
			if (Constants.CACHES.USER != null) {
				params.put("userId", Constants.CACHES.USER.getId());
			}
		}
		params.put("clubName", map.get("clubName"));
		params.put("page", page);
		params.put("pageSize", 12);

		// Location is read when each request is built, so a later page may carry a newer position
		// than the first.
		double lon = GoApplication.getInstance().getLocationUtils()
				.getLongitude();
		double lat = GoApplication.getInstance().getLocationUtils()
				.getLatitude();
		params.put("longitude", lon);
		params.put("latitude", lat);
		api.request("api", params, type.getType());
	}

	// 用户的俱乐部列表
	public void getMyClubDatas(Context context, final int page, int userid) {

		showLoad(context);
		TypeToken<List<Club>> type = new TypeToken<List<Club>>() {
		};
		API<List<Club>> api = new API<List<Club>>(context) {
			@Override
			public void success(List<Club> response) {
				mLvclub.sendHandle(response.size());
				loadDismiss();
				myClubAdapter.setDatas(response, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mLvclub.sendHandle(0);
				myClubAdapter.setDatas(null, page == 1 ? false : true);

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "MyClubList");
		params.put("userId", userid);
		params.put("page", page);
		params.put("pageSize", 12);

		double lon = GoApplication.getInstance().getLocationUtils()
				.getLongitude();
		double lat = GoApplication.getInstance().getLocationUtils()
				.getLatitude();
		params.put("longitude", lon);
		params.put("latitude", lat);

		api.request("api", params, type.getType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 筛选之后的返回值
		if (resultCode == RESULT_OK
				&& requestCode == REQUSET_CODE.REQUSET_SCREEN_CLUB) {
			// putAll overwrites matching keys but keeps earlier keys the new result lacks, so
			// criteria accumulate across filter runs.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> maps = (HashMap<String, Object>) data
					.getSerializableExtra("clubparams");
			mMap.putAll(maps);
			onRefresh();
		}
	}

}
