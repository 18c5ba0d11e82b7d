/*
 * Shows the goods that can be exchanged for points in a grid. initDatas binds PresentAdapter to
 * the grid and starts a fetch whose success callback fills the adapter. Tapping an item serialises
 * that Good to JSON and passes it to PresentDetailActivity. The right title button opens
 * AboutSportMoneyActivity with the value 101.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.PresentAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Good;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 积分兑换界面
 * 
 *
 */
public class PresentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * One request for page 1 at this size is meant to return the whole list, and no further pages
	 * are ever requested.
	 */
	public static final int PAGE_SIZE = 1000;

	private GridView mGvPresent;
	private PresentAdapter mPresentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present);
	}

	@Override
	protected void initViews() {
		mGvPresent = (GridView) findViewById(R.id.gv_present);
		mPresentAdapter = new PresentAdapter((BaseActivity) mContext);
	}
	
	@Override
	protected void initDatas() {
		setTitle(R.string.title_present_exchange);
		getIbRight().setImageResource(R.drawable.btn_help);
		// The adapter is set before the request so the success callback fills a grid that is
		// already bound.
		mGvPresent.setAdapter(mPresentAdapter);
		getPresentList(mContext);
	}

	@Override
	protected void initListeners() {
		getIbRight().setOnClickListener(this);
		mGvPresent.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_right:
			intentData(AboutSportMoneyActivity.class, 101);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intentData(PresentDetailActivity.class,
				JsonDecoder.objectToJson(parent.getItemAtPosition(position)));
	}

	private void getPresentList(final Context c) {
		// Both callbacks dismiss the loading indicator; a failure leaves the grid's current
		// contents untouched.
		API<List<Good>> api = new API<List<Good>>(c) {

			public void success(List<Good> results) {
				loadDismiss();
				mPresentAdapter.setDatas(results, false);
			}

			public void failure(HttpException e, String msg) {
				loadDismiss();
			}
		};
		// Asks the "api" endpoint to run the List command on the Goods object for page 1.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "Goods");
		params.put("page", 1);
		params.put("pageSize", PAGE_SIZE);
		api.request("api", params,
				new TypeToken<List<Good>>() {
				}.getType());
	}
}
