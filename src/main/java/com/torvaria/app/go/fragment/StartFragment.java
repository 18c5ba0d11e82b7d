/*
 * One guide page: shows a background image and a second image from a two-element resource array.
 * On the last page it also offers login and register buttons, which open those screens and close
 * the host. newInstance stores the values both in fields and in the argument Bundle, and
 * onCreateView reads them back from the Bundle.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvaria.app.go.IntroduceActivity;
import com.torvaria.app.go.LoginActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.RegisterAcivity;

/**
 * 引导页面
 */
public class StartFragment extends Fragment implements View.OnClickListener {

	private int[] mContent;
	private boolean mIsLastPic;

	private Button mBtnIntentLogin;
	private LinearLayout mLParentLogin;
	private Button mBtnIntentRegist;

	private IntroduceActivity mActivity;

	/**
	 * Arguments also go into the Bundle because the system recreates fragments with the
	 * no-argument constructor and restores only their arguments.
	 */
	public static StartFragment newInstance(int[] content, boolean isLastPic) {
		StartFragment mStartFragment = new StartFragment();
		mStartFragment.mContent = content;
		mStartFragment.mIsLastPic = isLastPic;
		Bundle args = new Bundle();
		args.putIntArray("content", content);
		args.putBoolean("isLastPic", isLastPic);
		mStartFragment.setArguments(args);
		return mStartFragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			mContent = args.getIntArray("content");
			mIsLastPic = args.getBoolean("isLastPic");
		}
		View view = inflater.inflate(R.layout.fragment_start, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_bg);
		// content must hold at least two resource ids: index 0 for iv_bg and index 1 for iv_point.
		imageView.setImageResource(mContent[0]);

		ImageView ivPoint = (ImageView) view.findViewById(R.id.iv_point);
		ivPoint.setImageResource(mContent[1]);

		mBtnIntentLogin = (Button) view.findViewById(R.id.login);
		mBtnIntentRegist = (Button) view.findViewById(R.id.regist);
		mLParentLogin = (LinearLayout) view.findViewById(R.id.ll_parent_login);
		// The host must be an IntroduceActivity, or this cast throws.
		mActivity = (IntroduceActivity) getActivity();

		// 判断是否是最后一页，若是则显示按钮，并设置监听
		if (mIsLastPic) {
			mBtnIntentLogin.setOnClickListener(this);
			mBtnIntentRegist.setOnClickListener(this);
		} else {
			// Other pages hide the whole login/register row, so those buttons never get a
			// listener.
			mLParentLogin.setVisibility(View.GONE);

		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist:
			mActivity.intent(RegisterAcivity.class);
			// Finishing after starting the next screen means Back does not return to the guide.
			mActivity.finish();
			break;
		case R.id.login:
			mActivity.intent(LoginActivity.class);
			mActivity.finish();
			break;

		default:
			break;
		}
	}

}
