/*
 * Shows a pull-to-refresh list of activities for the user's location, topped by a header view that
 * holds a looping banner pager, two image shortcuts, date buttons and an empty-list prompt.
 * initView builds the views, initDatas attaches the header and adapter and starts the first load,
 * and initListener routes clicks, list callbacks and the setting reply back into this class.
 * onRefresh resets paging and reloads both the activity list and the banners, while onGetMore asks
 * for the next page with the same dates, key and filters. Successful first pages and banner lists
 * are saved to SharedPreferences, and those copies are read back when the device is offline or on
 * resume. selector() swaps in new filter parameters that every later activity request carries.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quanotec.app.base.utils.JsonDecoder;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.HotActiveActivity;
import com.torvaria.app.go.HotTopicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.LocationAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Banner;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.SettingUtil;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.DatePopup;
import com.torvaria.app.go.views.HeadViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class LocationFragment extends BaseFragment implements
		View.OnClickListener, RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
		AdapterView.OnItemClickListener,SettingUtil.OnGetHtmlSettingListener{

	/**
	 * Milliseconds in a day. The product is computed in int arithmetic before widening, and
	 * 86,400,000 stays below the int limit, so it does not overflow.
	 */
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Handed to the head pager through setRate in initDatas.
	 */
	public static final double RATE = 0.38153846153846155;
	public static final String ZERO = "00:00:00";

	private BaseActivity mContext;
	private MeFragment mMeFragment;
	private LocationFragment mLocationFragment;
	private HeadViewPager mHeadViewPager;

    private View mRlPromptContainer;
    private TextView mTvPrompt;
    private LocationAdapter mAdapter;
    private SettingUtil mSettingUtil;
	private RTPullListView mListView;
	private LinearLayout mContainer;
	private DatePopup mDatePopup;
	private View mLvHeadView;
    /**
     * Page number of the last activity request. onRefresh resets it to 1 and onGetMore adds one
     * before each request.
     */
    private int mPage;
    /**
     * Sent as the endDate request parameter. initDatas sets it to null.
     */
    private String mEndDate;
    private String mToday;
    private RelativeLayout mRlNone;
    private ImageView mIvHotActive;
    private ImageView mIvHotTopic;
    /**
     * SharedPreferences key under which the first page of results is cached, and from which the
     * offline fallback in getActiveDatas reads.
     */
    private String mKey = "TODAY";
    /**
     * Button currently drawn as selected. changeBackground reads and updates it.
     */
    private Button mBtnTemp;
	private DisplayImageOptions mOptions;

    /**
     * These three are counts of days, unlike ONE_DAY, which is in milliseconds.
     */
    public static final long THREE_DAY = 3;
	public static final long ONE_WEEK = 7;
	public static final long TOMORROW = 1;
	private Button mBtnBefore;
	private Button mBtnToday;
	private Button mBtnTomorrow;
	private Button mBtnQuestion;
	/**
	 * Sent as the startDate request parameter. initDatas sets it to today's midnight string.
	 */
	private String mStartDate;
    /**
     * Filter parameters set by selector(). They are merged into each activity request after the
     * fixed parameters, so an entry with the same name replaces the fixed value.
     */
    private Map<String, Object> mSelectorMap = new HashMap<String, Object>();
    private TextView mTvNone;
    private ImageView mImgNone;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_location, container, false);
	}

    @Override
    @SuppressLint("CutPasteId")
    public void initView() {
        // The cast requires the host activity to be a BaseActivity, otherwise it throws
        // ClassCastException. Later code uses this field for navigation and image loading.
        mContext = (BaseActivity) getActivity();
        mHeadViewPager = new HeadViewPager(getActivity(),
                getChildFragmentManager());
        // The header is inflated without a parent, so every header widget below is looked up
        // through mLvHeadView rather than the fragment root. initDatas adds it to the list later.
        mLvHeadView = View.inflate(getActivity(), R.layout.view_head_main, null);
        mListView = (RTPullListView) findViewById(R.id.lv_main);
        mAdapter = new LocationAdapter(getActivity());
        mContainer = (LinearLayout) mLvHeadView.findViewById(R.id.ll_content);
        mBtnBefore = (Button) mLvHeadView.findViewById(R.id.btn_before);
        mBtnToday = (Button) mLvHeadView.findViewById(R.id.btn_today);
        mBtnTomorrow = (Button) mLvHeadView.findViewById(R.id.btn_tomorrow);
        mBtnQuestion = (Button) mLvHeadView.findViewById(R.id.btn_question);

        // Each of these two pairs of lookups uses the same id, so both fields in a pair point at
        // one view.
        mRlNone = (RelativeLayout) mLvHeadView.findViewById(R.id.rl_prompt_container);
        mTvNone = (TextView) mLvHeadView.findViewById(R.id.tv_prompt);
        mTvPrompt = (TextView) mLvHeadView.findViewById(R.id.tv_prompt);
        mImgNone = (ImageView) mLvHeadView.findViewById(R.id.img_none);
        mRlPromptContainer =  mLvHeadView.findViewById(R.id.rl_prompt_container);

        mIvHotActive = (ImageView) mLvHeadView.findViewById(R.id.iv_hot_active);
        mIvHotTopic = (ImageView) mLvHeadView.findViewById(R.id.iv_hot_topic);

        mLocationFragment = (LocationFragment) new LocationFragment()
                .setPage(0);
        mMeFragment = (MeFragment) new MeFragment()
                .setPage(3);
        mDatePopup = new DatePopup(getActivity());
        // Loading, empty-URI and failure states all use the same placeholder. RGB_565 uses two
        // bytes per pixel instead of four for ARGB_8888. Images are cached both in memory and on
        // disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_s)
                .showImageForEmptyUri(R.drawable.img_loading_s)
                .showImageOnFail(R.drawable.img_loading_s)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).build();
}

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the stored date follows the device date if the fragment
        // resumes on a later day.
        mToday = Utils.getDate(getActivity(), new Date(), "yyyy-MM-dd")
                + " 00:00:00";
        // Shows the banners cached under "BANNER" before any network reply arrives. They pass
        // through getTempBanner so they get the same loop padding as fresh data. A parse failure
        // is only logged, so resume carries on.
        if(mHeadViewPager != null){
            try {
                String bannerJson = getBase().mPreferences
                        .getString("BANNER", null);
                if (bannerJson != null && !bannerJson.isEmpty()) {
                   List<Banner> bannerList = JsonDecoder.jsonToObject(bannerJson, new TypeToken<List<Banner>>() {}.getType());
                    mHeadViewPager.addDatas(getTempBanner(bannerList));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
	public void refreshTitle() {
        ViewDrawable.getDrawable(getActivity(),
                R.drawable.draw_create_club);
		// The title and the left button get the same drawable padding.
		int drawPadding = getResources().getDimensionPixelOffset(
				R.dimen.line_spacing_extra_favour);
		getBase().getTvTitle().setCompoundDrawablePadding(drawPadding);
		getBase().getBtnLeft().setCompoundDrawablePadding(drawPadding);
        getBase().getBtnRight().setText("筛选");
		getBase().setTitle("约伴");

	}

    @Override
	public void initDatas() {
        getResources();
        mSettingUtil = new SettingUtil();
        // The banner pager's view is built into the header at the full screen width.
        mHeadViewPager.getView(mLvHeadView, getBase().mScreenWidth);
        mHeadViewPager.setRate(RATE);
        // The same value is sent as the pageSize request parameter in getActiveDatas.
        mListView.setPageSize(12);
        mListView.addHeaderView(mLvHeadView);
		mListView.setAdapter(mAdapter);

        // The reply arrives asynchronously in onGetHtmlSetting through the listener registered in
        // initListener.
        mSettingUtil.getHtmlSetting("activeEmptyInfo");
        mContext.mImageLoader.displayImage("http://static.app.example/apps/index/hotactive.jpg",
                mIvHotActive, mOptions);
        mContext.mImageLoader.displayImage("http://static.app.example/apps/index/hottopic.jpg",
                mIvHotTopic, mOptions);
        // Start date string in the form yyyy-MM-dd followed by the midnight time, the same format
        // onResume produces.
        mToday = Utils.getDate(getActivity(), new Date(), "yyyy-MM-dd")
                + " 00:00:00";
        mKey = "TODAY";
        mStartDate = mToday;
        Date today = Utils.getDateByString(mToday);
        long endTime  = today.getTime()+ ONE_DAY;
        mEndDate = null;
        // The first load happens here. It requests both the activity list and the banners.
        onRefresh();
        // The flag makes the body run only on the first pre-draw, although the listener stays
        // registered. Returning true lets every draw pass proceed.
        ViewTreeObserver vto = mLvHeadView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            boolean isMeasure = false;

            @Override
            public boolean onPreDraw() {
                if (!isMeasure) {
                    isMeasure = true;
                    int height = mLvHeadView.getMeasuredHeight();
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    rl.topMargin = height;
                }
                return true;
            }
        });
	}

	@Override
	public void initListener() {
        mSettingUtil.setOnGetHtmlSettingListener(this);
		mBtnBefore.setOnClickListener(this);
		mBtnToday.setOnClickListener(this);
		mBtnTomorrow.setOnClickListener(this);
		mBtnQuestion.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnGetMoreListener(this);
		mDatePopup.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mIvHotActive.setOnClickListener(this);
		mIvHotTopic.setOnClickListener(this);
	}

    /**
     * Replaces rather than merges any earlier filters. Before initView has set mListView the map
     * is only stored, and the first refresh in initDatas picks it up.
     */
    public void selector(Map<String, Object> map){
        mSelectorMap.clear();
        mSelectorMap.putAll(map);
        if (mListView != null) {
            onRefresh();
        }
    }

    /**
     * Acts only when nothing is selected yet, when a different button is tapped, or when the
     * question button is the current one. For example, tapping btn_week refreshes, clears the old
     * highlight and then highlights mBtnQuestion instead of btn_week. btn_other behaves the same
     * way but skips the refresh.
     */
    private void changeBackground(View v) {
        if (mBtnTemp == null || mBtnTemp != v || mBtnTemp == mBtnQuestion) {
            if(v.getId() != R.id.btn_other){
                onRefresh();
            }
            mDatePopup.setChecked(false);
            if (mBtnTemp != null) {
                mBtnTemp.setBackgroundResource(R.drawable.shape_circle_gray_new);
                mBtnTemp.setSelected(false);
            }
            if (v.getId() == R.id.btn_day || v.getId() == R.id.btn_week
                    || v.getId() == R.id.btn_other) {
                v = mBtnQuestion;
            }
            v.setBackgroundResource(R.drawable.shape_circle_yellow_new);
            mBtnTemp = (Button) v;
            mBtnTemp.setSelected(true);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1. getActiveDatas passes the value 1 to setDatas with
        // false and also caches that page.
        mPage = 1;
        getActiveDatas(null, mPage, mStartDate, mEndDate, mKey);
        if (mHeadViewPager != null) {
            // The banners reload together with the list, but only once initView has created the
            // pager. This request is sent after getActiveDatas has already cancelled pending
            // requests, so that cancellation does not drop it.
            getBannerActiveDatas(getActivity());
        }
    }

    @Override
    public void onGetMore() {
        mPage++;
        getActiveDatas(null, mPage, mStartDate, mEndDate, mKey);
    }

    @Override
    public void onStop() {
        // The pager is stopped before the superclass stop runs.
        mHeadViewPager.onStop();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Handles the two header images, each of which opens its own activity through the host.
        switch (v.getId()) {
            case R.id.iv_hot_active:
                mContext.intent(HotActiveActivity.class);
                break;
            case R.id.iv_hot_topic:
                mContext.intent(HotTopicActivity.class);
                break;

            default:
                break;
        }
    }
    /**
     * Copies the tapped button's label onto the question button and marks the date popup as
     * checked.
     */
    private void setFilterCondition(View v) {
        mDatePopup.setChecked(true);
        Button btn = (Button) v;
        mBtnQuestion.setText(btn.getText());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Active active = (Active) parent.getItemAtPosition(position);
        // header rows carry no item
        if (active == null) {
            return;
        }
        getBase().getActiveDetail(getActivity(), active.getId(), 0);
    }

    private void getBannerActiveDatas(Context context) {
        // A loading indicator is shown here and dismissed in both callbacks.
        getBase().showLoad(context);
        API<List<Banner>> api = new API<List<Banner>>(context) {
            @Override
            public void success(List<Banner> result) {
                getBase().loadDismiss();
                // The padded list goes to the pager, but the raw list is what gets cached. This
                // means onResume pads it exactly once when it reads it back.
                List<Banner> banners = new ArrayList<Banner>();
                List<Banner> tempBanners = getTempBanner(result);
                Log.i("dev", tempBanners.size() + "-tempBannersSize");
                mHeadViewPager.addDatas(tempBanners);
                for (Banner banner : result) {
                    Log.i("test", "getBannerActiveDatas"+ banner.getName()+banner.getUrl());
                }
                SharedPreferences.Editor editor = getBase().mPreferences.edit();
                editor.putString("BANNER", JsonDecoder.objectToJson(result));
                editor.commit();
                getBase().getBtnLeft();
            }

            @Override
            public void failure(HttpException e, String error) {
                getBase().loadDismiss();
                // While online, a failure shows one placeholder banner with id -1. While offline,
                // the pager keeps whatever onResume loaded from the cache.
                if(net.quanotec.app.base.utils.Utils.isNetworkAvailable(getActivity())){
                    List<Banner> banners = new ArrayList<Banner>();
                    Banner banner = new Banner();
                    banner.setId(-1);
                    banners.add(banner);
                    mHeadViewPager.addDatas(banners);
                }
                getBase().getBtnLeft();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "List");
        params.put("o", "Ad");
        api.request("api", params, new TypeToken<List<Banner>>() {}.getType());
    }

    /* Wraps the list with copies of the last and first banner so the pager can loop */
    private List<Banner> getTempBanner(List<Banner> result) {
        // Pads lists of two or more items with a copy of the last item in front and a copy of the
        // first at the end. For example, [A, B, C] becomes [C', A, B, C, A'], giving a size of n +
        // 2. A list of zero or one item is returned as the same object, unpadded. If a copy fails,
        // null is added in its place.
        List<Banner> tempBanners = new ArrayList<Banner>();
        if (result.size() > 1) {
            for (int i = 0; i < result.size(); i++) {
                if (i == 0) {
                    Banner temp = null;
                    try {
                        temp = (Banner) Utils.copy(result.get(result.size() - 1),
                                Banner.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempBanners.add(temp);
                }
                tempBanners.add(result.get(i));
                if (i == result.size() - 1) {
                    Banner temp = null;
                    try {
                        temp = (Banner) Utils.copy(result.get(0), Banner.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempBanners.add(temp);
                }
            }
        } else {
            tempBanners = result;
        }
        return tempBanners;
    }

    /**
     * Sends the same ad-list request as getBannerActiveDatas, but in both outcomes it only
     * dismisses the loader.
     */
    private void getBannerDatas(Context context) {
        getBase().showLoad(context);
        API<List<Banner>> api = new API<List<Banner>>(context) {
            @Override
            public void success(List<Banner> result) {
                getBase().loadDismiss();

            }
            @Override
            public void failure(HttpException e, String error) {
                getBase().loadDismiss();
                List<Banner> banners = new ArrayList<Banner>();
                Banner banner = new Banner();
                banners.add(banner);

            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "List");
        params.put("o", "Ad");
        api.request("api", params, new TypeToken<List<Banner>>() {}.getType());
    }

    private void getActiveDatas(Context context, final int page, String s,
                                String e, final String key) {
        // Cancels any pending requests tied to the activity, so a reply from an earlier list
        // request does not land after this one.
        API.getInstance().cancelRequests(getActivity());
        getBase().showLoad(context);
        API<List<Active>> api = new API<List<Active>>(context) {
            @Override
            public void success(List<Active> result) {
                getBase().loadDismiss();
                // The second argument is true for any page after the first and false on a refresh.
                mAdapter.setDatas(result, page != 1);
                // Passes the number of rows received to the list view. The failure path passes 0.
                mListView.sendHandle(result.size());
                for (Active active : result) {
                    GoApplication.getInstance().saveActives(active);
                }
                int count = mAdapter.getCount();
                // The empty prompt in the header is shown only when the adapter holds no rows
                // after the update.
                if (count <= 0) {
                    mRlNone.setVisibility(View.VISIBLE);
                } else {
                    mRlNone.setVisibility(View.GONE);
                }
                // Only the first page is cached under key, so the offline fallback can show at
                // most one page.
                if (page == 1) {
                    try {
                        SharedPreferences.Editor editor = getBase().mPreferences
                                .edit();
                        editor.putString(key, JsonDecoder.objectToJson(result));
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(HttpException e, String error) {
                getBase().loadDismiss();
                // While online, the adapter gets null. While offline, it is filled from the list
                // cached under mKey, and nothing changes if no cache exists.
                if (net.quanotec.app.base.utils.Utils.isNetworkAvailable(getActivity())) {
                    mAdapter.setDatas(null, page != 1);
                    int count = mAdapter.getCount();
                    if (count <= 0) {
                        mRlNone.setVisibility(View.VISIBLE);
                    } else {
                        mRlNone.setVisibility(View.GONE);
                    }
                } else {
                    String jsonSort = getBase().mPreferences
                            .getString(mKey, null);
                    if (jsonSort != null && !jsonSort.isEmpty()) {
                        List<Active> temp = JsonDecoder
                                .jsonToObject(jsonSort,
                                        new TypeToken<List<Active>>() {}.getType());
                        mAdapter.setDatas(temp, false);
                    }
                }
                mListView.sendHandle(0);
            }
        };
        // The coordinates are read from the application's location helper when the request is
        // made.
        double longitude = GoApplication.getInstance().getLocationUtils().getLongitude();
        double latitude = GoApplication.getInstance().getLocationUtils().getLatitude();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "NewActiveList");
        User user = Constants.CACHES.USER;
        // userId is sent only when a cached user exists.
        if (user != null) {
            params.put("userId", user.getId());
        }
        params.put("page", page);
        params.put("pageSize", mListView.getPageSize());
        params.put("startDate", s);
        params.put("endDate", e);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        /*筛选数据*/
        params.putAll(mSelectorMap);
        // The filters were merged just before this call, after the fixed parameters, so a filter
        // key such as page or startDate overrides the computed value.
        api.request("api", params, new TypeToken<List<Active>>() {}.getType());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity result triggers a list refresh, whatever its request or result
        // code.
        mListView.clickToRefresh();
    }

    @Override
    public void onGetHtmlSetting(Setting setting, String error) {
        // The setting's value becomes the text of the empty-list prompt. When no setting arrives,
        // the error is only logged.
        if(setting != null){
            mTvNone.setText(setting.getValue());
        }else{
            Log.i("test", error);
        }
    }
}
