/*
 * Lets the user pick a sports venue. Keyword searches run through Baidu POI city search, and the
 * results become Zone rows in a pull-to-refresh list. Tapping a row returns it as JSON to the
 * caller and records it in a per-user history kept in SharedPreferences. mPage tracks the page
 * across the asynchronous search, and mRightResId switches the right title button between showing
 * the history and cancelling back to search. initViews creates the PoiSearch and popup that
 * initListeners wires up, and onDestroy releases the PoiSearch.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 场地选择
 */
public class SiteActivity extends BaseActivity implements TextWatcher,
        AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener,
        RTPullListView.OnGetMoreListener, ScreenPopup.OnItemClickListener,
        OnGetPoiSearchResultListener, View.OnTouchListener,
        View.OnClickListener {
    private EditText mEtSearch;
    private RTPullListView mLvSite;// 全部场地 ListView
    private SiteAdapter mSiteAdapter;// 运动场地适配器
    private SiteScreenPopup mScreenPopup;
    private Sport mSport;
    private PoiSearch mPoiSearch;
    /**
     * This is the first page index; comparing a page against it decides whether results replace
     * the list or are appended to it.
     */
    public static final int FIRST_PAGE = 0;
    public static final int POI_PAGE_NUM = 10;
    private String mKey;
    private int mHeat = 2;
    /**
     * This is the current POI page. onRefresh resets it and onGetMore increments it, and
     * onGetPoiResult reads it back because the search callback does not carry the page.
     */
    private int mPage;
    /**
     * Holds either R.string.btn_history or R.string.btn_cancel. The value both labels the right
     * button and decides what a click on it does.
     */
    private int mRightResId;// 右边按钮资源id
    /**
     * Holds the filter values chosen in the screen popup. putAll merges new choices, so a later
     * choice for the same key replaces the earlier one, and keys are never removed.
     */
    private Map<String, Object> mSelectorMap;
    private View mLLOperation;
    double Latitude = GoApplication.getInstance().getLocationUtils()
            .getLatitude();
    double Longitude = GoApplication.getInstance().getLocationUtils()
            .getLongitude();

    /**
     * These are set in the constructor, so they exist before onCreate, and the button starts in
     * history mode.
     */
    public SiteActivity() {
        mSelectorMap = new HashMap<String, Object>();
        mRightResId = R.string.btn_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
    }

    @Override
    protected void initViews() {
        // 搜索栏
        mEtSearch = (EditText) findViewById(R.id.et_search);
        // 全部场地
        mLvSite = (RTPullListView) findViewById(R.id.lv_site);
        mSiteAdapter = new SiteAdapter(mContext);
        mScreenPopup = new SiteScreenPopup(mContext);
        mPoiSearch = PoiSearch.newInstance();

        mLLOperation = findViewById(R.id.ll_operation);
    }

    @Override
    protected void initDatas() {

        // A page size of 12 matches the pageCapacity passed to each POI search, so a full page has
        // 12 rows.
        mLvSite.setPageSize(12);
        mLvSite.setAdapter(mSiteAdapter);
        mLLOperation.setVisibility(View.GONE);
        // The sport is null when the intent carries no usable data; when present, poiSearch uses
        // its name as the fallback keyword.
        mSport = JsonDecoder.jsonToObject(getIntentData(), Sport.class);

        if (mSport != null) {
            poiSearch(mSport.getName(), FIRST_PAGE);
        }
        mLvSite.clickToRefresh();
        // onRefresh searches page 0 with the search box text, which falls back to the sport name
        // while the box is empty.
        onRefresh();
        getBtnRight().setText(mRightResId);
    }

    @Override
    protected void initListeners() {

        mEtSearch.addTextChangedListener(this);
        mLvSite.setOnItemClickListener(this);
        mLvSite.setOnRefreshListener(this);
        mLvSite.setOnGetMoreListener(this);
        mScreenPopup.setOnItemClickListener(this);
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mEtSearch.setOnTouchListener(this);
        getBtnRight().setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Zone data = (Zone) parent.getItemAtPosition(position);
        // A venue is added to the history only once, by the list's contains check. The whole list
        // is then rewritten under a key suffixed with the user id, so each user keeps a separate
        // history.
        if (!Constants.CACHES.ZONES.contains(data)) {
            Constants.CACHES.ZONES.add(data);
            SharedPreferences.Editor editor = mPreferences.edit();
            String json = JsonDecoder.objectToJson(Constants.CACHES.ZONES);
            editor.putString("ZONE_HISTORT"
                    + Constants.CACHES.USER.getId(), json);
            editor.commit();
        }
        Intent intent = new Intent();
        // The chosen venue goes back to the caller as JSON under the "Zone" extra, with RESULT_OK.
        intent.putExtra("Zone", JsonDecoder.objectToJson(data));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        mPage = FIRST_PAGE;
        String key = getText(mEtSearch);
        poiSearch(key, mPage);
    }

    @Override
    public void onGetMore() {
        // For example, after onRefresh sets page 0, two pull-ups request pages 1 and 2, and each
        // result is appended.
        mPage++;
        String key = getText(mEtSearch);
        poiSearch(key, mPage);
    }

    private void getZoneDatas(final Context context, int heat,
                              final int page, String sport, String key) {
        showLoad(context);
        API<List<Zone>> api = new API<List<Zone>>(context) {
            @Override
            public void success(List<Zone> data) {
                mLvSite.sendHandle(data.size());
                loadDismiss();
                mSiteAdapter.setDatas(data, page != FIRST_PAGE);
            }

            @Override
            public void failure(HttpException ex, String error) {
                mLvSite.sendHandle(0);
                loadDismiss();
                mSiteAdapter.setDatas(null, page != FIRST_PAGE);
            }
        };
        LocationUtils locationUtils = GoApplication.getInstance()
                .getLocationUtils();
        double lat = locationUtils.getLatitude();
        double lng = locationUtils.getLongitude();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("command", "List");
        map.put("page", page);
        map.put("pageSize", mLvSite.getPageSize());
        map.put("o", "Zone");
        map.put("userId", Constants.CACHES.USER.getId());
        map.put("sport", sport);
        map.put("sort", heat);
        map.put("key", key);
        map.putAll(mSelectorMap);
        map.put("longitude", lng);
        map.put("latitude", lat);

        api.request("api", map, new TypeToken<List<Zone>>() {
        }.getType());

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_sport_type:
                // The values 0 and 1 choose which filter category the popup lists before it drops
                // down under the title bar.
                mScreenPopup.setShowCate(0);
                mScreenPopup.showAsDropDown(getTitleBar());
                break;
            case R.id.btn_hot_factor:
                mScreenPopup.setShowCate(1);
                mScreenPopup.showAsDropDown(getTitleBar());
                break;

            case R.id.btn_right:
                // In cancel mode a click leaves the history by reusing afterTextChanged. That call
                // restores the history label, re-enables refreshing and searches the current text.
                if (mRightResId == R.string.btn_cancel) {
                    afterTextChanged(mEtSearch.getText());
                    break;
                }
                mRightResId = R.string.btn_cancel;
                // Entering history mode disables pull refresh and cancels pending requests for
                // this context, so a late response cannot overwrite the history list.
                mLvSite.setRefreshable(false);
                API.getInstance().cancelRequests(mContext);
                String key = "ZONE_HISTORT" + Constants.CACHES.USER.getId();
                String json = mPreferences.getString(key, null);
                List<Zone> datas;
                Zone clearData = new Zone();
                // With no saved history the list is empty, and the extra row shows the adapter's
                // "none" text; otherwise the extra row shows its "clean" text.
                if (json == null || json.isEmpty()) {
                    datas = new ArrayList<Zone>();
                    clearData.setName(mSiteAdapter.getTextNone());
                } else {
                    Type type = new TypeToken<List<Zone>>() {
                    }.getType();
                    datas = JsonDecoder.jsonToObject(json, type);
                    clearData.setName(mSiteAdapter.getTextClean());
                }
                // The in-memory cache is replaced with the stored list, so the duplicate check in
                // onItemClick compares against the saved history.
                Constants.CACHES.ZONES.clear();
                Constants.CACHES.ZONES.addAll(datas);
                mLvSite.sendHandle(0);
                // The extra row is added after the cache is filled, so it appears in the list but
                // not in CACHES.ZONES.
                datas.add(clearData);
                mSiteAdapter.setDatas(datas, false);
                getBtnRight().setText(mRightResId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(Map<String, Object> map) {
        mSelectorMap.putAll(map);
        // Filter changes take effect through a fresh refresh rather than by editing the rows
        // already shown.
        mLvSite.clickToRefresh();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text edit returns to search mode and restarts from page 0, so typing while the
        // history is shown replaces it with search results.
        mRightResId = R.string.btn_history;
        mLvSite.setRefreshable(true);
        getBtnRight().setText(mRightResId);
        onRefresh();
    }

    /**
     * @param key  搜索关键字
     * @param page pageIndex 页号
     */
    private void poiSearch(String key, int page) {
        // Without a known city no search can run, so the list is handed an empty result at once.
        if (GoApplication.city == null) {
            mLvSite.sendHandle(0);
            loadDismiss();
            mSiteAdapter.setDatas(null, page != FIRST_PAGE);
        } else {
            // An empty key falls back to the sport name; without a sport, no search runs and the
            // adapter gets null data at once.
            if (key == null || key.isEmpty()) {
                if (mSport == null) {
                    mLvSite.sendHandle(0);
                    loadDismiss();
                    mSiteAdapter.setDatas(null, page != FIRST_PAGE);
                    return;
                }
                key = mSport.getName();
            }
            // Requests 12 results for the given page. The answer arrives later in onGetPoiResult,
            // which also dismisses the loader.
            mPoiSearch.searchInCity(new PoiCitySearchOption().city(
                    GoApplication.city).keyword(key).pageNum(page)
                    .pageCapacity(12));
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {

    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        List<PoiInfo> poiInfoList = result.getAllPoi();
        // When no POI list comes back, the list gets 0 rows and the adapter gets null, with the
        // append flag taken from mPage.
        if (poiInfoList == null) {
            mLvSite.sendHandle(0);
            loadDismiss();
            mSiteAdapter.setDatas(null, mPage != FIRST_PAGE);
        } else {

            List<Zone> datas = new ArrayList<Zone>();
            for (PoiInfo info : poiInfoList) {
                // Null entries and nameless entries are skipped, so the count passed to sendHandle
                // can be lower than the number of POIs returned.
                if (info == null) {
                    continue;
                }
                String name = info.name;
                LatLng latlng = info.location;
                if (name == null || name.isEmpty()) {
                    continue;
                }
                Zone zone = new Zone();
                zone.setAddress(info.address);
                zone.setLatitude(latlng.latitude);
                zone.setLongitude(latlng.longitude);
                zone.setName(info.name);
                // POI data carries no price or rating, so the price shows the "unknown" string
                // resource and the star count is 0.
                zone.setPrice(getString(R.string.lable_unkown)); // 价格无； 未定
                zone.setStar(0); // 星级无；
                zone.setCity(info.city);
                datas.add(zone);
            }
            mLvSite.sendHandle(datas.size());
            loadDismiss();
            // mPage is read when the callback runs: page 0 replaces the rows, and any later page
            // appends to them.
            mSiteAdapter.setDatas(datas, mPage != FIRST_PAGE);
            try {
                if (mEtSearch != null) {
                    // Focus and cursor are dropped once results show; onTouch makes the cursor
                    // visible again when the box is touched.
                    mEtSearch.clearFocus();
                    mEtSearch.setCursorVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mPoiSearch != null) {
            // The search instance is released before the activity is torn down, so no callback
            // keeps it alive afterwards.
            mPoiSearch.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (mEtSearch != null) {
                mEtSearch.setCursorVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // and takes focus.
        return false;
    }
}
