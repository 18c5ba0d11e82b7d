/*
 * Shows an activity introduction taken from the launching intent, rendered as HTML with images
 * through URLImageParser when the type is 1, and as plain text otherwise.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.torvaria.app.go.utils.URLImageParser;
import com.torvaria.app.go.utils.Utils;

/**
 * 活动介绍页面
 */
public class ActiveIntroduceAtivity extends BaseActivity {
	private TextView mTvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_introduce_ativity);
	}

	@Override
	protected void initViews() {
		// initDatas writes into this view, so it must be bound before initDatas runs.
		mTvContent = (TextView) findViewById(R.id.tv_content);
		setTitle("活动介绍");
	}

	@Override
	protected void initDatas() {
		String context = getIntentData();
		int type = getIntentType();

		// type 1: HTML content, optionally packed as "...###...###content"
		if(type==1){
			// Only the third segment is rendered, and any fourth or later is dropped; for example,
			// "a###b###<p>x</p>" shows just "<p>x</p>".
			if(context.split("###").length > 2){				
				mTvContent.setText(Html.fromHtml(Utils.getNoneByContent(mContext, context.split("###")[2]), new URLImageParser(mTvContent),
						null));	
			}else{
				mTvContent.setText(Html.fromHtml(Utils.getNoneByContent(mContext, context), new URLImageParser(mTvContent),
						null));
			}		
		}else{
			// Any other type is shown verbatim, so HTML tags appear as raw text.
			mTvContent.setText(context);
		}	
	}

	@Override
	protected void initListeners() {

	}

}
