// Replacement of the WeChat pay example's PayActivity that the app carried: the pay page of a
// paid sport activity, started with the activity ("mActive") and maybe a price package
// ("mPackage"). It keeps the order number and the activity in the "data" preferences, where the
// result pages read them. Money (paytype 0) is paid through WeChat, whose answer opens
// WXPayEntryActivity; points open GoPayEntryActivity as paid (2), whose joining request lets the
// server take the points.
package com.weixin.paydemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvaria.app.go.GoPayEntryActivity;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.PricePackage;

import net.quanotec.app.base.utils.JsonDecoder;

public class PayActivity extends Activity implements View.OnClickListener {

	public static PayActivity mInstance;
	public static int mActiveId;

	private Active mActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mActive = (Active) getIntent().getSerializableExtra("mActive");
		PricePackage pricePackage = (PricePackage) getIntent().getSerializableExtra("mPackage");
		mActiveId = mActive.getId();
		getSharedPreferences("data", MODE_APPEND).edit()
				.putString("orderNo", mActiveId + "-" + System.currentTimeMillis())
				.putString("payActive", JsonDecoder.objectToJson(mActive)).commit();

		String price = pricePackage != null ? pricePackage.getPrice()
				: String.valueOf(mActive.getPrice());
		TextView tvInfo = new TextView(this);
		tvInfo.setText(mActive.getCallText() + "\n" + price
				+ (mActive.getPaytype() == 0 ? "元" : "动币"));
		Button btnPay = new Button(this);
		btnPay.setText("支付");
		btnPay.setOnClickListener(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tvInfo);
		layout.addView(btnPay);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (mActive.getPaytype() == 0) {
			WXAPIFactory.createWXAPI(this, null).sendReq(new PayReq());
		} else {
			startActivity(new Intent(this, GoPayEntryActivity.class).putExtra("intent_type", "2"));
		}
	}
}
