/*
 * Shows club activities in a paged pull-to-refresh list, and any tapped row opens
 * SportDetailActivity. Refresh and load-more both call sendHandle(0) on the list and issue no
 * request of their own.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torvaria.app.go.adapter.LocationAdapter;

import net.quanotec.app.base.views.RTPullListView;

/**
 * 俱乐部活动界面
 */
public class ClubActiveActivity extends BaseActivity implements View.OnClickListener, RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {

    private RTPullListView mListView;
    private LocationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_active);
    }

    @Override
    protected void initViews() {
        mListView = (RTPullListView) findViewById(R.id.lv_club_active);
        mAdapter = new LocationAdapter(mContext);
    }

    @Override
    protected void initDatas() {
        super.setTitle(R.string.title_club_active);

        // Twelve rows per page, the same number that ClubActivity sends as pageSize.
        mListView.setPageSize(12);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initListeners() {
        mListView.setOnRefreshListener(this);
        mListView.setOnGetMoreListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is not used, so every row opens the same screen.
        intent(SportDetailActivity.class);
    }

    @Override
    public void onRefresh() {
        mListView.sendHandle(0);
    }

    @Override
    public void onGetMore() {
        mListView.sendHandle(0);
    }
}
