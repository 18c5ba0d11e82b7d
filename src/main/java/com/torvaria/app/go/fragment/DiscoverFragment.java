/*
 * Builds the discover screen: a paged list of recommended invitations under a header that holds
 * two image tiles, a sport-recommend row and a nested list of recommended clubs. onRefresh starts
 * three independent requests at once: getDiscover for the main list, getSportTipsList for the two
 * tiles (kept in mInvitations), and getClubDatas for two nearby recommended clubs. Each success
 * caches its first page as JSON in the activity's preferences under its own key, and each failure
 * reads that key back. Tapping a tile runs invitationDetail on the matching mInvitations entry,
 * which then opens the detail screen for a result.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.MyClubActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportKnowDetailsActivity;
import com.torvaria.app.go.SportKnowledgeActivity;
import com.torvaria.app.go.UploadPictureActivity;
import com.torvaria.app.go.adapter.DiscoverAdapter;
import com.torvaria.app.go.adapter.MyClubAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 
 * Title: DiscoverFragment
 * Description: 发现界面
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener, RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener {

	private BaseActivity mContext;
	private RTPullListView mLvDiscover;
	private DiscoverAdapter mDiscoverAdapter;
	private int mPage;
	/**
	 * Sent as pageSize for the recommended invitation list only; the tips and club requests pass
	 * their own sizes.
	 */
	private static final int PAGE_SIZE = 10;
	private View mHeadView;
	private ImageView mIvLeft;
	private ImageView mIvRight;
	/**
	 * Sport tips behind the header tiles: index 0 belongs to mIvLeft and index 1 to mIvRight.
	 */
	private List<Invitation> mInvitations = new ArrayList<Invitation>();
	private RelativeLayout mEelSportRecommend;
	private DisplayImageOptions mContentOptions;
	private MyClubAdapter myClubAdapter;
    private ListView lisView;
	private RelativeLayout mRelAllClub;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discover, container, false);
	}

	@SuppressLint("InflateParams")

	@Override
	public void initView() {
		mContext = getBase();
		mLvDiscover = (RTPullListView) findViewById(R.id.lv_discover);
		mDiscoverAdapter = new DiscoverAdapter(getBase());
		myClubAdapter = new MyClubAdapter(mContext, "recommendClub");
		mContentOptions = new DisplayImageOptions.Builder()
			 .showImageOnLoading(R.drawable.img_loading_s)
			.showImageForEmptyUri(R.drawable.img_loading_s)
			.showImageOnFail(R.drawable.img_loading_s)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true)
				.build();
		// The header is inflated without a parent, which is why the InflateParams lint warning is
		// suppressed. Its child views are found through mHeadView, not the fragment layout.
		mHeadView = View.inflate(getActivity(), R.layout.view_head_square, null);
		mIvLeft = (ImageView) mHeadView.findViewById(R.id.iv_left);
		mIvRight = (ImageView) mHeadView.findViewById(R.id.iv_right);
		lisView = (ListView) mHeadView.findViewById(R.id.lv_club);
		mEelSportRecommend = (RelativeLayout) mHeadView.findViewById(R.id.rel_sport_recommend);
		mRelAllClub = (RelativeLayout) mHeadView.findViewById(R.id.rel_all_club);
	}

	@Override
	public void initDatas() {

		// The header is added before the adapter, so it is already in place when the list first
		// binds its rows.
		mLvDiscover.addHeaderView(mHeadView);
		mLvDiscover.setAdapter(mDiscoverAdapter);
		onRefresh();
	}

	@Override
	public void refreshTitle() {

	}

	@Override
	public void initListener() {
		mLvDiscover.setOnRefreshListener(this);
		mLvDiscover.setOnGetMoreListener(this);
		mEelSportRecommend.setOnClickListener(this);
		mIvLeft.setOnClickListener(this);
		mIvRight.setOnClickListener(this);
		mRelAllClub.setOnClickListener(this);
	}


	@Override
	public void onRefresh() {
		mPage = 1;
        getDiscover(getActivity(), mPage);    
		// Arguments are type 2, page 1, page size 2 and recommend 1, which gives exactly one tip
		// per tile.
		getSportTipsList(getActivity(), 2, 1, 2, 1);
		// Page 1 with a null key, so the club request sends a null sportType.
		getClubDatas(mContext, 1, null);
		lisView.setAdapter(myClubAdapter);
		myClubAdapter.notifyDataSetChanged();
    }


	@Override
	public void onGetMore() {
		// Only the main invitation list pages; the tiles and the club list change only on refresh.
		mPage++;
		getDiscover(getActivity(), mPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Both tiles require at least two loaded tips, so with a single tip neither tile
			// reacts.
			if (mInvitations.size() >= 2) {
				invitationDetail(mContext, mInvitations.get(0));
			}
			break;
		case R.id.iv_right:
			if (mInvitations.size() >= 2) {
				invitationDetail(mContext, mInvitations.get(1));
			}
			break;
		case R.id.btn_release:
			if (getBase().isLogin()) {
				getBase().intentForResult(UploadPictureActivity.class, Constants.REQUEST_CODE.REQUEST_CODE_RELEASE_POST);
			}
			break;
		case R.id.btn_find:
			// Raises the static counter on MainActivity, then passes its new value as the intent
			// type.
			MainActivity.f++;
			getBase().intentType(MainActivity.class, Integer.valueOf(MainActivity.f));
			break;
		case R.id.rel_sport_recommend:
			getBase().intentType(SportKnowledgeActivity.class, Integer.valueOf(1));
			break;
		case R.id.rel_all_club:
			getBase().intentType(MyClubActivity.class, Integer.valueOf(1));
			break;
		default:
			break;
		}
	}

	private void getDiscover(Context context, final int page) {
		getBase().showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context) {
			@Override
			public void success(List<Invitation> invtions) {
				getBase().loadDismiss();
				mLvDiscover.sendHandle(invtions.size());
				// The flag is false for the first page and true for later pages, as in the
				// followed-list screen.
				mDiscoverAdapter.setDatas(invtions, page == 1 ? false : true);
				try {
					if (page == 1) {
						BaseActivity activity = getBase();
						SharedPreferences.Editor edit = activity.mPreferences.edit();
						edit.putString("RECOMMEND_DISCOVER", JsonDecoder.objectToJson(invtions));
						edit.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void failure(HttpException error, String msg) {
				getBase().loadDismiss();
				BaseActivity activity = getBase();
				String DiscoverDatas = activity.mPreferences.getString("RECOMMEND_DISCOVER", null);
				// When a later page fails, mPage steps back so that the next get-more asks for the
				// same page again; for example, if page 3 fails, mPage becomes 2 and the next
				// onGetMore requests 3. The rows already shown are left untouched.
				if (page > 1) {
					mPage = page - 1;
					mLvDiscover.sendHandle(0);
				} else if (DiscoverDatas != null && !DiscoverDatas.isEmpty()) { // 从本地获取数据
					List<Invitation> invtions = JsonDecoder.jsonToObject(DiscoverDatas, new TypeToken<List<Invitation>>() {
					}.getType());
					mDiscoverAdapter.setDatas(invtions, false);
					mLvDiscover.sendHandle(invtions.size());
				} else {							
					mDiscoverAdapter.setDatas(null, false); 
					mLvDiscover.sendHandle(0);				
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "NewInvitationList");//发现
        params.put("page", page);
		params.put("recommend", 1);
		if(Constants.CACHES.USER!=null){
			params.put("viewUserId",Constants.CACHES.USER.getId());	
		}
        params.put("pageSize", PAGE_SIZE);
		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}
	
    @SuppressWarnings("deprecation")
	private void getSportTipsList(Context context, int type, final int page, int pageSize, int recommend) {
		// This request shows its own loading indicator, alongside the two other requests that
		// onRefresh starts at the same moment.
		getBase().showLoad(context);
		API<List<Invitation>> api = new API<List<Invitation>>(context) {
			@Override
			public void success(List<Invitation> invitations) {
				getBase().loadDismiss();
				// removeAll with the list itself empties it, so each response replaces the tiles'
				// data instead of adding to it.
				mInvitations.removeAll(mInvitations);
				if (page == 1) {
				}
				mInvitations.addAll(invitations);
				if (mInvitations.size() >= 2) {
					// Only the part of getMidImages before the first "-" is used as the image URL;
					// for example, "a.jpg-b.jpg" gives "a.jpg".
					getBase().mImageLoader.displayImage(mInvitations.get(0).getMidImages().split("-")[0], mIvLeft, mContentOptions);
					getBase().mImageLoader.displayImage(mInvitations.get(1).getMidImages().split("-")[0], mIvRight, mContentOptions);
				}
				if (page == 1) {
					try {
						BaseActivity activity = getBase();
						SharedPreferences.Editor edit = activity.mPreferences.edit();
						edit.putString("RECOMMEND_SPORTTIPSLIST", JsonDecoder.objectToJson(invitations));
						edit.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void failure(HttpException error, String msg) {
				getBase().loadDismiss();
				BaseActivity activity = getBase();
				// The failure path draws the cached tips on the tiles but does not refill
				// mInvitations, so tile taps act on whatever that list held before.
				String RecommendSports = activity.mPreferences.getString("RECOMMEND_SPORTTIPSLIST", null);
				if (RecommendSports != null && !RecommendSports.isEmpty()) { // 从本地获取数据
					List<Invitation> invtions = JsonDecoder.jsonToObject(RecommendSports, new TypeToken<List<Invitation>>() {
					}.getType());
					getBase().mImageLoader.displayImage(invtions.get(0).getMidImages().split("-")[0], mIvLeft, mContentOptions);
					getBase().mImageLoader.displayImage(invtions.get(1).getMidImages().split("-")[0], mIvRight, mContentOptions);
				} 
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "SportTipsList");
        params.put("type", type); 
        params.put("page", page);
        params.put("pageSize", pageSize);      
		params.put("recommend", recommend);
		api.request("api", params, new TypeToken<List<Invitation>>() {
		}.getType());
	}

	public void getClubDatas(Context context, final int page, final String key) {
		mContext.showLoad(context);
		API<List<Club>> api = new API<List<Club>>(context) {
			@Override
			public void success(List<Club> clubs) {
				mContext.loadDismiss();

				// false replaces the club list rather than adding to it.
				myClubAdapter.setDatas(clubs, false);
				myClubAdapter.notifyDataSetChanged();

				// Called after every change to the nested club list's data, in the success branch
				// and in both failure branches.
				Utils.getTotalHeightofListView(lisView,0);
				if (page == 1) {
					try {
						BaseActivity activity = getBase();
						SharedPreferences.Editor edit = activity.mPreferences.edit();
						edit.putString("RECOMMEND_CLUB", JsonDecoder.objectToJson(clubs));
						edit.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void failure(HttpException error, String msg) {
				// mContext was set from getBase() in initView, so both calls close the same
				// activity's loading indicator.
				mContext.loadDismiss();
				getBase().loadDismiss();
				BaseActivity activity = getBase();
				String clubsDatas = activity.mPreferences.getString("RECOMMEND_CLUB", null);
				if (clubsDatas != null && !clubsDatas.isEmpty()) { // 从本地获取数据
					List<Club> clubs = JsonDecoder.jsonToObject(clubsDatas, new TypeToken<List<Club>>() {
					}.getType());
					myClubAdapter.setDatas(clubs, false);
					myClubAdapter.notifyDataSetChanged();
					Utils.getTotalHeightofListView(lisView,0);
				} else {
					myClubAdapter.setDatas(null, false);
					myClubAdapter.notifyDataSetChanged();
					Utils.getTotalHeightofListView(lisView,0);
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "NewClubList");
		params.put("sportType", key);
		params.put("recommend", 1);
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		params.put("page", page);
		// Two recommended clubs per request, sorted out server-side using the coordinates sent
		// below.
		params.put("pageSize", 2);
		// The coordinates are read from the application's location helper each time the request is
		// built, not cached in the fragment.
		double longitude = GoApplication.getInstance().getLocationUtils().getLongitude();
		double latitude = GoApplication.getInstance().getLocationUtils().getLatitude();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		api.request("api", params, new TypeToken<List<Club>>() {
		}.getType());
	}
    /**
     * Fetches the full invitation by id through the "DetailInvitation" command. On success it
     * opens SportKnowDetailsActivity with the detail as JSON, using REQUEST_CODE_LOOK_POST, the
     * code onActivityResult checks. On failure it only closes the loading indicator.
     */
    public void invitationDetail(Context context, Invitation mInvitation) {
		mContext.showLoad(context);
		API<Invitation> api = new API<Invitation>(context) {
			@Override
			public void success(Invitation detail) {
				mContext.loadDismiss();
				mContext.intentDataForResult(SportKnowDetailsActivity.class, JsonDecoder.objectToJson(detail), Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
			}

			@Override
			public void failure(HttpException error, String msg) {
				mContext.loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailInvitation");// 活动详情
		params.put("o", "Invitation");
		params.put("invitationId", mInvitation.getId());
        if(Constants.CACHES.USER!=null){
        	params.put("userId", Constants.CACHES.USER.getId());
        }
		api.request("api", params, Invitation.class);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Parses the returned invitation only when the request code matches and an Intent came
		// back.
		if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST && data != null) {
			String intentData = data.getStringExtra("intent_data");
			Invitation invitation = JsonDecoder.jsonToObject(intentData, Invitation.class);
		}
	}
    


}
