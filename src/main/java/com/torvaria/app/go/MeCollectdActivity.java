/*
 * Shows a paged, pull-to-refresh list of posts for the cached user. When type is 1 it shows the
 * posts the user found ("List" on Invitation); for any other type it shows collected posts
 * ("CollectionInvitationList"). The type is read once in initViews and chooses both the title and
 * which request runs. onRefresh resets mPage to 1 and onGetMore increments it; any page above 1
 * makes the adapter append rather than replace. Each response reports its item count to the list
 * through sendHandle, or 0 on failure. Pages hold 12 items.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.MeCollectAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.views.ContextMenuDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class MeCollectdActivity extends BaseActivity implements RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private RTPullListView mListView;
    private View mMessageHeadview;
    public RelativeLayout errorItem;
    public TextView errorText;
    private RelativeLayout mRlPromptContainer;
    private IOSDialog mDialog;
    private SharedPreferences mPreferences;
    private MeCollectAdapter meCollectAdapter;

    /**
     * 1 selects the user's own found posts; any other value selects collections. The adapter
     * receives it too.
     */
    private int type;
    public static final int EXIT_GROP_WIDTH = 100;
    public static final int DELETE_ITEM_WIDTH = 60;
    // 删除项文字大小
    public static final int DELETE_ITEM_TEXT_SIZE = 16;
    // 删除按钮
    public static final int INDEX_DELETE = 1;
    // 退出按钮
    public static final int INDEX_EXIT = 0;
    public static final int RED = Color.rgb(0xf9, 0x3f, 0x25);
    public static final int GRAY = Color.rgb(180, 180, 180);
    public static final ColorDrawable DELETE_ITEM_COLOR = new ColorDrawable(RED);
    public static final ColorDrawable EXIT_GROP_COLOR = new ColorDrawable(GRAY);
    private ContextMenuDialog mContextMenu;
    /**
     * Current 1-based page number sent with each request.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_find);
    }

    @Override
    public void initViews() {
        type = getIntentType();
        mListView = (RTPullListView) findViewById(R.id.lv_find);
        mRlPromptContainer = (RelativeLayout) findViewById(R.id.rl_prompt_container);
        meCollectAdapter = new MeCollectAdapter(this, type);
        mContextMenu = new ContextMenuDialog(mContext);
        mDialog = new IOSDialog(mContext);
    }

    @Override
    public void initDatas() {
        refreshTitle();
        mListView.setAdapter(meCollectAdapter);
        // Loads the first page through onRefresh, so mPage starts at 1.
        onRefresh();
    }

    @Override
    protected void initListeners() {
        mListView.setOnRefreshListener(this);
        mListView.setOnGetMoreListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int postion, long id) {

    }

    // 长按
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
        return false;
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        // Reloads page 1 with the request that matches the type.
        if (type == 1) {
            getmeDatas(mContext, Constants.CACHES.USER.getId(), mPage);
        } else {
            getSquareDatas(mContext, Constants.CACHES.USER.getId(), 2, mPage);
        }
    }

    @Override
    public void onGetMore() {
        // Moves to the next page before requesting it with the same type-based choice.
        mPage++;
        if (type == 1) {
            getmeDatas(mContext, Constants.CACHES.USER.getId(), mPage);
        } else {
            getSquareDatas(mContext, Constants.CACHES.USER.getId(), 2, mPage);
        }
    }

    public void notifyDataSetChanged() {
        if (meCollectAdapter != null) {
            meCollectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the title by type, removes the title drawable and hides the right button.
     */
    public void refreshTitle() {
        if (type == 1) {
            setTitle("我的发现");
        } else {
            setTitle("我的收藏");
        }
        getTvTitle().setCompoundDrawables(null, null, null, null);
        getIbRight().setVisibility(View.GONE);
        getResources().getColor(R.color.background_title_text_color);
    }

    private void getSquareDatas(Context context, Object userId, int type, final int page) {
        showLoad(context);
        API<List<Invitation>> api = new API<List<Invitation>>(context) {
            @Override
            public void success(List<Invitation> result) {
                loadDismiss();
                // Reports the number of items received, so the list can update its refresh and
                // load-more state.
                mListView.sendHandle(result.size());
                // The second argument is true for pages after the first, so those results are
                // appended; page 1 replaces the data.
                meCollectAdapter.setDatas(result, page != 1);
                meCollectAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(HttpException error, String msg) {
                loadDismiss();
                // A failure reports 0 items to the list.
                mListView.sendHandle(0);
                meCollectAdapter.notifyDataSetChanged();
            }


        };
        Map<String, Object> params = new HashMap<String, Object>();
        // Collection list request for the user, 12 items per page, with the type parameter fixed
        // at 2.
        params.put("command", "CollectionInvitationList");
        params.put("page", page);
        params.put("pageSize", 12);
        params.put("type", 2);
        params.put("userId", userId);

        api.request("api", params, new TypeToken<List<Invitation>>() {
        }.getType());
    }

    private void getmeDatas(Context context, Object userId, final int page) {
        showLoad(context);
        API<List<Invitation>> api = new API<List<Invitation>>(context) {
            @Override
            public void success(List<Invitation> result) {
                loadDismiss();
                mListView.sendHandle(result.size());
                meCollectAdapter.setDatas(result, page != 1);
            }

            @Override
            public void failure(HttpException error, String msg) {
                loadDismiss();
                mListView.sendHandle(0);
                // On failure the adapter gets null, with the same append flag as a success.
                meCollectAdapter.setDatas(null, page != 1);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        // Requests the user's own Invitation list, 12 items per page.
        params.put("command", "List");
        params.put("o", "Invitation");
        params.put("page", page);
        params.put("pageSize", 12);
        params.put("userId", userId);

        api.request("api", params, new TypeToken<List<Invitation>>() {
        }.getType());
    }
}
