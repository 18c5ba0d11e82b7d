/*
 * Hosts a NearbyFragment in container_main under the nearby-friends title. initViews always
 * creates a new fragment, but initDatas replaces it with one already in the container and only
 * adds the new one when none is found.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torvaria.app.go.fragment.NearbyFragment;

public class NearbyActivity extends BaseActivity {

	private NearbyFragment mNearbyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
	}

	@Override
	protected void initViews() {
		mNearbyFragment = new NearbyFragment();
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_nearby_friend);
		// After recreation the fragment manager can already hold a NearbyFragment there; reusing
		// it and returning skips the add, so two fragments never stack.
		if (getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof NearbyFragment) {
			mNearbyFragment = (NearbyFragment) getSupportFragmentManager().findFragmentById(R.id.container_main);
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container_main, mNearbyFragment);
		transaction.show(mNearbyFragment).commit();
	}

	@Override
	protected void initListeners() {
	}
}
