/*
 * Screen that reads a place from its intent and writes the address and the coordinates into two
 * text views. initViews must find the views before initDatas fills them.
 */
package com.torvaria.app.go.easemob.go.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torvaria.app.go.R;

/**
 * Shows a place passed in as "latitude", "longitude" and "address". There is no map here, so
 * the place is shown as text.
 */
public class BaiduMapActivity extends com.torvaria.app.go.BaseActivity {

	private TextView mTvAddress;
	private TextView mTvLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_baidu_map);
	}

	@Override
	protected void initViews() {
		mTvAddress = (TextView) findViewById(R.id.chat_tv_address);
		mTvLocation = (TextView) findViewById(R.id.chat_tv_location);
	}

	@Override
	protected void initDatas() {
		setTitle("位置信息");
		// A missing extra reads as 0, so an intent without coordinates shows 0.0 for both.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// A missing "address" extra leaves the address view empty.
		mTvAddress.setText(getIntent().getStringExtra("address"));
		mTvLocation.setText("纬度：" + latitude + "  经度：" + longitude);
	}

	@Override
	protected void initListeners() {
	}
}
