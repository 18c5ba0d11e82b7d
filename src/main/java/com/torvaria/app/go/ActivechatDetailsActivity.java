/*
 * Shows the settings screen for an activity's group chat. It decodes the activity from the
 * intent's JSON, lays out member avatars once the container width is known, and mirrors and
 * toggles the group's message block state through EMGroupManager. initDatas reads views and
 * options set in initViews, so it must run after them. updateGroup and change run SDK calls on a
 * new thread and post view changes back with runOnUiThread. The two switch icons share one state:
 * block icon visible means messages are blocked, unblock icon visible means they are not.
 */
package com.torvaria.app.go;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.easemob.go.activity.ChatActivity;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.IOSDialog;

public class ActivechatDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Avatars per row and number of rows; their product, 4, bounds how many member tiles
     * addLookPeopleDatas places.
     */
    public static final int COL_NUM = 4;
    public static final int ROW_NUM = 1;
    private RelativeLayout rl_switch_block_groupmsg;
    private Active mActive;
    private RelativeLayout mRelLook;
    /**
     * Gap in pixels between avatars and between rows, read from R.dimen.padding_edit in initDatas;
     * addLookPeopleDatas uses it both for margins and to size each tile.
     */
    private int mInterval;
    private ImageView iv_switch_block_groupmsg;
    private ImageView iv_switch_unblock_groupmsg;
    private ImageView mIvType;
    private ImageView mIvAvatar;
    private TextView mTvActiveName;
    private TextView mTvActiveTime;
    private TextView mTvActiveAddress;
    private TextView mTvActiveMumber;
    private TextView mTvExit;
    private TextView mTvActiveSponsor;
    private LinearLayout mLLUserContainer;
    /**
     * Created on the first change() call and reused for later toggles; its message is set again
     * before every show.
     */
    private ProgressDialog progressDialog;
    private LinearLayout mLinerInintClubnumber;
    /**
     * One dialog reused for the exit confirmation; cancelActive sets its message and buttons
     * before each show.
     */
    private IOSDialog mDialog;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activechat_details);
    }

    @Override
    protected void initViews() {
        mIvType = (ImageView) findViewById(R.id.iv_type);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvActiveName = (TextView) findViewById(R.id.tv_active_name);
        mTvActiveTime = (TextView) findViewById(R.id.tv_active_time);
        mTvActiveAddress = (TextView) findViewById(R.id.tv_active_address);
        mTvActiveMumber = (TextView) findViewById(R.id.tv_number);
        mTvExit = (TextView) findViewById(R.id.tv_exit);
        mTvActiveSponsor = (TextView) findViewById(R.id.tv_active_sponsor);
        mLLUserContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        mRelLook = (RelativeLayout) findViewById(R.id.rel_look);
        rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
        iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
        mDialog = new IOSDialog(this);

        // The default circle drawable covers loading, empty and failed URIs, images are cached in
        // memory and on disk, and RoundedBitmapDisplayer(100) rounds the corners with a 100-pixel
        // radius.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle)
                .showImageOnFail(R.drawable.default_avatar_cricle)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();

    }

    @Override
    protected void initDatas() {
        mInterval = getResources().getDimensionPixelOffset(
                R.dimen.padding_edit);
        // Only a TYPE_GROUP_ACTIVE intent carries the activity; its JSON data is decoded into
        // mActive, which every later step in this class reads.
        if (getIntentType() == Constants.TYPE.TYPE_GROUP_ACTIVE) {
            getIbRight().setImageResource(R.drawable.btn_chat_friend);
            mActive = JsonDecoder.jsonToObject(getIntentData(), Active.class);
        }

        setTitle(R.string.title_install);

        // The right button is hidden after its image is set above, so it does not show on this
        // screen.
        getIbRight().setVisibility(View.GONE);
        // The block switch row is hidden when the cached user's id equals the activity's user id;
        // with no cached user the row stays visible.
        if (Constants.CACHES.USER != null
                && Constants.CACHES.USER.getId() == mActive.getUserId()) {
            rl_switch_block_groupmsg.setVisibility(View.GONE);
        }

        // 动态获取用户列表，确定bar长度,必须在布局完成创建users列表
        ViewTreeObserver vtoContainer = mLLUserContainer.getViewTreeObserver();
        // The avatar tiles need the container's measured width, which exists only after layout, so
        // the work waits for the first pre-draw pass.
        vtoContainer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean isMeasured;

            @Override
            public boolean onPreDraw() {
                // isMeasured makes the tiles build once; the listener stays registered, and later
                // passes only return true so drawing goes on.
                if (!isMeasured) {
                    // 获取组件宽度
                    int width = mLLUserContainer.getMeasuredWidth();
                    List<User> users = mActive.getUsers();
                    if (users != null) {
                        // The member count label shows the user list size, or 0 when the activity
                        // has no user list.
                        mTvActiveMumber.setText(getString(
                                R.string.lable_people_number, users.size()));
                        addLookPeopleDatas(users, mLLUserContainer, width);

                    } else {
                        mTvActiveMumber.setText(getString(
                                R.string.lable_people_number, 0));
                    }
                    isMeasured = true;
                }
                return true;
            }
        });
        // Starts the server fetch that sets the initial switch icons; until it returns, the icons
        // keep their state from the layout.
        updateGroup();
    }

    @Override
    protected void initListeners() {
        iv_switch_block_groupmsg.setOnClickListener(this);
        iv_switch_unblock_groupmsg.setOnClickListener(this);
        rl_switch_block_groupmsg.setOnClickListener(this);
        mRelLook.setOnClickListener(this);
        mTvActiveMumber.setOnClickListener(this);
        mTvExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch row and both switch icons all route to change(), which picks the direction
        // from whichever icon is visible.
        switch (v.getId()) {
            case R.id.rel_look:
                getActiveDetail(this, mActive.getId(), 0);
                break;
            case R.id.tv_number:
                // Opens the member list, passing the whole activity serialized back to JSON with
                // the TYPE_GROUP_ACTIVE type.
                intent(MumberActivity.class,
                        JsonDecoder.objectToJson(mActive), Constants.TYPE.TYPE_GROUP_ACTIVE);
                break;
            case R.id.rl_switch_block_groupmsg:
                change();
                break;
            case R.id.iv_switch_block_groupmsg: // "关闭群消息"按钮打开状态
                change();
                break;
            case R.id.iv_switch_unblock_groupmsg:
                change();
                break;
            case R.id.tv_exit:
                cancelActive(mActive);

                mDialog.setNegativeButton(R.string.btn_cancel, null);
                mDialog.show();

                break;
            default:
                break;
        }
    }

    /**
     * If the block icon is visible, the group is unblocked; otherwise it is blocked. The SDK call
     * runs on a new thread while a progress dialog is shown. Success swaps the two icons. Failure
     * leaves them as they were and shows a toast. Both paths dismiss the dialog on the UI thread.
     */
    public void change() {
        if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
            EMLog.d("test", "change to unblock group msg");
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage("正在解除屏蔽...");
            progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMGroupManager.getInstance().unblockGroupMessage(
                                mActive.getGroupId());
                        // Views may only be changed on the UI thread, so the icon swap is posted
                        // with runOnUiThread after the blocking SDK call returns.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                iv_switch_block_groupmsg
                                        .setVisibility(View.INVISIBLE);
                                iv_switch_unblock_groupmsg
                                        .setVisibility(View.VISIBLE);

                                progressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),
                                        "解除群屏蔽失败，请检查网络或稍后重试 ",
                                        Toast.LENGTH_SHORT).show();
                            }

                        });

                    }
                }
            }).start();
        } else {
            // Read before the thread starts and made final so the inner runnables can use them:
            // st17 is the progress text and st18 the failure toast.
            final String st17 = getResources().getString(
                    R.string.group_is_blocked);
            final String st18 = getResources().getString(
                    R.string.group_of_shielding);
            EMLog.d("test", "change to block group msg");
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(st17);
            progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMGroupManager.getInstance().blockGroupMessage(
                                mActive.getGroupId());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                iv_switch_block_groupmsg
                                        .setVisibility(View.VISIBLE);
                                iv_switch_unblock_groupmsg
                                        .setVisibility(View.INVISIBLE);
                                progressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),
                                        st18, Toast.LENGTH_SHORT)
                                        .show();
                            }

                        });

                    }
                }
            }).start();

        }
    }

    /**
     * Fetches the group by mActive's group id from the server, stores it locally, then reads it
     * back from the local store. It shows the block icon if messages are blocked and the unblock
     * icon if not. An exception anywhere leaves both icons unchanged.
     */
    protected void updateGroup() {
        new Thread(new Runnable() {
            // Held as a field so the UI-thread runnable can read the group that the worker thread
            // fetched.
            private EMGroup group;

            @Override
            public void run() {
                try {
                    // 从服务器获取群组信息并更新到本地
                    EMGroup returnGroup = EMGroupManager.getInstance()
                            .getGroupFromServer(mActive.getGroupId());
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(
                            returnGroup);

                    group = EMGroupManager.getInstance().getGroup(
                            mActive.getGroupId());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (group.isMsgBlocked()) {
                                iv_switch_block_groupmsg
                                        .setVisibility(View.VISIBLE);
                                iv_switch_unblock_groupmsg
                                        .setVisibility(View.INVISIBLE);
                            } else {
                                iv_switch_block_groupmsg
                                        .setVisibility(View.INVISIBLE);
                                iv_switch_unblock_groupmsg
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Sets the dialog's message and buttons and shows it. On confirm, it calls cancelActiveChat
     * with the activity's group id and the cached user's id, passing a Handler. When a message
     * reaches that Handler, its callback finishes this screen and ChatActivity.mInstance.
     * Constants.CACHES.USER must be non-null here, as it is read for the comparison and the call.
     */
    private void cancelActive(final Active active) {
        if (active.getUserId() == Constants.CACHES.USER.getId()) {
            mDialog.setMessage(R.string.toast_cancel_chat_active);
            mDialog.setPositiveButton(R.string.btn_sure,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelActiveChat(mContext, active.getGroupId(),
                                    Constants.CACHES.USER.getId(), new Handler(
                                    new Handler.Callback() {

                                        @Override
                                        public boolean handleMessage(
                                                Message msg) {
                                            finish();
                                            // Also closes the chat screen held in
                                            // ChatActivity.mInstance, which must still be set when
                                            // the reply arrives.
                                            ChatActivity.mInstance.finish();
                                            return false;
                                        }
                                    }));

                        }
                    });

            mDialog.setNegativeButton(R.string.btn_cancel, null);
            mDialog.show();

        } else {
            mDialog.setMessage(R.string.toast_cancel_chat_active);
            mDialog.setPositiveButton(R.string.btn_sure,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelActiveChat(mContext, active.getGroupId(),
                                    Constants.CACHES.USER.getId(), new Handler(
                                    new Handler.Callback() {

                                        @Override
                                        public boolean handleMessage(
                                                Message msg) {
                                            finish();
                                            ChatActivity.mInstance.finish();
                                            return false;
                                        }
                                    }));

                        }
                    });

            mDialog.setNegativeButton(R.string.btn_cancel, null);
            mDialog.show();
        }
    }

    /**
     * Rebuilds the avatar tiles inside parent from users. With COL_NUM 4 and ROW_NUM 1, the outer
     * loop runs only for i = 0, so one row is built. Each tile is a square with side (width -
     * mInterval * 3) / 4. For a 1000 px width and mInterval 20, that is (1000 - 60) / 4 = 235 px.
     * An empty list leaves parent cleared with no row.
     */
    private void addLookPeopleDatas(final List<User> users,
                                    LinearLayout parent, int width) {
        // Returns with nothing changed when there is no parent container.
        if (parent == null)
            return;
        // 1.清除之前数据
        parent.removeAllViews();

        // 2.添加数据
        final int size = users.size();
        for (int i = 0; i < COL_NUM * ROW_NUM; i = i + COL_NUM) {
            if (i >= size)
                break;

            // 3.创建每一个child的父组件
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout layout = new LinearLayout(mContext);
            // Only rows after the first get a top margin of mInterval, so the gap sits between
            // rows and not above the first.
            if (i == 0) {
                childParams.setMargins(0, 0, 0, 0);
            } else {
                childParams.setMargins(0, mInterval, 0, 0);
            }
            layout.setLayoutParams(childParams);
            parent.addView(layout);

            int w = (width - mInterval * (COL_NUM - 1)) / COL_NUM;
            // 4.创建每一个child(每行4个child)
            for (int j = 0; j < COL_NUM; j++) {
                // position is the user's index in the list: row offset i plus column j, and the
                // inner loop stops once it passes the list size.
                final int position = i + j;
                if (position >= size)
                    break;

                final User user = users.get(position);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                        w, w);
                // Only tiles after the first in a row get a left margin of mInterval, matching the
                // three gaps subtracted when w was computed.
                if (j == 0) {
                    contentParams.setMargins(0, 0, 0, 0);
                } else {
                    contentParams.setMargins(mInterval, 0, 0, 0);
                }
                ImageView ivAvatar = new ImageView(mContext);
                ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
                layout.addView(ivAvatar, contentParams);

                // 4.1.加载数据
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tile at position 3 opens the member list rather than a single
                        // member.
                        if (position == 3) {
                            // 到成员列表
                            intent(MumberActivity.class,
                                    JsonDecoder.objectToJson(mActive),
                                    Constants.TYPE.TYPE_GROUP_ACTIVE);
                        } else {
                            // 1.登录判断
                            if (!isLogin()) {
                                return;
                            }
                            getUserById(mContext, user.getId(),
                                    new MRunnable<User>() {

                                        @Override
                                        public void run(User result) {

                                        }
                                    });

                        }
                    }
                });

                // The loop stops here for position 3 (COL_NUM - 1), before its image load, so that
                // tile keeps its click action but gets no avatar from this method. Positions 0 to
                // 2 load the user's getMidAvatar URL with the rounded options.
                if (position >= COL_NUM - 1)
                    break;
                mImageLoader.displayImage(user.getMidAvatar(), ivAvatar,
                        options);
            }
        }
    }
}
