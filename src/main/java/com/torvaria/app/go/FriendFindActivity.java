/*
 * Shows a paged, pull-to-refresh list of posts belonging to the user whose id arrives as the
 * intent data. Refresh and load-more both call getmeDatas with the shared counter mPage.
 * getmeDatas sends the NewInvitationList command with the owner's id, plus the viewer's id when a
 * user is cached. The returned posts replace the adapter contents for page 1 and are appended for
 * later pages.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.DiscoverAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Invitation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 他人的发现列表
 * 
 */
public class FriendFindActivity extends BaseActivity implements
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {

	/**
	 * Each request asks for PAGE_SIZE * 3, that is 4 * 3 = 12 posts per page.
	 */
	private static final int PAGE_SIZE = 4;

	// Layout
	private RTPullListView mLvDiscover;

	// Params
	private int mPage;
	private DisplayImageOptions mContentOptions;

	// Adapter
	private DiscoverAdapter mDiscoverAdapter;

	private BaseActivity mContext;
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_find);
	}

	@Override
	@SuppressLint("InflateParams")
	public void initViews() {
		mContext = this;
		mLvDiscover = (RTPullListView) findViewById(R.id.lv_discover);
		mDiscoverAdapter = new DiscoverAdapter(this);

		mContentOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
	}

	@Override
	public void initDatas() {
		refreshTitle(); // 刷新标题栏
		// The intent data must be a decimal integer string, otherwise Integer.parseInt throws
		// NumberFormatException. It is parsed before onRefresh because the first request carries
		// it as userId.
		userid = Integer.parseInt(getIntentData());
		onRefresh();
		mLvDiscover.setAdapter(mDiscoverAdapter);
		mDiscoverAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新标题栏
	 */
	public void refreshTitle() {
		setTitle("Ta的发现");
		getTvTitle().setCompoundDrawables(null, null, null, null);
		getBtnRight().setVisibility(View.GONE);
		getIbRight().setVisibility(View.GONE);
	}

	@Override
	public void initListeners() {
		mLvDiscover.setOnRefreshListener(this);
		mLvDiscover.setOnGetMoreListener(this);
	}

	@Override
	public void onRefresh() {
		Log.i("test", "onRefresh");
		// Page 1 restarts the list; onGetMore increments first, so the first load-more asks for
		// page 2.
		mPage = 1;
		getmeDatas(this, userid,mPage );
	}

	@Override
	public void onGetMore() {
		Log.i("test", "onGetMore");
		mPage++;
		getmeDatas(this, userid, mPage);
	}

	/** 获取发现信息显示出来 */
	private void getmeDatas(Context context, Object userId, final int page) {
		// The loading indicator is dismissed in both the success and the failure callback.
		showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context) {

			@Override
			public void success(List<Invitation> data) {
				loadDismiss();
				// The number of posts received goes to the list view so it can handle paging; a
				// failure reports 0 instead.
				mLvDiscover.sendHandle(data.size());
				mDiscoverAdapter.setDatas(data, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException error, String msg) {
				loadDismiss();
				mLvDiscover.sendHandle(0);
				// On failure the adapter still receives null with the same replace-or-append flag,
				// so a failed first page goes through the replace path.
				mDiscoverAdapter.setDatas(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "NewInvitationList");
		params.put("page", page);
		params.put("pageSize", PAGE_SIZE * 3);
		// viewUserId is added only when a user is cached; otherwise the request carries just the
		// owner's userId.
		if (Constants.CACHES.USER != null) {
			params.put("viewUserId", Constants.CACHES.USER.getId());
		}
		params.put("userId", userId);
		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results of the look-post request that come back with an Intent are read; the post
		// arrives as JSON under the intent_data extra.
		if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST && data != null) {
			String json = data.getStringExtra("intent_data");
			Invitation invitation = JsonDecoder.jsonToObject(json,
					Invitation.class);
		}
	}

}
