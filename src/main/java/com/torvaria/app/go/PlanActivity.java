/*
 * Lists running plans for a user. The intent type selects the fragment page and the title, and the
 * intent data names the user, with the cached user as a fallback. Types 1 and 2 choose between the
 * "mine" and "theirs" titles by comparing that user's id with the cached user's id; any other type
 * gets the plain plan title. showFragment then attaches the PlanFragment to container_main.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.fragment.BaseFragment;
import com.torvaria.app.go.fragment.PlanFragment;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * <T>跑动计划页面</T>
 * 
 *
 */
public class PlanActivity extends BaseActivity {

	private PlanFragment mPlanFragment;
	private User mUser;
	private int intentType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		
	}
	
	@Override
	protected void initViews() {
		
		intentType = getIntentType();
		// Pages are zero-based while intent types start at 1, so type 2 selects page 1.
		mPlanFragment = (PlanFragment) new PlanFragment().setPage(intentType - 1);
	}

	@Override
	protected void initDatas() {
		
		mUser = JsonDecoder.jsonToObject(getIntentData(), User.class);
		if (mUser != null)
			setObject(mUser);
		else {
			setObject(Constants.CACHES.USER);
			mUser = Constants.CACHES.USER;
		}
		
		
		if (intentType == 1) {
			if (mUser.getId() == Constants.CACHES.USER.getId()) 
				setTitle(R.string.btn_me_release);//我发布的
			else
				setTitle(R.string.btn_he_release); //他发布的
		}
		else if (intentType == 2) {
			if (mUser.getId() == Constants.CACHES.USER.getId())
				setTitle(R.string.btn_me_join);//我参与的
			else
				setTitle(R.string.btn_he_join);//他参与的
		}
		else
			setTitle(R.string.btn_me_plan);//跑动计划
		
		showFragment(mPlanFragment);
	}

	@Override
	protected void initListeners() {
		
	}
	
	/**
	 * <p>显示Fragment</p>
	 * 
	 * @param fragment
	 *            
	 */
	public int showFragment(Fragment fragment) {
		// Returns 0 without committing when there is no fragment or it is already visible, so
		// repeated calls do not stack transactions.
		if (fragment == null || fragment.isVisible())
			return 0;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is added only once; later calls just show it.
		if (!fragment.isAdded())
			ft.add(R.id.container_main, fragment);
		ft.show(fragment).commit();
		// The result is the fragment's page for a BaseFragment and 0 otherwise.
		return fragment instanceof BaseFragment ? ((BaseFragment) fragment)
				.getPage() : 0;
	}

}
