/*
 * Lets the user pick a venue from a nearby map search and returns it to the caller as a JSON
 * `Zone` in the result intent. Each search goes through the Baidu `PoiSearch` instance, and the
 * results come back in `onGetPoiResult`. There each `PoiInfo` is turned into a `Zone` and either
 * replaces or extends the adapter's rows, depending on `mPage`. Any edit of the search box
 * restarts the search at page 0 and turns the right button into a history button, which shows the
 * cached list of chosen zones. Choosing a row adds it to that shared history cache, saves the
 * cache to preferences, and closes the screen.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.SiteAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.Zone;
import com.torvaria.app.go.views.ScreenPopup;
import com.torvaria.app.go.views.SiteScreenPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class SiteChooseActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, ScreenPopup.OnItemClickListener,
		OnGetPoiSearchResultListener, View.OnTouchListener, View.OnClickListener
{
	/** 首页 */
	public static final int FIRST_PAGE = 0;
	
	/**
	 * Page capacity sent to the POI search is this plus 2, so each page asks for 12 results, which
	 * matches the list's page size of 12.
	 */
	public static final int POI_PAGE_NUM = 10;

	private EditText mEtSearch;

	private String mKey;

	private RTPullListView mLvSite;

	private SiteAdapter mSiteAdapter;

	/**
	 * Zero-based POI page number: reset to `FIRST_PAGE` by `onRefresh` and raised by `onGetMore`.
	 * `onGetPoiResult` reads it to choose between replacing the rows (page 0) and appending them.
	 */
	private int mPage = FIRST_PAGE;

	private Sport mSport;

	private SiteScreenPopup mScreenPopup;

	/** 场馆热度 */
	private int mHeat = 2;

	/**
	 * Filter values gathered from the screen popup; `putAll` only adds or overwrites keys, so a
	 * filter stays set until a later selection replaces its key.
	 */
	private Map<String, Object> mSelectorMap = new HashMap<String, Object>();
	
	/**
	 * Starts as the delete-address label; the first text change switches it to the history label,
	 * and `onClick` branches on which one is set.
	 */
	private int mRightResId = R.string.btn_del_address;
	
	private int mTitle = R.string.title_search_address;
    
    /**
     * Read once when the activity instance is created, so every nearby search centres on this
     * position rather than on a fresh location fix.
     */
    double Latitude = GoApplication.getInstance().getLocationUtils().getLatitude();
    double Longitude =GoApplication.getInstance().getLocationUtils().getLongitude();
	
	//搜索相关
	private PoiSearch mPoiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_choose);
	}

	@Override
	protected void initViews()
	{
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mLvSite = (RTPullListView) findViewById(R.id.lv_site);
		mSiteAdapter = new SiteAdapter(mContext);
		mScreenPopup = new SiteScreenPopup(mContext);
		mPoiSearch = PoiSearch.newInstance();
	}

	@Override
	protected void initDatas()
	{
		
		mLvSite.setPageSize(12);
		mLvSite.setAdapter(mSiteAdapter);
		// The sport is passed in as JSON through the intent data and decoded here.
		mSport = JsonDecoder.jsonToObject(getIntentData(), Sport.class);
		
		// The first page is searched with the default keyword; `onRefresh` then runs the search
		// again with whatever is in the box, falling back to the same default.
		poiSearch("场馆", FIRST_PAGE);
		mLvSite.clickToRefresh();
		onRefresh();
		
		getBtnRight().setText(mRightResId);
		
		setTitle(mTitle);
	}

	/**
	 * 设置控件事件监听
	 */
	@Override
	protected void initListeners()
	{
		mEtSearch.addTextChangedListener(this);
		mLvSite.setOnItemClickListener(this);
		mLvSite.setOnRefreshListener(this);
		mLvSite.setOnGetMoreListener(this);
		mScreenPopup.setOnItemClickListener(this);
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mEtSearch.setOnTouchListener(this);
		getBtnRight().setOnClickListener(this);
	}

	/**
	 * listView条目监听方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// History is kept per user: the whole cached list is stored as JSON under a key ending in
		// the user id. A zone already in the list, judged by `contains`, is not added or saved
		// again.
		Zone zone = (Zone) parent.getItemAtPosition(position);
		if(!Constants.CACHES.ZONES.contains(zone)){
			Constants.CACHES.ZONES.add(zone);
			SharedPreferences.Editor edit = mPreferences.edit();
			String zonesJson = JsonDecoder.objectToJson(Constants.CACHES.ZONES);
			edit.putString("ZONE_HISTORT"+Constants.CACHES.USER.getId(), zonesJson);
			edit.commit();
		}
		
		// The caller receives the chosen zone as JSON under the "Zone" extra.
		Intent intent = new Intent();
		intent.putExtra("Zone", JsonDecoder.objectToJson(zone));
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 下拉刷新监听方法
	 */
	@Override
	public void onRefresh()
	{
		// A pull-to-refresh always starts over at page 0, and an empty or null search box falls
		// back to the default keyword.
		mPage = FIRST_PAGE;
		String key = getText(mEtSearch);
		if(key == null || key.isEmpty())key = "场馆";
		poiSearch(key,mPage);
		Log.i("test", key+"$$$$"+mPage);
	}

	/**
	 * 加载更多监听方法
	 */
	@Override
	public void onGetMore()
	{
		// The page is advanced before the search, so the first load-more after a refresh asks for
		// page 1.
		mPage++;
		String key = getText(mEtSearch);
		if(key == null || key.isEmpty())key = "场馆";
		poiSearch(key,mPage);
		Log.i("test", key+"###"+mPage);
	}

	/**
	 * @Describe：获取场馆信息列表
	 * @param context
	 */
	private void getZoneDatas(final Context context, int heat, final int page, final String sport, final String key)
	{
		// Page `FIRST_PAGE` replaces the adapter rows and any other page appends. Failure passes
		// null with the same flag.
		showLoad(context);
		API<List<Zone>> api = new API<List<Zone>>(context)
		{

			@Override
			public void success(List<Zone> zones)
			{
				mLvSite.sendHandle(zones.size());
				loadDismiss();
				mSiteAdapter.setDatas(zones, page == FIRST_PAGE ? false : true);
			}

			@Override
			public void failure(HttpException e, String msg)
			{
				mLvSite.sendHandle(0);
				loadDismiss();
				mSiteAdapter.setDatas(null, page == FIRST_PAGE ? false : true);
			}
		};
		LocationUtils locationUtils = GoApplication.getInstance().getLocationUtils();
		double latitude = locationUtils.getLatitude();
		double longitude = locationUtils.getLongitude();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("page", page);
		params.put("pageSize", mLvSite.getPageSize());
		params.put("o", "Zone");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("sport", sport);
		params.put("sort", heat);
		params.put("key", key);
		// Filter entries are merged after the fixed keys, so a filter with the same key overrides
		// them; the coordinates are put last and cannot be overridden.
		params.putAll(mSelectorMap);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		api.request("api", params, new TypeToken<List<Zone>>()
		{
		}.getType());
	}

	/**
	 * 按钮点击监听事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_right:
				// The history view only appears after the search text has changed. It lists a new
				// list holding the cached zones, and refresh is switched off so a pull cannot
				// replace the history with search results.
				if(mRightResId == R.string.btn_history){
					// Shows the saved zone history in the list instead of closing the screen.
					mLvSite.setRefreshable(false);
					mSiteAdapter.setDatas(new ArrayList<Zone>(Constants.CACHES.ZONES), false);
					break;
				}
				// Without history mode, the screen closes with `RESULT_OK` but no "Zone" extra.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	/**
	 * @Describe：筛选条件监听事件
	 * @param params
	 */
	@Override
	public void onItemClick(Map<String, Object> params)
	{
		// New filter values are merged into the stored ones and the list is reloaded.
		mSelectorMap.putAll(params);
		mLvSite.clickToRefresh();
	}

	/**
	 * 文本改变
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * 文本从前改变
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}


	/**
	 * 文本改变后回调
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		Log.i("test", "onchange");
		// Every edit switches the right button to history, turns refresh back on, and reruns the
		// search from page 0, so each keystroke issues a new search.
		mRightResId=R.string.btn_history;
		mLvSite.setRefreshable(true);
		getBtnRight().setText(mRightResId);
		onRefresh();
	}
	

	/**
	 * 百度poi检索方法
	 */
	private void poiSearch(String key,int curpage)
	{
		// Searching needs a known city. Without one, the list gets zero rows and null data, the
		// same as an empty result. The search uses radius 5000 around the stored coordinates and
		// asks for 12 results per page.
		if(GoApplication.city != null){
			mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(key).location(new LatLng(Latitude,Longitude)).radius(5000).pageNum(curpage).pageCapacity(POI_PAGE_NUM+2));
		}else{
			mLvSite.sendHandle(0);
			loadDismiss();
			mSiteAdapter.setDatas(null, curpage == FIRST_PAGE ? false : true);
		}
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
	{
		
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult)
	{
		List<PoiInfo> allPoi = poiResult.getAllPoi();
		// A null POI list is handled like a failed search: zero rows are reported and null goes to
		// the adapter.
		if(allPoi == null){
			mLvSite.sendHandle(0);
			loadDismiss();
			mSiteAdapter.setDatas(null, mPage == FIRST_PAGE ? false : true);
			
		}else{
			List<Zone> zones = new ArrayList<Zone>();
			for (PoiInfo poiInfo : allPoi)
			{
				// Null entries and POIs without a name are skipped, so `sendHandle` can receive
				// fewer rows than the 12 requested.
				if(poiInfo!=null){
					String name = poiInfo.name;
					LatLng location = poiInfo.location;
					if(name == null || name.isEmpty())continue;
					Zone zone = new Zone();
					zone.setAddress(poiInfo.address);
					zone.setLatitude(location.latitude);
					zone.setLongitude(location.longitude);
					zone.setName(poiInfo.name);
					// POI results carry no price or rating, so each zone gets the unknown-price
					// label and zero stars.
					zone.setPrice(getString(R.string.lable_unkown));
					zone.setStar(0);
					zone.setCity(poiInfo.city);
					zones.add(zone);
				}
			}
			// `mPage` is read when the result arrives, not when the search was sent, so a refresh
			// made in between changes whether these rows replace or append.
			mLvSite.sendHandle(zones.size());
			loadDismiss();
			mSiteAdapter.setDatas(zones, mPage == FIRST_PAGE ? false : true);
			
			try
			{
				// Once results arrive, the search box loses focus and its cursor is hidden;
				// `onTouch` shows the cursor again.
				if(mEtSearch!=null)
				{
					mEtSearch.clearFocus();
					mEtSearch.setCursorVisible(false);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The search instance is destroyed before the base class tears down the activity.
		if(mPoiSearch != null){
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try
		{
			if(mEtSearch != null)mEtSearch.setCursorVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returning false leaves the touch unconsumed, so the text box still handles it normally
		// after the cursor is shown.
		return false;
	}
}
