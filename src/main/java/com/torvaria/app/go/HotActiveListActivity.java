/*
 * Shows all posts under one topic. initDatas decodes the topic from the intent's JSON, titles the
 * screen with its name, attaches the adapter and loads page 1. Refresh resets the page and
 * get-more advances it, and every request filters by the topic's name. A missing intent payload
 * finishes the screen before any request is made.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.DiscoverAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Topic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 获取发现-->话题详情(某话题下的所有帖子)
 */
public class HotActiveListActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
        RTPullListView.OnGetMoreListener {

    private RTPullListView mHotTopicList;
    private int mpage = 1;// 页数(默认为1)
    private DiscoverAdapter discoverAdapter;
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_active_list);
    }

    @Override
    protected void initViews() {
        mHotTopicList = (RTPullListView) findViewById(R.id.lv_hot_topic);
    }

    @Override
    protected void initDatas() {
        String json = getIntentData();
        // Without JSON there is no topic to query, so the screen finishes and returns early, and
        // topic stays null.
        if (json == null) {
            finish();
            return;
        } else {
            topic = JsonDecoder.jsonToObject(json, Topic.class);
            setTitle(topic.getName());
            getResources();
            discoverAdapter = new DiscoverAdapter(this);
            mHotTopicList.setAdapter(discoverAdapter);
            // The topic kept in the field here is reused by every later refresh and get-more.
            getInvitationTopicList(this, mpage, topic);
        }

    }

    @Override
    protected void initListeners() {
        mHotTopicList.setOnRefreshListener(this);
        mHotTopicList.setOnGetMoreListener(this);
    }

    @Override
    public void onRefresh() {
        mpage = 1;
        getInvitationTopicList(this, mpage, topic);
    }

    @Override
    public void onGetMore() {
        // The page advances before the request, and a failure does not step it back, so the next
        // get-more asks for the page after that.
        mpage += 1;
        getInvitationTopicList(this, mpage, topic);
    }

    /**
     * 获取某话题下的帖子
     */
    private void getInvitationTopicList(Context context, final int page, Topic topic) {
        showLoad(context);
        API<List<Invitation>> api = new API<List<Invitation>>(context) {
            @Override
            public void success(List<Invitation> arg0) {
                loadDismiss();
                // Page 1 gives false and later pages give true, telling the adapter whether this
                // is the first page.
                boolean isMore = page == 1 ? false : true;
                discoverAdapter.setDatas(arg0, isMore);
                mHotTopicList.sendHandle(arg0.size());

            }

            @Override
            public void failure(HttpException arg0, String arg1) {
                loadDismiss();
                // Offline the current posts stay on screen, and only the list is told that 0 items
                // arrived.
                if (Utils.isNetworkAvailable(mContext)) {
                    boolean isMore = page == 1 ? false : true;
                    discoverAdapter.setDatas(null, isMore);
                }
                mHotTopicList.sendHandle(0);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "InvitationTopicList");
        params.put("page", page);
        params.put("pageSize", mHotTopicList.getPageSize());
        // Posts are selected by the topic's name, not by an id.
        params.put("topicName", topic.getName());

        api.request("api", params, new TypeToken<List<Invitation>>() {
        }.getType());
    }

}
