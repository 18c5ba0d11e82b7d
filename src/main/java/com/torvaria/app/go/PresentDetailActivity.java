/*
 * Shows one exchangeable Good, decoded from the intent JSON, and decides whether it can be
 * redeemed. initDatas loads the image, builds an info line with the price struck through, renders
 * the HTML content with remote images, and sets the exchange button from the cached user's level
 * and balance. Because onResume runs initDatas again, the button follows the cached values each
 * time the screen returns. Tapping the button passes the Good as JSON to PickActivity.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Good;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.URLImageParser;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 积分兑换详情界面
 * 
 *
 */
public class PresentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mIvAvatar;
	private TextView mTvInfo, mTvContent;
	private Button mBtnExchange;
	private Good mGood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_detail);
	}
	
	@Override
	protected void initViews() {
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mBtnExchange = (Button) findViewById(R.id.btn_exchange);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_present_detail);
		mGood = JsonDecoder.jsonToObject(getIntentData(), Good.class);
		if (mGood == null) {
			finish();
			return;
		}

		mImageLoader.displayImage(mGood.getImage(), mIvAvatar, mOptions);
		String price = mGood.getPrice();
		// The name, price, run money, condition and number fill the resource's format arguments,
		// and the result is parsed as HTML.
		String info = getString(R.string.lable_present_info, mGood.getName(), price, mGood.getRunMoney(), mGood.getCondition(), mGood.getNumber());
		Spanned html = Html.fromHtml(info);
		SpannableString strike = new SpannableString(html);
		// The strike begins right after the name's characters and spans the formatted price label
		// plus one character; for example, a 4-character name and a 6-character label strike
		// indices 4 to 11, with the end exclusive.
		int start = mGood.getName().length();
		int end = start + getString(R.string.lable_present_price, price).length() + 1;
		strike.setSpan(new StrikethroughSpan(), start, end ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mTvInfo.setText(strike);
		// URLImageParser receives the content view so that images referenced in the HTML are drawn
		// into it.
		mTvContent.setText(Html.fromHtml(mGood.getContent(), new URLImageParser(mTvContent), null));
		User u = Constants.CACHES.USER;
		int sportMoney = u.getRunMoney();
		int level = u.getLevel();
		// Level is checked before balance, so a user short on both sees the level message. For
		// example, level 2 against condition 3 disables the button whatever the balance.
		if (level < mGood.getCondition()) {
			//等级不够
			mBtnExchange.setText(R.string.lable_selector_not);
			mBtnExchange.setEnabled(false);
		}
		else if(sportMoney < mGood.getRunMoney()) {
			//余额不够
			mBtnExchange.setText(R.string.lable_sport_money_not);
			mBtnExchange.setEnabled(false);
		}
		else {
			// Enabling explicitly matters because initDatas runs again on resume after an earlier
			// pass may have disabled the button.
			mBtnExchange.setText(R.string.btn_wan_exchange);
			mBtnExchange.setEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatas();
	}

	@Override
	protected void initListeners() {
		mBtnExchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_exchange:
			intentData(PickActivity.class, JsonDecoder.objectToJson(mGood));
			break;

		}
	}

}
