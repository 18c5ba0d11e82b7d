// Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat app here: sendReq answers at
// once the way WeChat does, by opening the app's <package>.wxapi.WXPayEntryActivity, whose
// handleIntent hands the answer to its handler. The answer is "cancelled" (-2), so nothing is
// ever paid, unless a test sets another result with setPayResult.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wxapi_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";

	private static int sPayResult = -2;

	public static void setPayResult(int errCode) {
		sPayResult = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// This always answers true. The SDK's registerApp answers false when WeChat is
				// missing or the app fails its check.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName()
						+ ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, sPayResult);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
						intent.getIntExtra(EXTRA_ERR_CODE, -2)));
				return true;
			}
		};
	}
}
