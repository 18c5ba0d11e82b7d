/*
 * Shows a score leaderboard: getRankList asks the "UserRankList" API command for page 1 of
 * mPageSize users, and its success callback splits the reply between the views. The first three
 * users fill the medal header added on top of the list. Entries from index 3 up to mPageSize back
 * the list rows through mTempUsers. A reply longer than mPageSize is read as carrying the current
 * user's own entry last, which fills a pinned bar. Taps on rows, medals or that bar fetch the user
 * with getUserById and open FriendDynamicActivity, but only while logged in. The share button
 * requests the "scoreRankShare" setting, and onGetHtmlSetting receives it to start sharing.
 */
package com.torvaria.app.go;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * Description:排行榜
 * 
 */
public class RankListActivity extends BaseActivity implements RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/** 相对布局用于显示自己的排名 */
	private RelativeLayout mRlUserRankContent;
	/** 完整的ListView */
	private RTPullListView mRlRankList;
	/** ListView适配器 */
	private RankAdapter mRankAdapter;
	/**
	 * Whole last reply, top three and any trailing own entry included; onClick indexes into it
	 * directly.
	 */
	private List<User> mRankUsers;
	/** 临时User */
	private List<User> mTempUsers;
	/** Activity */
	private RankListActivity mActivity;
	private LayoutInflater mInflater;
	/** 显示前三名TextView、ImageView */
	private ImageView mGoldAvatar, mSilveAvatar, mCupAvatar, mMyAvatar;
	private TextView mCupName, mSilveName, mGoldName, mGoldScore, mSilveScore,
			mCupScore, mMyRank, mMyName, mMySport, mMyScore;
	/**
	 * Round-cornered avatars, cached in memory and on disc, with the default avatar shown while
	 * loading, for an empty URI or on failure.
	 */
	private DisplayImageOptions mOptionsAvatar;
	/** 头部 */
	private View mRankTopHeader,mShawBottom;
	/** 每页条数 */
	private int mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
	}

	@Override
	protected void initViews() {
		// Set first because the inflation below and initDatas both go through mActivity, so
		// initViews has to run before initDatas.
		mActivity = this;
		mRlRankList = (RTPullListView) findViewById(R.id.rl_rank_list);
		mRlUserRankContent = (RelativeLayout) findViewById(R.id.rl_user_rank_content);
		mMyRank = (TextView) findViewById(R.id.tv_rank_num);
		mMyName = (TextView) findViewById(R.id.tv_name);
		mMySport = (TextView) findViewById(R.id.tv_fav_sport);
		mMyScore = (TextView) findViewById(R.id.tv_rank_userscore);
		mMyAvatar = (ImageView) findViewById(R.id.iv_me_avatar);
		mShawBottom = findViewById(R.id.shaw_bottom);
		// Inflated with no parent and attached to the list as a header here, before initDatas sets
		// the adapter.
		mRankTopHeader = View.inflate(mActivity, R.layout.view_rank_top, null);
		mSilveAvatar = (ImageView) mRankTopHeader
				.findViewById(R.id.iv_silve_avatar);
		mGoldAvatar = (ImageView) mRankTopHeader
				.findViewById(R.id.iv_gold_avatar);
		mCupAvatar = (ImageView) mRankTopHeader
				.findViewById(R.id.iv_cuprum_avatar);
		mSilveName = (TextView) mRankTopHeader.findViewById(R.id.tv_silve_name);
		mSilveScore = (TextView) mRankTopHeader
				.findViewById(R.id.tv_silve_score);
		mGoldName = (TextView) mRankTopHeader.findViewById(R.id.tv_gold_name);
		mGoldScore = (TextView) mRankTopHeader.findViewById(R.id.tv_gold_score);
		mCupName = (TextView) mRankTopHeader.findViewById(R.id.tv_cuprum_name);
		mCupScore = (TextView) mRankTopHeader
				.findViewById(R.id.tv_cuprum_score);

		mRlRankList.addHeaderView(mRankTopHeader);
		mInflater = LayoutInflater.from(mActivity);
		// 设置右侧按钮
		Drawable drawable = getResources().getDrawable(
				R.drawable.img_share);
		getIbRight().setImageDrawable(drawable);
	}

	@Override
	protected void initDatas() {
		setTitle("积分排行榜");
		mRankUsers = new ArrayList<User>();
		mTempUsers = new ArrayList<User>();
		mRankAdapter = new RankAdapter();
		// Avatar width in pixels, used as the corner radius of the rounded displayer.
		int radius = mActivity.getResources().getDimensionPixelOffset(
				R.dimen.width_site_avatar);
		mOptionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		mRlRankList.setAdapter(mRankAdapter);
		// 自己的排名初始化默认隐藏
		mRlUserRankContent.setVisibility(View.GONE);
		mShawBottom.setVisibility(View.GONE);
		// Initial load; the list is empty until the success callback fills mTempUsers.
		getRankList();
	}

	@Override
	protected void initListeners() {
		getIbLeft().setOnClickListener(this);
		getIbRight().setOnClickListener(this);
		mRlRankList.setOnRefreshListener(this);
		mRlRankList.setOnGetMoreListener(this);
		mRlRankList.setOnItemClickListener(this);
		mRankTopHeader.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion,
			long id) {
		// Logged-out users get no reaction; otherwise the full user is fetched and passed to
		// FriendDynamicActivity as JSON with request code 1.
		if (mActivity.isLogin()) {
			mActivity.getUserById(mContext,
					((User) adapterView.getAdapter().getItem(postion)).getId(),
					new MRunnable<User>() {
						@Override
						public void run(User data) {
							mActivity.intent(FriendDynamicActivity.class,
									JsonDecoder.objectToJson(data), 1);
						}
					});
		}
	}

	@Override
	public void onGetMore() {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 from scratch and replaces all data rather than appending.
		getRankList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.iv_right:
			getHtmlSetting("scoreRankShare");
			break;
		case R.id.rl_user_rank_content:
			// The last entry is the own row only because setDataMeTopThree registers this bar and
			// iv_me_avatar just when the reply is longer than mPageSize.
			goToUserDetail(mRankUsers.get(mRankUsers.size() - 1).getId());
			break;
		case R.id.iv_me_avatar:
			goToUserDetail(mRankUsers.get(mRankUsers.size() - 1).getId());
			break;
		case R.id.iv_silve_avatar:
			// Medal indices 1, 0 and 2 exist because medal listeners are registered only when the
			// reply holds at least three users.
			goToUserDetail(mRankUsers.get(1).getId());
			break;
		case R.id.iv_gold_avatar:
			goToUserDetail(mRankUsers.get(0).getId());
			break;
		case R.id.iv_cuprum_avatar:
			goToUserDetail(mRankUsers.get(2).getId());
			break;
		}

	}

	@Override
	protected void onGetHtmlSetting(Setting htmlSetting, String value) {
		super.onGetHtmlSetting(htmlSetting, value);
		// A null setting only logs, so the share button then does nothing visible.
		if(htmlSetting!=null){
			showShare(htmlSetting.getMemo1(), htmlSetting.getValue(), htmlSetting.getMemo2(), getString(R.string.share_image_path), htmlSetting.getValue(), getString(R.string.app_name), getString(R.string.share_url), false);
		}else{
			Log.i("test", "Rank分享setting为null!");
		}
     }

	/**
	 * 排行榜列表适配器
	 */
	private class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only rows below the medals, so a reply of three or fewer users gives an empty
			// list body.
			return mTempUsers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mTempUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder tag so rebinding skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_rank, null,
						false);
				convertView.setBackgroundResource(R.drawable.tv_click_white);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.rankNum = (TextView) convertView
						.findViewById(R.id.tv_rank_num);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.favSport = (TextView) convertView
						.findViewById(R.id.tv_fav_sport);
				holder.userScore = (TextView) convertView
						.findViewById(R.id.tv_rank_userscore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = (User) getItem(postion);
			mActivity.mImageLoader.displayImage(user.getMidAvatar(),
					holder.avatar, mOptionsAvatar);
			holder.rankNum.setText(String.valueOf(user.getRank()));
			holder.userName.setText(user.getNickname());
			holder.userScore.setText(String.valueOf(user.getScore()));

			// Sport types are a comma list mapped through Utils.getSport; unknown types are
			// dropped, and the break at index 2 looks at no more than three, so "1,4,7,9" never
			// reaches "9".
			String[] sportTypeNames = user.getSportType().split(",");
			String tempSports = "爱好：";
			for (int i = 0; i < sportTypeNames.length; i++) {
				Sport sport = Utils.getSport(sportTypeNames[i]);
				if (sport != null) {
					tempSports += sport.getName() + " ";
				}
				if (i == 2) {
					break;
				}
			}
			final int tempId = user.getId();
			// Set on every bind because recycled rows must not keep the previous user's id.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mActivity.isLogin()) {
						mActivity.getUserById(mContext, tempId,
								new MRunnable<User>() {
									@Override
									public void run(User data) {
										mActivity.intent(
												FriendDynamicActivity.class,
												JsonDecoder
														.objectToJson(data), 1);
									}
								});
					}
				}
			});
			holder.favSport.setText(tempSports);
			return convertView;
		}

		private class ViewHolder {
			ImageView avatar;
			TextView userName, favSport, userScore, rankNum;
		}
	}

	/**
	 * 获取排行榜用户信息
	 */
	private void getRankList() {
		API<List<User>> api = new API<List<User>>(mActivity) {

			@Override
			public void success(List<User> data) {
				// Example with a reply of 11 entries: indices 3 to 9 become seven rows, index 10
				// hits the break and stays out as the own entry. With 10 entries the loop simply
				// ends at 9; with 2 it adds nothing.
				mRankUsers = data;
				// Cleared in place, since the adapter reads this same list object.
				mTempUsers.clear();
				for (int i = 3; i < mRankUsers.size(); i++) {
					if (i == mPageSize && mRankUsers.size() > mPageSize) {
						break;
					}
					User user = mRankUsers.get(i);
					mTempUsers.add(user);
				}
				// Header and own bar are filled before the list is told its new row count and
				// redrawn.
				setDataMeTopThree();
				mRlRankList.sendHandle(mTempUsers.size());
				mRankAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException error, String msg) {
				// Reports the unchanged count, so rows from the last successful load stay shown.
				mRlRankList.sendHandle(mTempUsers.size());
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "UserRankList");
		// userId is sent only when a user is cached.
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		// Always page 1; no later page is requested.
		params.put("page", 1);
		params.put("pageSize", mPageSize);
		api.request("api", params, new TypeToken<List<User>>() {
		}.getType());
	}

	/**
	 * 前往用户的个人空间
	 * 
	 * @param userId
	 */
	private void goToUserDetail(final int userId) {
		if (mActivity.isLogin()) {
			mActivity.getUserById(mContext, userId, new MRunnable<User>() {
				@Override
				public void run(User data) {
					mActivity.intent(FriendDynamicActivity.class,
							JsonDecoder.objectToJson(data), 1);
				}
			});
		}
	}

	/**
	 * 设置用户排行榜前三名
	 */
	private void setDataMeTopThree() {
		// With fewer than three users in the reply the medals take no taps and the own-rank bar
		// stays hidden.
		if (mRankUsers.size() < 3) {
			mGoldAvatar.setOnClickListener(null);
			mSilveAvatar.setOnClickListener(null);
			mCupAvatar.setOnClickListener(null);
			mRlUserRankContent.setVisibility(View.GONE);
			mShawBottom.setVisibility(View.GONE);
			return;
		}
		User mGoldUser = mRankUsers.get(0);// 金牌
		User mSilveUser = mRankUsers.get(1);// 银牌
		User mCupUser = mRankUsers.get(2);// 铜牌
		mActivity.mImageLoader.displayImage(mGoldUser.getAvatar(), mGoldAvatar,
				mOptionsAvatar);
		mActivity.mImageLoader.displayImage(mSilveUser.getAvatar(),
				mSilveAvatar, mOptionsAvatar);
		mActivity.mImageLoader.displayImage(mCupUser.getAvatar(), mCupAvatar,
				mOptionsAvatar);
		mGoldName.setText(mGoldUser.getNickname());
		mSilveName.setText(mSilveUser.getNickname());
		mCupName.setText(mCupUser.getNickname());
		mGoldScore.setText("积分值：" + mGoldUser.getScore());
		mSilveScore.setText("积分值：" + mSilveUser.getScore());
		mCupScore.setText("积分值：" + mCupUser.getScore());
		mGoldAvatar.setOnClickListener(mActivity);
		mSilveAvatar.setOnClickListener(mActivity);
		mCupAvatar.setOnClickListener(mActivity);
		// Only a reply longer than a page is taken to end with the own entry; otherwise the bar
		// stays hidden.
		if (mRankUsers.size() > mPageSize) {
			mRlUserRankContent.setVisibility(View.VISIBLE);
			mShawBottom.setVisibility(View.VISIBLE);
			User mUserMe = mRankUsers.get(mRankUsers.size() - 1);
			mActivity.mImageLoader.displayImage(mUserMe.getMidAvatar(),
					mMyAvatar, mOptionsAvatar);
			mMyRank.setText(String.valueOf(mUserMe.getRank()));
			// Ranks above 999 are shown capped, so rank 1234 reads "999+".
			if (mUserMe.getRank() > 999) {
				mMyRank.setText("999+");
			}
			mMyName.setText(mUserMe.getNickname());
			mMyScore.setText(String.valueOf(mUserMe.getScore()));
			String[] mSportNameArray = mUserMe.getSportType().split(",");
			String mSportTypeName = "爱好：";
			for (int i = 0; i < mSportNameArray.length; i++) {
				Sport sport = Utils.getSport(mSportNameArray[i]);
				if (sport != null) {
					mSportTypeName += sport.getName() + " ";
				}
				if (i == 2) {
					break;
				}
			}
			mMySport.setText(mSportTypeName);
			mMyAvatar.setOnClickListener(mActivity);
			mRlUserRankContent.setOnClickListener(mActivity);
		} else {
			mRlUserRankContent.setVisibility(View.GONE);
			mShawBottom.setVisibility(View.GONE);
		}
	}
}
