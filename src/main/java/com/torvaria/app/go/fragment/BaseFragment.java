/*
 * Base for the app's fragments. It caches the hosting BaseActivity in onCreate. In
 * onActivityCreated, once a view exists, it sets the background colour, calls initView, initDatas
 * and initListener in that order, then calls refreshTitle. Subclasses fill in those three hooks
 * and may override refresh and refreshTitle. Several helpers forward to the activity, including a
 * temp object stored on the activity, which every fragment of that activity reads and writes.
 */
package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;

public abstract class BaseFragment extends Fragment {

	private BaseActivity mActivity;
	private int mPage;

	private Object temp;

	private Fragment mFragment;


	private int mMenuHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires every host activity to extend BaseActivity. getBase returns null until
		// this has run.
		mActivity = (BaseActivity) getActivity();



	}

	/**
	 * Views are looked up first, so that data binding and listeners can use them.
	 */
	private final void initViews() {
		initView();
		initDatas();
		initListener();
	}

	protected final View findViewById(int id) {
		// Only valid after onCreateView has returned a view; before that, getView is null.
		return getView().findViewById(id);
	}

	public void refreshTitle() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {
			getView().setBackgroundColor(getResources().getColor(R.color.background_sport_fragment));
			initViews();
			refreshTitle();
		}

	}

	public final BaseActivity getBase() {
		return mActivity;
	}

	public abstract void initView();

	public abstract void initDatas();

	public abstract void initListener();

	public final Fragment getVisibaleFragment() {
		return mFragment;
	}

	public final void setVisibaleFragment(Fragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Reads from the activity on every call, so a value set by another fragment of the same
	 * activity is returned.
	 */
	public Object getTemp() {
		temp = getBase().getObject();
		return temp;
	}

	public void setTemp(Object temp) {
		getBase().setObject(temp);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isAdded())
			refresh();
	}

	protected final void finish() {
		getActivity().finish();
	}

	public boolean onBackPressed() {
		// Pops one back-stack entry if there is any. Returns true only when the stack was already
		// empty, telling the caller to handle back itself. With no activity, or when an exception
		// is printed before the count check, it also returns true.
		boolean toChat = true;
		try {
			if (mActivity != null) {
				FragmentManager manager = mActivity.getSupportFragmentManager();
				int count = manager.getBackStackEntryCount();


				if (!manager.isDestroyed() && count > 0) {
					manager.popBackStack();
				}
				toChat = count == 0 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return toChat;
	}

	/**
	 * 设置Fragment刷新后的内容
	 */
	public void refresh() {

	}

	/**
	 * 设置左侧菜单高度
	 */
	public final void setMenuHeight(int menuHeight) {
		mMenuHeight = menuHeight;
	}

	public final int getMenuHeight() {
		return mMenuHeight;
	}

	public final FragmentManager getSupportFragmentManager() {
		return getBase().getSupportFragmentManager();
	}

	public final int getPage() {
		return mPage;
	}

	public final BaseFragment setPage(int page) {
		mPage = page;
		return this;
	}

}
