/*
 * Lists applications to join one club in a paged pull-to-refresh list. The club id comes from the
 * intent data. Refresh loads page 1 and load-more asks for the next page, and the adapter replaces
 * or appends rows depending on the page number. Every call to finish, including the one made on
 * Back, reports RESULT_OK to the caller.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.ClubApplyAdminAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.ClubApply;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * Serves as its own refresh, load-more and item-click listener and registers itself on the list in
 * initListeners.
 */
public class ClubApplyAdminActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
        View.OnClickListener {

    private RTPullListView mLvApply;
    private ClubApplyAdminAdapter mApplyAdapter;
    private Button mBtnAort;
    private IOSDialog mIosDialog;
    private TextView mTvApplyMumber, mTvLimitedPeople;
    private boolean timeout;
    private int status;
    private int mClubId;
    // 显示页
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clubapply_admin);
    }

    @Override
    protected void initViews() {
        mLvApply = (RTPullListView) findViewById(R.id.lv_apply_admin);
        mApplyAdapter = new ClubApplyAdminAdapter(mContext);
        mIosDialog = new IOSDialog(mContext);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_clubapply_admin);
        mLvApply.setPageSize(12);
        mLvApply.setAdapter(mApplyAdapter);
        // The intent data's toString must be a decimal integer, otherwise Integer.valueOf throws
        // NumberFormatException while the screen is set up.
        mClubId = Integer.valueOf(getIntentData().toString());
        mApplyAdapter.setStatus(status);
        // Puts the list into its click-to-refresh state, then calls onRefresh directly to load
        // page 1.
        mLvApply.clickToRefresh();
        onRefresh();
    }

    @Override
    protected void initListeners() {
        mLvApply.setOnItemClickListener(this);
        mLvApply.setOnRefreshListener(this);
        mLvApply.setOnGetMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onRefresh() {
        // Resets paging to 1, so the adapter replaces its rows instead of appending.
        mPage = 1;
        getClubApplyDatas(null, mClubId, mPage);
    }

    @Override
    public void onGetMore() {
        // Advances the page before the request; after a refresh, the first load-more asks for page
        // 2 and appends. A failed request does not step the page back.
        mPage++;
        getClubApplyDatas(null, mClubId, mPage);
    }

    private void getClubApplyDatas(Context context, int clubId, final int page) {
        showLoad(context);
        API<List<ClubApply>> api = new API<List<ClubApply>>(context) {

            @Override
            public void success(List<ClubApply> data) {
                ClubApplyAdminActivity.this.loadDismiss();
                // page != 1 is the append flag: page 1 replaces the adapter's rows and later pages
                // add to them. The number of rows received is passed to sendHandle.
                mApplyAdapter.setDatas(data, page != 1);
                mLvApply.sendHandle(data.size());
            }

            @Override
            public void failure(HttpException e, String content) {
                ClubApplyAdminActivity.this.loadDismiss();
                // On failure the adapter gets null with the same append flag, and the list is told
                // that zero rows arrived.
                mApplyAdapter.setDatas(null, page != 1);
                mLvApply.sendHandle(0);
            }
        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("command", "GetClubApplyList");
        map.put("page", page);
        // The page size is read back from the list, which initDatas set to 12, so the request and
        // the list use the same size.
        map.put("pageSize", mLvApply.getPageSize());
        map.put("clubId", mClubId);
        // Constants.CACHES.USER must be set by now, because getId is called on it directly.
        map.put("userId", Constants.CACHES.USER.getId());
        Type type = new TypeToken<List<ClubApply>>() {
        }.getType();
        api.request("api", map, type);
    }

    @Override
    protected void applySuccess(Context context, int loadId, int userId,
                                int status) {
        mApplyAdapter.getCount();

        super.applySuccess(context, loadId, userId, status);
    }

    private Handler mHandler =new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 4:
                    break;
                case 10:
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish, which sets the OK result.
        finish();
    }

    @Override
    public void finish() {
        // Sets RESULT_OK before finishing, so the caller sees OK however the screen is closed.
        setResult(RESULT_OK);
        super.finish();
    }
}
