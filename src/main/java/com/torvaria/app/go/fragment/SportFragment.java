/*
 * Shows sport types in a SportView, and each tap toggles that sport in mSports. Inside
 * RegisterAcivity, every tap also writes the selected codes, joined by commas, into its mParams
 * under "sport". If the cached sport list is empty it is fetched, and the adapter is redrawn when
 * the fetch finishes.
 */
package com.torvaria.app.go.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.RegisterAcivity;
import com.torvaria.app.go.adapter.SportAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.views.SportView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示选择运动类别的fragment
 */
public class SportFragment extends BaseFragment implements
		SportView.OnItemClickListener {
	private SportView mSportView;// 显示运动类别的view
	private TextView mTvPrompt;// 显示提示的信息
	private SportAdapter mSportAdapter;// 显示运动类别时的数据适配器
	private int mPrompt;// TextView中的提示语
	private List<Sport> mSports;// 存储选中的运动类别

	/**
	 * Defaults are set in the constructor, so setPrompt and setSelectSports can be called before
	 * the view exists.
	 */
	public SportFragment() {
		mPrompt = R.string.lable_install_sorpt_type;
		mSports = new ArrayList<Sport>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sport, container, false);
	}

	@Override
	public void initView() {
		mSportAdapter = new SportAdapter(getBase());
		mTvPrompt = (TextView) findViewById(R.id.tv_prompt);
		mSportView = (SportView) findViewById(R.id.ll_container_sport);
	}

	@Override
	public void initDatas() {
		// The prompt text is set but the view is hidden.
		mTvPrompt.setText(getPrompt());
		mTvPrompt.setVisibility(View.GONE);
		mSportAdapter.setSelectSports(getSelectSports());
		mSportAdapter.setDefColor(1);
		mSportView.setAdapter(mSportAdapter);
		// Fetches sport types only when the cache is empty; the Runnable redraws the adapter.
		if (Constants.CACHES.SPORTS.size() == 0) {
			GoApplication.getInstance().getSportTypes(new Runnable() {
				@Override
				public void run() {
					mSportAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void initListener() {
		mSportAdapter.setOnItemClickListener(this);
	}

	public int getPrompt() {
		return mPrompt;
	}

	public void setPrompt(int mPrompt) {
		this.mPrompt = mPrompt;
	}

	public List<Sport> getSelectSports() {
		return mSports;
	}

	/**
	 * Before initView the adapter is null, and initDatas passes this list to the adapter later.
	 */
	public void setSelectSports(List<Sport> mSports) {
		this.mSports = mSports;
		if (mSportAdapter != null) {
			mSportAdapter.setSelectSports(mSports);
			mSportAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(SportAdapter adapter, SportView view, int position,
			ViewGroup parent) {
		Sport sport = (Sport) adapter.getItem(position);
		// contains and remove rely on Sport's equality, so a second tap on the same sport removes
		// it.
		if (mSports.contains(sport)) {
			mSports.remove(sport);
		} else {
			mSports.add(sport);
		}
		if (getActivity() instanceof RegisterAcivity) {
			// Joins the codes and drops the trailing comma. For example, codes a and b give
			// "a,b,", then "a,b". No selection gives an empty buffer, which is still stored.
			StringBuffer sb = new StringBuffer();
			for (Sport s : mSports) {
				sb.append(s.getCode()).append(",");
			}
			int len = sb.length();
			if (len > 0) {
				sb.deleteCharAt(len - 1);
			}
			((RegisterAcivity) getActivity()).mParams.put("sport", sb);
		}
	}
}
