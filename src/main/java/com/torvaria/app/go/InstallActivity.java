/*
 * A settings screen that switches two kinds of new-message notification on or off, checks for app
 * updates, clears caches and logs the user out. initViews must run before initDatas and
 * initListeners, because both use the views and the "data" preferences it binds. Chat notification
 * state is read from the chat SDK's options, changed in place, and passed back to the SDK and the
 * helper model on each toggle. The push toggle is saved under "isjpush" in the "data" preferences.
 * Each toggle is drawn as a pair of image views, and exactly one of the pair is visible at a time.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.HXSDKHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.quanotec.app.base.utils.DataCleanManager;
import net.quanotec.app.base.utils.Utils;

public class InstallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fetched from the chat manager in initDatas; every chat toggle changes this object and then
     * hands it back through setChatOptions.
     */
    private EMChatOptions mChatOptions;
    private TextView mTvCachesSize;
    /**
     * Each toggle is a pair: the plain image shows while that notification is off and the Open
     * image while it is on, and clicking either one requests the opposite state.
     */
    private ImageView mIvGoodAttitude, mIvGoodAttitudeOpen, mIvjpushGoodAttitude, mIvjpushGoodAttitudeOpen;

    /**
     * The "data" preferences hold only the "isjpush" flag here; the editor is created once in
     * initViews and reused by every push toggle.
     */
    private SharedPreferences spf;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
    }

    @Override
    protected void initViews() {
        spf = getSharedPreferences("data", Context.MODE_APPEND);
        editor = spf.edit();

        mIvGoodAttitude = (ImageView) findViewById(R.id.btn_not_disturbing);
        mIvGoodAttitudeOpen = (ImageView) findViewById(R.id.btn_not_disturbing_open);
        mIvjpushGoodAttitude = (ImageView) findViewById(R.id.btn_not_disturbing_jpush);
        mIvjpushGoodAttitudeOpen = (ImageView) findViewById(R.id.btn_not_disturbing_open_jpush);
        mTvCachesSize = (TextView) findViewById(R.id.tv_caches_size);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_install);
        mChatOptions = EMChatManager.getInstance().getChatOptions();
        // Re-applies the SDK's current enabled flag through the toggle helper, which also sets
        // vibrate, sound and speaker to that same value and saves it. For example, an enabled flag
        // of false turns all four off on every visit.
        setNotifyBySoundAndVibrate(mChatOptions.getNotificationEnable());

        // A missing key counts as enabled, so the first visit shows the push toggle on and applies
        // its silence setting.
        boolean isjpush = spf.getBoolean("isjpush", true);
        setNotifyBySoundjpush(isjpush);
        mTvCachesSize.setText(null);
    }

    @Override
    protected void initListeners() {
        mIvGoodAttitude.setOnClickListener(this);
        mIvGoodAttitudeOpen.setOnClickListener(this);
        mIvjpushGoodAttitude.setOnClickListener(this);
        mIvjpushGoodAttitudeOpen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:// 分享
                showShare();
                break;
            case R.id.btn_feedback:// 问题反馈
                intent(ConversationActivity.class);
                break;
            case R.id.btn_agreement:// 服务协议
                intentType(ServiceActivity.class, -1);
                break;
            case R.id.btn_introduction:// 功能说明
                intentType(ServiceActivity.class, 0);
                break;
            case R.id.btn_update:// 检查更新
                if (!Utils.isNetworkAvailable(mContext)) {
                    // 网络不可用
                    showText(getString(R.string.toast_net_exception));
                }
                // With auto popup off, the listener below decides what to show. Wifi-only is
                // turned off, so the check may run on any network.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.forceUpdate(mContext);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                try {
                                    // Each branch catches exceptions, so a failure while showing
                                    // the dialog or a toast only prints a stack trace.
                                    UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1: // has no update
                                try {
                                    showText(getString(R.string.toast_update_promp));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3: // time out
                                try {
                                    showText(getString(R.string.toast_net_exception));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_not_disturbing:// 新消息打开
                setNotifyBySoundAndVibrate(true);
                break;
            case R.id.btn_not_disturbing_open:// 新消息关闭
                setNotifyBySoundAndVibrate(false);
                break;
            case R.id.btn_not_disturbing_jpush:
                setNotifyBySoundjpush(true);
                break;
            case R.id.btn_not_disturbing_open_jpush:
                setNotifyBySoundjpush(false);
                break;
            case R.id.btn_modify_password:// 修改密码
                intent(ModifyPwdActivity.class);
                break;
            case R.id.btn_blacklist:// 黑名单
                intent(BlacklistActivity.class);
                break;
            case R.id.btn_clear_cache:// 清除缓存
                // The loader is shown on the UI thread and the image-loader and file caches are
                // wiped on a worker thread. The toast and the dismissal are then posted back with
                // runOnUiThread, because views must be touched on the UI thread.
                showLoad(mContext);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mImageLoader.clearDiscCache();
                        mImageLoader.clearMemoryCache();
                        DataCleanManager.cleanExternalCache(mContext);
                        DataCleanManager.cleanFiles(mContext);
                        DataCleanManager.cleanInternalCache(mContext);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showText(R.string.toast_clean_cache_success);
                                loadDismiss();
                            }
                        });

                    }
                }).start();
                break;
            case R.id.btn_logout:// 退出当前用户
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * 视图设置新消息提醒
     *
     * @param notifyBySound
     */
    private void setNotifyBySoundAndVibrate(boolean notifyBySound) {
        // 设置新消息提醒
        if (notifyBySound) {
            // The options object is only changed in memory until setChatOptions below hands it to
            // the chat manager. The model write then keeps the saved flag in step with it.
            mIvGoodAttitude.setVisibility(View.INVISIBLE);
            mIvGoodAttitudeOpen.setVisibility(View.VISIBLE);
        } else {
            mIvGoodAttitudeOpen.setVisibility(View.INVISIBLE);
            mIvGoodAttitude.setVisibility(View.VISIBLE);
        }
        // 设置是否开启新消息提醒
        mChatOptions.setNotificationEnable(notifyBySound);
        // 设置消息是否以震动的方式通知
        mChatOptions.setNoticedByVibrate(notifyBySound);
        // 设置消息是以声音的方式通知
        mChatOptions.setNoticeBySound(notifyBySound);
        // 设置是否使用扬声器播放
        mChatOptions.setUseSpeaker(notifyBySound);
        // 应用修改到环信的配置中
        EMChatManager.getInstance().setChatOptions(mChatOptions);
        // 本地保存标记
        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(notifyBySound);
    }

    /**
     * Updates the push toggle images, sets the push library's silence period and saves the flag
     * under "isjpush". True passes a period from hour 0 minute 1 to hour 23 minute 59, and false
     * passes zero for all four bounds. commit writes synchronously, so the value is stored before
     * the method returns.
     */
    private void setNotifyBySoundjpush(boolean notifyBySound) {
        if (notifyBySound) {
            mIvjpushGoodAttitude.setVisibility(View.INVISIBLE);
            mIvjpushGoodAttitudeOpen.setVisibility(View.VISIBLE);
            JPushInterface.setSilenceTime(getApplicationContext(), 0, 1, 23, 59);

        } else {
            mIvjpushGoodAttitudeOpen.setVisibility(View.INVISIBLE);
            mIvjpushGoodAttitude.setVisibility(View.VISIBLE);
            JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 0, 0);
        }

        editor.putBoolean("isjpush", notifyBySound);
        editor.commit();
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The loader stays up until one of the two callbacks dismisses it.
        showLoad(mContext, getResources().getString(R.string.Are_logged_out));
        // onSuccess and onError act, and progress is ignored.
        GoApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                // Callbacks are posted to the UI thread before any view is touched. On success the
                // cached user is dropped and the saved "user" string is emptied, then every open
                // activity is closed and the login screen is started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.CACHES.USER = null;
                        mPreferences.edit().putString("user", "").commit(); // 清除用户数据
                        loadDismiss();
                        GoApplication.getInstance().closeAll();
                        intent(LoginActivity.class);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // On failure nothing is cleared: the loader is hidden and the SDK's message is
                // shown as a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDismiss();
                        showText(message);
                    }
                });
            }
        });
    }
}
