/*
 * Shows the picture board for one activity. initDatas decodes an Active from the intent data and
 * closes the screen when decoding fails; otherwise it gives the Active's id to a SquareFragment
 * added into container_picture. Tapping nav_bar opens UploadPictureActivity with that same id, so
 * both screens work on one Active.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.view.View;

import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.fragment.SquareFragment;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * <T>晒图页面</T>
 * 
 */
public class PictureActivity extends BaseActivity implements
		View.OnClickListener {

	private SquareFragment mSquareFragment;
	private View mNavView;
	
	private Active mActive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
	}

	@Override
	protected void initViews() {
		// The fragment is created here but added in initDatas, which needs this method to have run
		// first.
		mSquareFragment = new SquareFragment();
		mNavView = findViewById(R.id.nav_bar);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_sport_picture);
		
		mActive = JsonDecoder.jsonToObject(getIntentData(), Active.class);
		// Returning before the fragment is added means it is never shown without an id.
		if (mActive == null) {
			finish();
			return;
		}
		
		mSquareFragment.setActiveId(mActive.getId());
		getSupportFragmentManager().beginTransaction().add(R.id.container_picture, mSquareFragment).show(mSquareFragment).commit();
		
	}

	@Override
	protected void initListeners() {
		mNavView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_bar:
			intentType(UploadPictureActivity.class, Integer.valueOf(mActive.getId()));
			break;
		default:
			break;
		}

	}

}
