package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvaria.app.go.R;

public class NewGuideSecondFragment extends BaseFragment implements View.OnClickListener{
	
	private ImageView mIknow;
	private ImageView mItop;
	private RelativeLayout mContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_guide_second, container, false);
	}

	@Override
	public void initView() {
		mIknow=(ImageView)findViewById(R.id.iv_guid_iknow);
		mItop=(ImageView)findViewById(R.id.iv_guid_top);
		mContainer=(RelativeLayout)findViewById(R.id.rl_gudie_container);
	}

	@Override
	public void initDatas() {
		// Alpha runs from 0 to 255: both images end about 16% opaque, while 140 keeps the
		// container about 55% opaque, the reverse of the first page.
		mIknow.getBackground().setAlpha(40);
		mItop.getBackground().setAlpha(40);
		mContainer.getBackground().setAlpha(140);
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
