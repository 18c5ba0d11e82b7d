/*
 * Shows users with the same sport interest, nine per page, and lets the current user follow all of
 * them at once. initViews starts the first page load and creates the adapter. getFunnyManDatas
 * fetches a page and keeps it in TempUser, which both the grid and the follow-all action read. The
 * exchange button advances the page and fetches again. The follow-all button builds an id list
 * from TempUser and sends it through BatchFollowUser, which reports success back through a Handler
 * message with what 3.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.FunnyManAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.views.myGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.utils.exception.HttpException;

/**
 * 认识趣味达人Activity
 */
public class FunnyManActivity extends BaseActivity implements View.OnClickListener {

    private myGrid mGvFunnyMan; // 趣味达人展示表
    private ImageView mIvExit; // 退出的关闭按钮
    private Button mBtnActionAll; // 全部关注按钮
    private Button mBtnExChange; // 换一批按钮
    private FunnyManAdapter mFunnyManAdapter; // 趣味达人适配器
    /**
     * Both loaders call showLoad and loadDismiss through this field, so onCreate assigns it before
     * setContentView and before any request can start.
     */
    private BaseActivity mActivity;
    /**
     * Page number sent to the server. It starts at 1 and only grows, by one for each exchange
     * click: the first click asks for page 2, the next for page 3.
     */
    private int page = 1;
    /**
     * Users from the last successful page. Follow-all reads this list to pick who to follow, and
     * the follow callback marks its entries as friends.
     */
    private List<User> TempUser;
    public static int Sporttag = 0;
    /**
     * Static, so users added by follow-all stay here after the activity finishes and keep
     * accumulating across clicks and instances.
     */
    public static List<User> FuunyUser = new ArrayList<User>();
    private ScrollView mSvContainer;

    @Override
    protected void initViews() {
        getFunnyManDatas(this, page);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A transparent window background lets the screen behind show through around this layout.
        window.setBackgroundDrawableResource(android.R.color.transparent); // 设置窗口透明
        window.setAttributes(lp);
        mGvFunnyMan = (myGrid) findViewById(R.id.gv_funny_man);
        mIvExit = (ImageView) findViewById(R.id.iv_exit);
        mBtnActionAll = (Button) findViewById(R.id.btn_action_all);
        mBtnExChange = (Button) findViewById(R.id.btn_exchange);
        mSvContainer = (ScrollView) findViewById(R.id.sv_conatiner);

        mFunnyManAdapter = new FunnyManAdapter(this);
    }

    @Override
    protected void initDatas() {

    }

    /**
     * Comma-separated ids built by follow-all. It is reset on every click so ids from an earlier
     * click are not sent again.
     */
    private String Idlist = "";
    @Override
    protected void initListeners() {
        mBtnActionAll.setOnClickListener(this);
        mBtnExChange.setOnClickListener(this);
        mIvExit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingAble = false;
        mActivity = this;
        setContentView(R.layout.view_pop_funny_man_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exchange:
                page++;
                getFunnyManDatas(mActivity, page);
                break;
            case R.id.btn_action_all:
                Idlist = "";
                if (TempUser != null) {
                    // Only users whose isFriend is 0 are collected. For example, ids 5, 7 and 9
                    // with 7 already followed give "5,9,", with a trailing comma. If TempUser is
                    // null or everyone is already followed, Idlist stays "" and the request is
                    // still sent.
                    for (int i = 0; i < TempUser.size(); i++) {
                        if (TempUser.get(i).getIsFriend() == 0) {
                            FuunyUser.add(TempUser.get(i));// 做关注
                            Idlist += TempUser.get(i).getId() + ",";
                            Log.i("test", TempUser.get(i).getNickname() + "/n");
                        }
                    }
                }
                BatchFollowUser(mActivity, Idlist, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // 3 is the code BatchFollowUser sends on success, and other messages are
                        // ignored. Every user in TempUser is then flagged as a friend, not only
                        // those in the id list. Returning false lets the Handler's own
                        // handleMessage run as well.
                        if (msg.what == 3) {
                            if (TempUser != null) {
                                for (int i = 0; i < TempUser.size(); i++) {
                                    TempUser.get(i).setIsFriend(1);
                                }
                                mFunnyManAdapter.setDatas(null, false);
                                mFunnyManAdapter.notifyDataSetChanged();
                            }
                        }
                        return false;
                    }
                }));

                break;
            case R.id.iv_exit:
                finish();
                break;
        }

    }

    /**
     * 获取趣味达人信息
     *
     * @param context
     * @param page
     */

    public void getFunnyManDatas(Context context, int page) {
        mActivity.showLoad(context);
        API<List<User>> api = new API<List<User>>(context) {

            @Override
            public void success(List<User> arg0) {
                mActivity.loadDismiss();
                // page here is the method parameter, not the field. Page 1 gives isMore false and
                // any later page gives true; for example, the third exchange click (page 4) passes
                // true.
                boolean isMore = page == 1 ? false : true;
                TempUser = arg0;
                mFunnyManAdapter.setDatas(arg0, isMore);
                mGvFunnyMan.setAdapter(mFunnyManAdapter);
                Log.i("test", arg0.toString() + "arg0");
            }

            @Override
            public void failure(HttpException arg0, String arg1) {
                mActivity.loadDismiss();
                // On failure TempUser keeps the previous page, so follow-all still acts on the
                // users that were last loaded.
                boolean isMore = page == 1 ? false : true;
                mFunnyManAdapter.setDatas(null, isMore);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "SameInterestUserList");
        params.put("page", page);
        params.put("page", page);
        params.put("pageSize", 9);// 每页9条数据
        // Needs the cached user in Constants.CACHES.USER. The coordinates come from the
        // application's location utils at the moment of the request.
        params.put("userId", Constants.CACHES.USER.getId());
        double longitude = GoApplication.getInstance().getLocationUtils().getLongitude();
        double latitude = GoApplication.getInstance().getLocationUtils().getLatitude();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("sportType", Constants.CACHES.USER.getSportType());
        Log.i("test", Constants.CACHES.USER.getSportType() + "ddfdfdfdfd");
        api.request("api", params, new TypeToken<List<User>>() {
        }.getType());
    }

    /**
     * 批量加关注
     *
     * @param context
     * @param friendIds
     * @param handler
     */
    public void BatchFollowUser(Context context, String friendIds, final Handler handler) {
        mActivity.showLoad(context);
        API<String> api = new API<String>(context) {
            @Override
            public void success(String arg0) {
                mActivity.loadDismiss();
                // With a null handler only the success toast appears.
                if (handler != null) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
                showText("关注所有成功");

            }

            @Override
            public void failure(HttpException arg0, String arg1) {
                // On failure no message is sent, so the friend flags in TempUser are left
                // unchanged.
                mActivity.loadDismiss();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "BatchFollowUser");
        params.put("userId", Constants.CACHES.USER.getId());
        params.put("friendIds", friendIds);
        api.request("api", params, String.class);
    }

}
