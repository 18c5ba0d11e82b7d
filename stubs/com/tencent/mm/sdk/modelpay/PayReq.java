// Stand-in for the WeChat SDK's PayReq: a payment request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * This request carries none of the SDK's signed order fields, such as appId, partnerId, prepayId,
 * nonceStr and sign.
 */
public class PayReq extends BaseReq {

	@Override
	public int getType() {
		return 5;
	}
}
