/*
 * Lists hot activities in a pull-to-refresh list that can also load further pages. initViews
 * creates the adapter, and initDatas attaches it and calls onRefresh to load page 1. The list's
 * refresh and get-more callbacks call getHotActiveDatas with page 1 or the next page. Each
 * response goes to the adapter with a flag telling whether it is the first page, and its size is
 * reported back to the list through sendHandle.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.HoTActiveAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Active;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 获取发现-->热门活动详情
 */
public class HotActiveActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
        RTPullListView.OnGetMoreListener {

    private RTPullListView mHotActivelist;
    /**
     * Last requested page. onRefresh sets it to 1 and onGetMore increments it before the request,
     * so the first get-more after a refresh asks for page 2.
     */
    private int mpage = 1;
    private HoTActiveAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_active);
    }

    @Override
    protected void initViews() {
        mHotActivelist = (RTPullListView) findViewById(R.id.lv_hot_active);
        mAdapter = new HoTActiveAdapter(this);
    }

    @Override
    protected void initDatas() {
        setTitle(getResources().getString(R.string.title_hot_active));
        mHotActivelist.setAdapter(mAdapter);
        onRefresh();
    }

    @Override
    protected void initListeners() {
        mHotActivelist.setOnRefreshListener(this);
        mHotActivelist.setOnGetMoreListener(this);
    }

    @Override
    public void onGetMore() {
        getHotActiveDatas(mContext, ++mpage);
    }

    @Override
    public void onRefresh() {
        getHotActiveDatas(mContext, mpage = 1);
    }

    private void getHotActiveDatas(Context context, final int page) {
        showLoad(context);
        API<List<Active>> api = new API<List<Active>>(context) {

            @Override
            public void success(List<Active> arg0) {
                loadDismiss();
                // Page 1 gives false and any later page gives true, so only a refresh is flagged
                // as a first load.
                boolean isMore = page == 1 ? false : true;
                mAdapter.setDatas(arg0, isMore);
                mHotActivelist.sendHandle(arg0.size());
            }

            @Override
            public void failure(HttpException arg0, String arg1) {
                loadDismiss();
                // Adapter data is replaced only while the network is up, so offline the items
                // already shown stay visible. The list is told that 0 items arrived either way.
                if (Utils.isNetworkAvailable(mContext)) {
                    boolean isMore = page == 1 ? false : true;
                    mAdapter.setDatas(null, isMore);
                }
                mHotActivelist.sendHandle(0);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "HotAcitveList");
        params.put("page", page);
        // The page size is taken from the list view, so the request asks for exactly as many items
        // per page as the list uses.
        params.put("pageSize", mHotActivelist.getPageSize());

        api.request("api", params, new TypeToken<List<Active>>() {
        }.getType());
    }

}
