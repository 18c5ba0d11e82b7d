/*
 * Lists hot topics in a pull-to-refresh list with paging. initDatas builds and attaches the
 * adapter and loads page 1. Refresh sets the page back to 1 and get-more advances it, and both
 * call getTopicList. getTopicList passes each page to the adapter with a first-page flag and
 * reports the item count to the list.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.HotTopicAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Topic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 获取发现-->热门话题Activity(话题列表)
 */
public class HotTopicActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
        RTPullListView.OnGetMoreListener {

    private RTPullListView mHotTopicList;
    private int mpage = 1;// 页数(默认为1)
    private HotTopicAdapter hotTopicAdapter;// 热门话题适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic);
    }

    @Override
    protected void initViews() {
        mHotTopicList = (RTPullListView) findViewById(R.id.lv_hot_topic);
    }

    @Override
    protected void initDatas() {
        setTitle(getResources().getString(R.string.title_hot_topic));
        hotTopicAdapter = new HotTopicAdapter(this);
        mHotTopicList.setAdapter(hotTopicAdapter);
        getTopicList(this, mpage);
    }

    @Override
    protected void initListeners() {
        mHotTopicList.setOnRefreshListener(this);
        mHotTopicList.setOnGetMoreListener(this);
    }

    @Override
    public void onRefresh() {
        mpage = 1;
        getTopicList(this, mpage);
        // loadDismiss is called here right after getTopicList returns, in addition to the calls
        // inside its callbacks.
        loadDismiss();

    }

    @Override
    public void onGetMore() {
        // Incremented before the request, so the first get-more after loading page 1 asks for page
        // 2.
        mpage++;
        getTopicList(this, mpage);
        loadDismiss();
    }

    /**
     * 获取发现->话题
     */
    private void getTopicList(Context context, final int page) {
        showLoad(context);
        API<List<Topic>> api = new API<List<Topic>>(context) {
            @Override
            public void success(List<Topic> arg0) {
                loadDismiss();
                // Page 1 gives false and any later page gives true.
                boolean isMore = page == 1 ? false : true;
                hotTopicAdapter.setDatas(arg0, isMore);
                mHotTopicList.sendHandle(arg0.size());
            }

            @Override
            public void failure(HttpException arg0, String arg1) {
                loadDismiss();
                // When offline the adapter keeps its current topics, and the list is still told
                // that 0 items arrived.
                if (Utils.isNetworkAvailable(mContext)) {
                    boolean isMore = page == 1 ? false : true;
                    hotTopicAdapter.setDatas(null, isMore);
                }
                mHotTopicList.sendHandle(0);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "HotTopicList");
        params.put("page", page);
        // The page size comes from the list view itself, matching how many topics it expects per
        // page.
        params.put("pageSize", mHotTopicList.getPageSize());
        api.request("api", params, new TypeToken<List<Topic>>() {
        }.getType());
    }

}
