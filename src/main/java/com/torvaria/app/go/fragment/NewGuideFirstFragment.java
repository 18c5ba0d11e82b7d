package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvaria.app.go.R;

public class NewGuideFirstFragment extends BaseFragment implements View.OnClickListener{
	private ImageView mIknow;
	private RelativeLayout mContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_guide_first, container, false);
	}

	@Override
	public void initView() {
		mIknow = (ImageView) findViewById(R.id.iv_guid_iknow);
		mContainer = (RelativeLayout) findViewById(R.id.rl_gudie_container);
	}

	@Override
	public void initDatas() {
		// Drawable alpha runs from 0 (clear) to 255 (opaque): 140 leaves the image about 55%
		// opaque, 40 the container about 16%.
		mIknow.getBackground().setAlpha(140);
		mContainer.getBackground().setAlpha(40);
	}

	@Override
	public void initListener() {
		mIknow.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
