/*
 * Shows the user's sport-money balance above a paged log of balance changes. The balance comes
 * from `getUserById`; its callback copies it into the cached user and writes it into `mTvCount` as
 * a large coloured number. Log pages are requested through `getUserLog`, and the results arrive in
 * the overridden `getUserLogSuccess`, which feeds the adapter. `onResume` fetches both again. The
 * help icon and recharge button open the about screen with different request codes.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvaria.app.go.adapter.SportMoneyAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserLog;

import java.util.List;

import net.quanotec.app.base.views.RTPullListView;

public class SportMoneyActivity extends BaseActivity implements View.OnClickListener, RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener
{
	/**
	 * Request code used when the help icon opens the about screen.
	 */
	public static final int ABOUTSPORTMONEY = 101;
	
	/**
	 * Request code used when the recharge button opens the about screen.
	 */
	public static final int RECHARGESPORTMONEY = 102;

	private SportMoneyAdapter mSportMoneyAdapter;

	private RTPullListView mLvSportMoney;
	
	private TextView mTvCount;

	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sport_money);
	}

	@Override
	protected void initViews()
	{
		mLvSportMoney = (RTPullListView) findViewById(R.id.lv_sport_money);
		mSportMoneyAdapter = new SportMoneyAdapter(mContext);
		mTvCount = (TextView) findViewById(R.id.tv_count);
	}

	@Override
	protected void initDatas()
	{
		setTitle(R.string.title_my_sport_money);
		getIbRight().setImageResource(R.drawable.btn_help);
		mSportMoneyAdapter.setType(1);
		User user = Constants.CACHES.USER;
		// Without a cached user the screen closes at once and the list is never set up.
		if (user == null)
		{
			finish();
		}
		else
		{
			if(isLogin())getUserData();
			mLvSportMoney.setPageSize(12);
			mLvSportMoney.setAdapter(mSportMoneyAdapter);
			mLvSportMoney.clickToRefresh();
			// The count stays hidden until `getUserData` has a balance to show.
			mTvCount.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The balance and page 1 of the log are fetched on every resume.
		getUserData();
		onRefresh();
	}

	@Override
	protected void initListeners()
	{
		getIbRight().setOnClickListener(this);
		mLvSportMoney.setOnRefreshListener(this);
		mLvSportMoney.setOnGetMoreListener(this);
		mLvSportMoney.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_right:
				intentData(AboutSportMoneyActivity.class, ABOUTSPORTMONEY);
				break;
			case R.id.btn_conversion:
				intent(PresentActivity.class);
				break;
			case R.id.btn_recharge:
				intentData(AboutSportMoneyActivity.class, RECHARGESPORTMONEY);
				break;
		}
	}

	@Override
	public void onRefresh()
	{
		mPage = 1;
		// Pages start at 1; the log is requested with type 1, the same value set on the adapter.
		getUserLog(null, mPage, 1);
	}

	@Override
	public void onGetMore()
	{
		mPage++;
		getUserLog(null, mPage, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
	{
		
	}

	@Override
	protected void getUserLogSuccess(List<UserLog> data, int type, int page)
	{
		super.getUserLogSuccess(data, type, page);
		if(data!=null){
			// A null result counts as zero rows for the list view.
			mLvSportMoney.sendHandle(data.size());
		}else{
			mLvSportMoney.sendHandle(0);
		}
		
		int sportMoney = Constants.CACHES.USER.getRunMoney();
		if(data!=null && data.size()>0){
			sportMoney = 0;
		}
		if(data!=null){
			for(UserLog log : data){
				sportMoney += log.getChange();
			}
		}
		
		// Page 1 replaces the adapter's rows and later pages append; null data is passed through
		// as is.
		mSportMoneyAdapter.setDatas(data, page == 1 ? false : true);
	}
	
	private void getUserData(){
		getUserById(mContext, Constants.CACHES.USER.getId(), new MRunnable<User>(){
			@Override
			public void run(User data)
			{
				// Copies the fresh balance into the cached user, so other screens that read the
				// cache see it.
				Constants.CACHES.USER.setRunMoney(data.getRunMoney());
				Html.fromHtml(getString(R.string.lable_total_sport_money, data.getRunMoney()));
				SpannableString spannableString = new SpannableString(data.getRunMoney()+"");
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_sport_money)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// Both spans cover the whole number; the size of 60 is in pixels.
				spannableString.setSpan(new AbsoluteSizeSpan(60), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// `setText` clears the old content first, so repeated refreshes don't pile up
				// text. The prefix, the styled number and the suffix are then added in that order.
				mTvCount.setText("共有   ");
				mTvCount.append(spannableString);
				mTvCount.append("   动币");
				mTvCount.setVisibility(View.VISIBLE);
			}
		});
	}
}
