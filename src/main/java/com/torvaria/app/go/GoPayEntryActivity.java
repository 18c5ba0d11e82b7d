/*
 * Shows the result of a payment. initDatas reads the order number and the paid activity from
 * shared preferences, takes the status code from the intent, fills the order fields and passes the
 * code to onResp. On status 2, onResp signs the current user up for the activity whose id
 * PayActivity holds, through apply and then applySuccess. For -2 and every other code, only the
 * texts and button styles change. Leaving by the back icon or by the button closes this screen
 * together with the payment and sport detail screens, and requests the activity detail again.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.weixin.paydemo.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 支付结果展示页
 * <p/>
 * 状态码说明 2 成功，-2 用户取消，其他 失败
 */
public class GoPayEntryActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvOrderId;
    private TextView mTvPayTime;
    private TextView mTvPayType;
    private TextView mTvOrderStatus;
    private String orderNo;
    /**
     * Code from getIntentType: 2 is success, -2 is cancelled, anything else is failure.
     */
    private int payStatus;
    private Active mActive;
    private TextView mTvPayInfo;
    private Button button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pay_entry);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public void onResp(int status) {
        mPreferences = mContext.getSharedPreferences("data", MODE_APPEND);
        if (status == 2) {
            showText("支付成功");
            // Sign-up runs only on status 2. The screen turns green at once, without waiting for
            // it, and the sign-up outcome is reported only by the toasts in apply and
            // applySuccess.
            apply(mContext, PayActivity.mActiveId, Constants.CACHES.USER.getId());
            mTvPayInfo.setText("支付成功");
            mTvPayInfo.setBackground(getResources().getDrawable(R.drawable.image_green_button));
            button.setBackground(getResources().getDrawable(R.drawable.image_green_button));
            button.setText("返回活动");

        } else if (status == -2) {
            showText("您取消了支付");
            // On cancel, mTvPayInfo and the button keep their layout appearance, and only the
            // order status text changes.
            mTvOrderStatus.setText("未支付");
        } else {
            showText("支付失败");
            mTvPayInfo.setText("支付失败");
            mTvPayInfo.setBackground(getResources().getDrawable(R.drawable.image_gray_button));
            mTvOrderStatus.setText("支付失败");
            button.setBackground(getResources().getDrawable(R.drawable.image_gray_button));

        }
    }

    @Override
    protected void initViews() {
        button = (Button) findViewById(R.id.btn_back_active);
        setTitle("订单详情");
        mTvOrderId = (TextView) findViewById(R.id.tv_order_id);
        mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        mTvPayType = (TextView) findViewById(R.id.tv_pay_type);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvPayInfo = (TextView) findViewById(R.id.tv_pay_info);

    }

    @Override
    protected void initDatas() {
        // mPreferences must already be set when initDatas runs, because onResp, which assigns it,
        // is only called at the end of this method.
        orderNo = mPreferences.getString("orderNo", "");
        payStatus = getIntentType();
        // mActive is dereferenced two statements below, so "payActive" must hold JSON that decodes
        // to an Active.
        mActive = JsonDecoder.jsonToObject(mPreferences.getString("payActive", ""),
                Active.class);

        mTvOrderId.setText(orderNo);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        // The time shown is when this screen is filled in, not a time taken from the order.
        String date = sDateFormat.format(new Date());
        mTvPayTime.setText(date);
        // A paytype of 0 shows 人民币支付, and any other value shows 动币支付.
        String s = mActive.getPaytype() == 0 ? "人民币支付" : "动币支付";
        mTvPayType.setText(s);
        Log.i("test", payStatus + "gopayStatus");

        onResp(payStatus);

    }

    @Override
    protected void initListeners() {
        button.setOnClickListener(this);
        getIbLeft().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_left:
                // Both cases close PayActivity and SportDetailActivity through their static
                // mInstance fields, so both must still be set. They then request the activity
                // detail with code 3 via mContext cast to BaseActivity, and finish this screen.
                PayActivity.mInstance.finish();
                SportDetailActivity.mInstance.finish();
                ((BaseActivity) mContext).getActiveDetail(mContext, PayActivity.mActiveId, 3);
                finish();
                break;
            case R.id.btn_back_active:
                PayActivity.mInstance.finish();
                SportDetailActivity.mInstance.finish();
                ((BaseActivity) mContext).getActiveDetail(mContext, PayActivity.mActiveId, 3);
                finish();
                break;


        }
    }

    /**
     * 参加活动
     *
     * @param context
     * @param activeId
     * @param userId
     */
    public void apply(Context context, final int activeId, final int userId) {
        API<String> api = new API<String>(context) {

            @Override
            public void success(String result) {
                loadDismiss();
                // Passes state 2, so after the base handling the override below shows the prompt
                // toast.
                applySuccess(context, activeId, userId, 2);
            }

            @Override
            public void failure(HttpException arg0, String arg1) {
                loadDismiss();
                showText("支付成功，但报名失败，请联系客服");
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Save");
        params.put("o", "UserActive");
        params.put("activeId", activeId);
        params.put("userId", userId);
        api.request("api", params, String.class);
    }

    @Override
    protected void applySuccess(Context context, int activeId, int userId, int state) {
        super.applySuccess(context, activeId, userId, state);
        // States 1 and 2 show the prompt toast and every other state shows the exit toast. apply
        // always passes 2 here.
        if (state == 1 || state == 2)
            showText(R.string.toast_apply_success_prompt);
        else
            showText(R.string.toast_apply_success_exit);
    }
}
