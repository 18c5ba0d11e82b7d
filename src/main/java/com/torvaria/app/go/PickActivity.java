/*
 * Collects a name, phone and address to exchange a good, which arrives as JSON intent data, for
 * the user's runMoney. initDatas closes the screen when there is no cached user. Otherwise it
 * fills the fields from a per-user entry in preferences, falling back to the cached phone and the
 * current location address. The exchange button validates the fields in order, saves them back
 * under the same key, then sends ExchangeGoods. On success the good's runMoney is subtracted from
 * the cached balance, the caches are updated, and the screen closes.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.quanotec.app.base.utils.JsonDecoder;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Good;
import com.torvaria.app.go.entitys.RealUser;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

public class PickActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtName;
	private EditText mEtTel;
	private EditText mEtAddress;
	private Good mGood;
	/**
	 * Copied from mGood in initDatas and used as goodsId in the request.
	 */
	private int mGoodId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick);
	}

	@Override
	protected void initViews() {
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtTel = (EditText) findViewById(R.id.et_tel);
		mEtAddress = (EditText) findViewById(R.id.et_address);
	}

	@Override
	protected void initDatas() {
		// A touch outside the window does not close the screen; the close button or a successful
		// exchange does.
		setFinishOnTouchOutside(false);
		if (Constants.CACHES.USER == null) {
			finish();
		} else {
			String key = "ExchangeGoods"
					+ Constants.CACHES.USER.getId();
			// For user id 42 the key is "ExchangeGoods42". getString returns null when nothing was
			// saved, and a null decoded user selects the fallback branch below.
			String json = mPreferences.getString(key, null);
			RealUser user = JsonDecoder.jsonToObject(json, RealUser.class);
			if (user == null) {
				mEtTel.setText(Constants.CACHES.USER.getTel());
				mEtAddress.setText(GoApplication.getInstance()
						.getLocationUtils().getAddress());
			}else{
				mEtName.setText(user.getName());
				mEtTel.setText(user.getTel());
				mEtAddress.setText(user.getAddress());
			}
			String jsonIntent = getIntentData();
			// The intent data must decode to a Good, because its id and runMoney are used later.
			mGood = JsonDecoder.jsonToObject(jsonIntent, Good.class);
			mGoodId = mGood.getId();
		}
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_dialog:
			finish();
			break;
		case R.id.btn_exchange:
			String name = getText(mEtName);
			String tel = getText(mEtTel);
			String address = getText(mEtAddress);
			// The checks run in order: name, phone, phone format, then address. The first failure
			// shows a toast and breaks out without saving or sending.
			if (name == null || name.isEmpty()) {
				showText(mEtName.getHint());
				break;
			}
			if (tel == null || tel.isEmpty()) {
				showText(mEtTel.getHint());
				break;
			}
			// A non-empty phone that fails Utils.isMobileNO shows toast_tel_error instead of the
			// hint.
			if (!Utils.isMobileNO(tel)) {
				showText(R.string.toast_tel_error);
				break;
			}
			if (address == null || address.isEmpty()) {
				showText(mEtAddress.getHint());
				break;
			}
			RealUser realUser = new RealUser();
			realUser.setName(name);
			realUser.setTel(tel);
			realUser.setAddress(address);
			// save
			SharedPreferences.Editor edit = mPreferences.edit();
			// The details are saved before the request is sent, so they prefill the form next time
			// even if the exchange fails.
			edit.putString("ExchangeGoods"
					+ Constants.CACHES.USER.getId(), JsonDecoder.objectToJson(realUser));
			edit.commit();
			//request exchange goods
			exchangeGoods(mContext, name, tel, address);
			break;
		default:
			break;
		}
	}

	private void exchangeGoods(Context context, String name, String tel,
			String address) {
		showLoad(context);
		API<String> api = new API<String>(context) {
			@Override
			public void success(String response) {
				// Updates the cached balance locally instead of reloading it.
				int runMoney = Constants.CACHES.USER.getRunMoney();
				// With a cached balance of 500 and a good costing 200, the new balance is 300.
				Constants.CACHES.USER.setRunMoney(runMoney - mGood.getRunMoney());
				updateCaches(Constants.CACHES.USER);
				showText(R.string.toast_exchange_goods);
				loadDismiss();
				finish();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				// On failure only the loading indicator is dismissed; the screen stays open with
				// the fields filled in.
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ExchangeGoods");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("goodsId", mGoodId);
		params.put("name", name);
		params.put("tel", tel);
		params.put("address", address);
		api.request("api", params, String.class);
	}
}
