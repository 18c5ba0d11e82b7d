/*
 * Shows a paged, pull-to-refresh list of Invitation entries from the "NewInvitationList" command
 * with follow=1. onRefresh resets mPage to 1 and onGetMore raises it, and both go through
 * getDiscover, which captures the page number for its callbacks. On success the page is handed to
 * the adapter, and page one is also cached as JSON in the activity's preferences under
 * "ATTION_DISCOVER". On failure that cached first page is shown instead. initDatas and
 * initListener use the list view and adapter that initView creates, so initView has to run first.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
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
 * 
 * Title: DiscoverAtttntionFragment
 * Description:关注的发现界面
 */
public class DiscoverAtttntionFragment extends BaseFragment
		implements RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {
	
	private BaseActivity mContext;
	private RTPullListView mLvDiscover;
	private DiscoverAdapter mDiscoverAdapter;
	/**
	 * Current page number: 1 after a refresh, raised by one on each onGetMore before its request
	 * is sent.
	 */
	private int mPage;
	private static final int PAGE_SIZE = 4;
	private DisplayImageOptions mContentOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discover, container, false);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		mContext = getBase();
		mLvDiscover = (RTPullListView) findViewById(R.id.lv_discover);
		mDiscoverAdapter = new DiscoverAdapter(getBase());
		// RGB_565 stores two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by
		// whole-number factors, which together cut bitmap memory.
		mContentOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true)
			.build();
	}

	@Override
	public void initDatas() {
		mLvDiscover.setAdapter(mDiscoverAdapter);
		// Starts the first-page load right after the adapter is attached, so the list fills
		// without a pull gesture.
		onRefresh();

	}

	@Override
	public void refreshTitle() {

	}

	@Override
	public void initListener() {
		mLvDiscover.setOnRefreshListener(this);
		mLvDiscover.setOnGetMoreListener(this);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		getDiscover(getActivity(), mPage);
	}


	private void getDiscover(Context context, final int page) {
		// Every callback path below calls loadDismiss, so the loading indicator shown here is
		// always closed.
		getBase().showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context) {
			@Override
			public void success(List<Invitation> invtions) {
				getBase().loadDismiss();
				// The list view is told how many items this page returned, here and in each
				// failure branch.
				mLvDiscover.sendHandle(invtions.size());
				// The flag is false for page 1 and true for every later page; for example, page 3
				// passes true.
				mDiscoverAdapter.setDatas(invtions, page == 1 ? false : true);
				// A failed JSON conversion or preference write is only printed, since the page is
				// already on screen by this point.
				try {
					if (page == 1) {// 第一页数据缓存到本地
						BaseActivity activity = getBase();
						SharedPreferences.Editor edit = activity.mPreferences.edit();
						edit.putString("ATTION_DISCOVER", JsonDecoder.objectToJson(invtions));
						edit.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void failure(HttpException error, String msg) {
				getBase().loadDismiss();
				BaseActivity activity = getBase();
				// The null default means no first page has been cached yet, which leads to the
				// empty branch.
				String DiscoverDatas = activity.mPreferences.getString("ATTION_DISCOVER", null);
				if (DiscoverDatas != null && !DiscoverDatas.isEmpty()) { // 从本地获取数据
					List<Invitation> invtions = JsonDecoder.jsonToObject(DiscoverDatas, new TypeToken<List<Invitation>>() {
					}.getType());
					mDiscoverAdapter.setDatas(invtions, false);
					mLvDiscover.sendHandle(invtions.size());
				} else {							
					// With nothing cached, the adapter gets null and the list is told zero items
					// arrived.
					mDiscoverAdapter.setDatas(null, false); 
					mLvDiscover.sendHandle(0);				
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "NewInvitationList");//发现
        params.put("follow", 1); 
        // Both user ids are sent only when a logged-in user is cached, so anonymous requests carry
        // neither key.
        if(Constants.CACHES.USER!=null){
        	params.put("viewUserId", Constants.CACHES.USER.getId());
        }
        if(Constants.CACHES.USER!=null){
        	params.put("userId", Constants.CACHES.USER.getId());
        }
        params.put("page", page);
        // Ten items are requested per page.
        params.put("pageSize", 10);
		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned invitation is parsed only when the request code matches and an Intent came
		// back.
		if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST && data != null) {
			String intentData = data.getStringExtra("intent_data");
			Invitation invitation = JsonDecoder.jsonToObject(intentData, Invitation.class);
		}
	}


	@Override
	public void onGetMore() {
		mPage++;
		getDiscover(getActivity(), mPage);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return to this screen so that any changed adapter data shows.
		mDiscoverAdapter.notifyDataSetChanged();
	}
}
