/*
 * Shows the result of a payment made through the WXAPI SDK and reports it to the server. onCreate
 * and onNewIntent pass the intent to api.handleIntent, which calls onResp. For pay responses,
 * onResp sends the outcome through PayStatusUpdate and updates the labels. On success it also
 * closes PayActivity and registers the user for the active through apply. initDatas fills the
 * order fields from the "data" preferences, and onClick closes the payment screens and reopens the
 * active detail, choosing the detail type from status.
 */
package com.torvaria.app.go.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportDetailActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weixin.paydemo.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener {
	
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private String orderNo;
    private Button button;
    /**
     * Stays 1 until a successful payment sets it to 0; onClick reads it to choose the detail type.
     */
    private int status = 1;
    private TextView mTvOrderId;
    private TextView mTvPayTime;
    private TextView mTvPayType;
    private TextView mTvOrderStatus;
    private TextView mTvPayInfo;
    private Active mActive;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // handleIntent reads the SDK result from the intent and calls onReq or onResp on this
        // handler.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest result intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        mPreferences = mContext.getSharedPreferences("data", MODE_APPEND);
        // orderNo is whatever initDatas read from preferences.
        showText(orderNo);
        // 5: 微信支付回调
        if (resp.getType() == 5) {
            if (resp.errCode == -2) {
                showText("您取消了支付");
                // Outcomes map to server status codes: cancel reports -2, failure -1, and success
                // 2, not 0.
                PayStatusUpdate(mContext, orderNo, -2);
                mTvOrderStatus.setText("未支付");
                button.setBackground(getResources().getDrawable(R.drawable.image_gray_button));
            } else if (resp.errCode == -1) {
                showText("支付失败");
                PayStatusUpdate(mContext, orderNo, -1);
                mTvPayInfo.setText("支付失败");
                mTvPayInfo.setBackground(getResources().getDrawable(R.drawable.image_gray_button));
                mTvOrderStatus.setText("支付失败");
                button.setBackground(getResources().getDrawable(R.drawable.image_gray_button));
            }
            if (resp.errCode == 0) {
                showText("支付成功");
                // Marks success so that onClick's back arrow opens the detail with type 3.
                status = 0;
                PayStatusUpdate(mContext, orderNo, 2);
                // PayActivity may already be closed, so its static instance is checked first.
                if (PayActivity.mInstance != null) {
                    PayActivity.mInstance.finish();
                }
                // Registration uses the static active id from PayActivity and the cached current
                // user.
                apply(mContext, PayActivity.mActiveId, Constants.CACHES.USER.getId());
                mTvPayInfo.setText("支付成功");
                mTvPayInfo.setBackground(getResources().getDrawable(R.drawable.image_green_button));
                button.setBackground(getResources().getDrawable(R.drawable.image_green_button));
            }
        }
    }

	@Override
	protected void initViews() {
		
		button      = (Button) findViewById(R.id.btn_back_active);
		setTitle("订单详情");
		mTvOrderId  = (TextView) findViewById(R.id.tv_order_id);
		mTvPayTime  = (TextView) findViewById(R.id.tv_pay_time);
		mTvPayType  = (TextView) findViewById(R.id.tv_pay_type);
		mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
		mTvPayInfo  = (TextView) findViewById(R.id.tv_pay_info);
	}

	@Override
	protected void initDatas() {
		orderNo     = mPreferences.getString("orderNo", "");
		// payActive holds JSON for the active being paid for; its paytype drives the label below.
		mActive     = JsonDecoder.jsonToObject(mPreferences.getString("payActive", ""), Active.class);
		mTvOrderId.setText(orderNo);
		// "hh" is a 12-hour clock with no AM/PM marker, so 14:05:09 shows as 02:05:09. The time
		// shown is when this screen loads.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		String date  = sDateFormat.format(new Date());
		mTvPayTime.setText(date);
		// Paytype 0 shows the RMB label; any other value shows the coin label.
		String s     = mActive.getPaytype() == 0 ? "人民币支付" : "动币支付";
		mTvPayType.setText(s);
	}

	@Override
	protected void initListeners() {
		button.setOnClickListener(this);
		getIbLeft().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes both payment screens and reopens the detail: type 3 after a
		// successful payment, otherwise the active's own type.
		case R.id.iv_left:
		if (status== 0) {
			PayActivity.mInstance.finish();
			SportDetailActivity.mInstance.finish();
			((BaseActivity)mContext).getActiveDetail(mContext, PayActivity.mActiveId,3);
		} else {
			PayActivity.mInstance.finish();
			SportDetailActivity.mInstance.finish();
			((BaseActivity)mContext).getActiveDetail(mContext, PayActivity.mActiveId,mActive.getType());
		}
		finish();
			break;
		// The back button always reopens the detail with type 3.
		case R.id.btn_back_active:
			PayActivity.mInstance.finish();
			SportDetailActivity.mInstance.finish();
			((BaseActivity)mContext).getActiveDetail(mContext, PayActivity.mActiveId,3);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends a Save command for UserActive. Success goes to applySuccess with status 2; failure
	 * tells the user the payment went through but registration did not.
	 */
	public void apply(final Context context, final int activeId, final int userId) {
		API<String> api = new API<String>(context) {

			@Override public void success(final String arg0) {
				loadDismiss();
				applySuccess(context, activeId, userId,2);
			}

			@Override public void failure(final HttpException arg0, final String arg1) {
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
	protected void applySuccess(Context context, int activeId, int userId, int status) {
		super.applySuccess(context, activeId, userId, status);
		// apply always passes 2, so that path shows the prompt message.
		if (status == 1 || status == 2) {
			showText(R.string.toast_apply_success_prompt);
		} else {
			showText(R.string.toast_apply_success_exit);
		}
	}
    /**
     * Only reports the status; both callbacks just dismiss loading, and the result is not checked.
     */
    public void PayStatusUpdate(final Context context, final String orderNo, final int status) {
      API<String> api = new API<String>(context) {

          @Override public void success(final String arg0) {
              loadDismiss();
          }

          @Override public void failure(final HttpException arg0, final String arg1) {
              loadDismiss();
          }
      };
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("command", "PayStatusUpdate");
      params.put("orderNo",orderNo);
      params.put("status", status);
      api.request("api", params, String.class);
  }
}
