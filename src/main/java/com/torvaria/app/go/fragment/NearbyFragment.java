/*
 * Shows nearby users in a paged pull-to-refresh list, with a header list of recommended users
 * above it. Each header row shows up to COL_NUM_PICTURE invitation thumbnails. A refresh requests
 * both the recommendations and page 1 of nearby users, and get-more requests the next page. Each
 * nearby request carries the current location plus the filters gathered in mMap (nickName, sport,
 * sex), which the sex buttons and onFilter update before triggering a refresh. The filter panel is
 * hidden again on resume, on a touch of the list and on back.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanex.android.widget.adapter.STGVImageView;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.RankListActivity;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.adapter.UserAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 发现好友的 Fragment
 */
public class NearbyFragment extends BaseFragment implements View.OnClickListener, RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Caps how many invitation thumbnails a header row's grid shows; MyAdapter truncates longer
	 * invitation lists to this count.
	 */
	public static final int COL_NUM_PICTURE = 4;
	public static final int COL_NUM_SPORT = 6;

	private Context mContext;
	
	private Drawable mNextDraw;

	/***
	 * 用户列表
	 */
	private RTPullListView mLvFriend;
	/**
	 * Adapter of the main list; page 1 results are passed to it with false and later pages with
	 * true as the second setData argument.
	 */
	private UserAdapter<User> mFriendAdapter;

	/**
	 * 1-based page of the nearby list; onRefresh resets it to 1 and onGetMore increments it before
	 * requesting.
	 */
	private int mPage;
	private Button mBtnFilter;// 筛选按钮
	private Button mBtnMan, mBtnWomen, mBtnUnlimited;
	private int mNormalColor, mSelectColor;
	private View mFilterView;

	/**
	 * Sex filter picked by the buttons: 1 for man, 2 for women, -1 for unlimited, which stores
	 * null under "sex" in mMap.
	 */
	private int mSex = -1;

	// 附近的人的 header
	private View mNeaybyHeadview;
	private RTPullListView mllNeaybyHead;
	/**
	 * Backing list of MyAdapter holding the recommended users; each recommendation response clears
	 * it before refilling it.
	 */
	private List<User> myll = new ArrayList<User>();
	private DisplayImageOptions mOptionsLook,mOptionstype,mOptionsAvatar,mOptions;
	private MyAdapter myAdapter;
	/**
	 * listview每行边距
	 */
	private int margin;
	/**
	 * 存放可用宽度,动态设置listview
	 */
	private int mTempWidth;
	/**
	 * Hosting activity, used for login checks, user lookups, image loading and starting other
	 * screens.
	 */
	private BaseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_nearby, container, false);
	}

	/**
	 * Filter values sent with every nearby request under nickName, sport and sex; entries only
	 * accumulate or change, and a key never set yields a null parameter.
	 */
	private Map<String, Object> mMap = new HashMap<String, Object>();

	@Override
	public void initView() {
		activity = (BaseActivity) getActivity();
		mContext = getActivity();

		Resources res = mContext.getResources();
		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptionsAvatar = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar_cricle).showImageForEmptyUri(R.drawable.default_avatar_cricle)
		.showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		
		// Radius 0 keeps the rectangular placeholder's corners square while using the same
		// displayer type as the avatars.
		int radius = 0;
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_rect).showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		
		
		mNextDraw = ViewDrawable.getDrawable(mContext,
				R.drawable.btn_arrows_right_gray);

		// The header is inflated separately so initDatas can add it to mLvFriend; it contains the
		// recommendation list.
		mNeaybyHeadview = View.inflate(getActivity(), R.layout.view_head_nearby, null);
		mllNeaybyHead = (RTPullListView) mNeaybyHeadview.findViewById(R.id.list_neayby_head);
		margin = res.getDimensionPixelSize(R.dimen.padding_edit);
		int lrMargin = res.getDimensionPixelSize(R.dimen.margin_nearby);
		// Width left for header rows after four row margins and the two outer margins, e.g. 1080 -
		// 16*4 - 20*2 = 976 px; used when sizing the header list after recommendations load.
		mTempWidth = getBase().mScreenWidth - margin * 4 - lrMargin * 2;
		
		
		mLvFriend = (RTPullListView) findViewById(R.id.lv_nearby);
		mFriendAdapter = new UserAdapter<User>(getActivity());



		mBtnFilter = (Button) findViewById(R.id.btn_filter);

		mBtnMan = (Button) findViewById(R.id.btn_man);
		mBtnWomen = (Button) findViewById(R.id.btn_women);
		mBtnUnlimited = (Button) findViewById(R.id.btn_unlimited);
		mSelectColor = getResources().getColor(R.color.background_filter_green_sel);
		mNormalColor = getResources().getColor(R.color.background_filter_green_normal);
		mFilterView = findViewById(R.id.filter);

		myAdapter = new MyAdapter();
	}

	@Override
	public void initDatas() {
		// 设置PageSize
		mLvFriend.setPageSize(12);
		mLvFriend.addHeaderView(mNeaybyHeadview);
		mLvFriend.setAdapter(mFriendAdapter);
		// Initial load: recommendations plus page 1 of nearby users.
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Hides the filter panel each time the fragment resumes; the null check skips this while
		// mFilterView is still unset.
		if (mFilterView != null) {
			mFilterView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initListener() {
		mLvFriend.setOnRefreshListener(this);
		mLvFriend.setOnGetMoreListener(this);
		mLvFriend.setOnItemClickListener(this);
		mLvFriend.setOnTouchListener(this);
		mBtnMan.setOnClickListener(this);
		mBtnWomen.setOnClickListener(this);
		mBtnUnlimited.setOnClickListener(this);
		mBtnFilter.setOnClickListener(this);

		// The title bar's left button also routes to onClick, where iv_left opens the ranking
		// list.
		getBase().getIbLeft().setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Both lists reload here; the header adapter is rebound after the requests are issued, and
		// their results arrive later through the callbacks.
		getTNearbyFriend(getActivity());
		mPage = 1;
		getNearbyFriend(null, mPage);
		mllNeaybyHead.setAdapter(myAdapter);
		
	}
	
	
	
	
	@Override
	public void onGetMore() {
		// Increments before requesting, so the first get-more after a refresh asks for page 2.
		mPage++;
		getNearbyFriend(null, mPage);
	}

	/**
	 * 获取附近的人的列表
	 * 
	 * @param context
	 * @param page
	 *            页码
	 * 
	 * @return void
	 */
	@SuppressWarnings("serial")
	private void getNearbyFriend(Context context, final int page) {
		// Both callbacks dismiss this loading indicator before touching the list.
		getBase().showLoad(context);
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> users) {
				getBase().loadDismiss();
				// The list is told how many rows arrived; failure sends 0 instead.
				mLvFriend.sendHandle(users.size());
				mFriendAdapter.setData(users, page == 1 ? false : true);

			}

			@Override
			public void failure(HttpException exception, String message) {
				getBase().loadDismiss();
				mLvFriend.sendHandle(0);
				// Failure passes null data, with the same page-based flag as success.
				mFriendAdapter.setData(null, page == 1 ? false : true);
			}

		};
		double longitude;
		double latitude;

		// Location is read from the application-wide LocationUtils at request time, so each page
		// uses the latest position.
		LocationUtils locationUtils = GoApplication.getInstance().getLocationUtils();
		longitude = locationUtils.getLongitude();
		latitude = locationUtils.getLatitude();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "User");
		// userId is left out entirely when no user is cached.
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		params.put("page", page);
		params.put("pageSize", mLvFriend.getPageSize());
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("nickName", mMap.get("nickName"));
		params.put("sportType", mMap.get("sport"));
		params.put("sex", mMap.get("sex"));

		api.request("api", params, new TypeToken<List<User>>() {
		}.getType());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps do nothing unless logged in; the tapped user is fetched again by id and that fresh
		// copy is passed as JSON to FriendDynamicActivity.
		if (activity.isLogin()) {
			final User user = (User) parent.getItemAtPosition(position);
			// getItemAtPosition returns null for rows without data, such as the added header view,
			// so those taps are ignored.
			if (user == null) {
				return;
			}
			activity.getUserById(mContext, user.getId(), new MRunnable<User>() {
				public void run(User o) {
					activity.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(o), 1);
				};
			});
		}		
	}


	
	/**
	 * Merges the given filters into mMap, so keys absent from map keep their earlier values, then
	 * reloads from page 1 and resets the right title button's text.
	 */
	public void onFilter(Map<String, Object> map) {
		mMap.putAll(map);
		onRefresh();
		getBase().getBtnRight().setText("筛选");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			getBase().intent(RankListActivity.class);
			break;
		case R.id.btn_filter:
			mFilterView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_man:
		case R.id.btn_women:
		case R.id.btn_unlimited:
			// Maps the tapped button to a sex code: man 1, women 2, unlimited -1.
			mSex = v.getId() == R.id.btn_man ? 1 : v.getId() == R.id.btn_women ? 2 : -1;
			mMap.put("sex", mSex == -1 ? null : mSex);
			// Only the chosen button gets the selected colour; the panel then closes and the list
			// reloads with the new filter.
			mBtnMan.setBackgroundColor(mSex == 1 ? mSelectColor : mNormalColor);
			mBtnWomen.setBackgroundColor(mSex == 2 ? mSelectColor : mNormalColor);
			mBtnUnlimited.setBackgroundColor(mSex == -1 ? mSelectColor : mNormalColor);
			mFilterView.setVisibility(View.GONE);
			onRefresh();
			break;
		default:
			break;
		}
	}
	
	/**
	 * While the filter panel is shown, a touch on the list only closes it and returns true to
	 * consume the event; otherwise false lets the list handle the touch.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent ev) {
		boolean rt = false;
		if (mFilterView.getVisibility() == View.VISIBLE) {
			mFilterView.setVisibility(View.GONE);
			rt = true;
		}
		return rt;
	}
	/**
	 * Back first closes an open filter panel and returns false; only when the panel is hidden does
	 * the base class handle back.
	 */
	@Override
	public boolean onBackPressed() {
		boolean rt = false;
		if (mFilterView.getVisibility() == View.VISIBLE) {
			mFilterView.setVisibility(View.GONE);

		} else {
			rt = super.onBackPressed();
		}
		return rt;
	}
	
	
	
	/**
	 * 获取推荐的好友
	 * @param context
	 */
	@SuppressWarnings("serial")
	private void getTNearbyFriend(Context context) {
		// On success the recommendations fill the header list and are cached in preferences under
		// RECOMMEND_FRIEND; on failure that cached copy is shown instead.
		getBase().showLoad(context);
		API<List<User>> api = new API<List<User>>(context) {
			@Override
			public void success(List<User> users) {
				getBase().loadDismiss();
				// Old recommendations are cleared before the new ones are added.
				myll.removeAll(myll);
				mllNeaybyHead.sendHandle(users.size());
				
				
				myll.addAll(users);
				myAdapter.notifyDataSetChanged();
				// Recomputes the header list's height from its rows and mTempWidth, so it runs
				// after the data change has been announced.
				Utils.getTotalHeightofListView(mllNeaybyHead , mTempWidth);
				
				// A failed cache write is only logged; the displayed list is unaffected.
				try {
				SharedPreferences.Editor edit = getBase().mPreferences.edit();
				edit.putString("RECOMMEND_FRIEND", JsonDecoder.objectToJson(users));
				edit.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}

			@Override
			public void failure(HttpException exception, String message) {
				getBase().loadDismiss();
				myll.removeAll(myll);
				
				String json = getBase().mPreferences.getString("RECOMMEND_FRIEND", null);
				// With no cached JSON the header stays empty and the list is told 0 rows arrived.
				if (json != null && !json.isEmpty()) {
					List<User> Users = JsonDecoder.jsonToObject(json, new TypeToken<List<User>>() {}.getType());
					myll.addAll(Users);
					myAdapter.notifyDataSetChanged();
				}else {
					mllNeaybyHead.sendHandle(0);
				}
			}
		};
			
		

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "RecommendUser");
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());	
		}else {
			// userId is sent as null when no user is cached.
			params.put("userId", null);
		}
		
			
		api.request("api", params, new TypeToken<List<User>>() {}.getType());
	}

	/**
	 * Adapter over myll for the header list; each row shows avatar, name, sex icon, a follow
	 * button and a grid of invitation thumbnails.
	 */
	@SuppressLint("ViewHolder")
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myll.size();
		}

		@Override
		public User getItem(int position) {
			return myll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated and its views cached in a ViewHolder only when no recycled
			// view is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_neayby_head, null);
				
				holder = new ViewHolder();
				holder.IvAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.IvSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				holder.mContents = (GridView) convertView.findViewById(R.id.img_contents);
				holder.tvAttion = (ImageView)convertView.findViewById(R.id.tv_attion);
				holder.tvname = (TextView) convertView.findViewById(R.id.tv_username);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ImageView temp = holder.tvAttion;
			
			final User user = getItem(position);
			holder.tvname.setText(user.getNickname());
			activity.mImageLoader.displayImage(user.getAvatar(), holder.IvAvatar, mOptionsAvatar);
			holder.IvSex.setImageDrawable(Utils.getSexDraw(mContext, user.getSex()));
			// An avatar tap, for a logged-in user, fetches that user by id and opens
			// FriendDynamicActivity with the result as JSON.
			holder.IvAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (activity.isLogin()) {
						activity.getUserById(activity, user.getId(), new MRunnable<User>() {
							public void run(User o) {
								((BaseActivity)mContext).intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(o), 1);
							};
						});
					}
					
					}
			});
			
			// Listeners are reattached on every bind because rows are recycled. A logged-in tap
			// sends the follow request and at once disables the button and shows the followed
			// image, without waiting for the response; already-followed users get that state
			// directly.
			if (user.getIsFriend() == 0) {//尚未关注对方
				temp.setClickable(true);//让这个按钮可点击
				holder.tvAttion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity.isLogin()) {
							attention(mContext, user.getId());
							temp.setClickable(false);//让这个按钮不可点击
							Drawable draw = ViewDrawable.getDrawable(mContext,R.drawable.btn_follow_rectangle_yes);
							temp.setImageDrawable(draw);
						}
					}
				});
				

			}else {
				temp.setClickable(false);//让这个按钮不可点击
				Drawable draw = ViewDrawable.getDrawable(mContext,R.drawable.btn_follow_rectangle_yes);
				temp.setImageDrawable(draw);
			}
			
			List<Invitation> invitations = user.getInvitaions();
			if (invitations != null && !invitations.isEmpty()) {
				Resources res = getResources();
				String imgs[];
				// Thumbnail count is min(invitations, COL_NUM_PICTURE): 6 invitations give 4
				// slots, 2 give 2.
				if (invitations.size() >= NearbyFragment.COL_NUM_PICTURE) {
					imgs = new String[NearbyFragment.COL_NUM_PICTURE];
				} else {
					imgs = new String[invitations.size()];
				}
				
				int index = 0;
				for (Invitation invitation : invitations) {
					if (index >= imgs.length) {
						break;
					}
					// Keeps the first entry of each invitation's comma-separated small-image list;
					// GridImgAdapter later splits that entry on '-'.
					imgs[index] = invitation.getSmallImages().split(",")[0] ;
					index++;
				}
				
				holder.mContents.setAdapter(new GridImgAdapter(imgs,invitations));
			} else {
				// Rows without invitations drop any grid adapter left over from a recycled row.
				holder.mContents.setAdapter(null);
			}
			
			return convertView;
		}
		
	}
	
	
	
	/**
	 * 加关注
	 * 
	 * @param friendId 好友id
	 * @return void
	 */
	@SuppressWarnings("serial")
	private void attention(Context context, int friendId) {
		// Sends a follow request from the cached user to friendId; success shows a toast, failure
		// only dismisses the loading indicator.
		activity.showLoad(context);
		API<String> api = new API<String>(context) {
			@Override
			public void success(String result) {
				activity.loadDismiss();
				showText(R.string.toast_attention_success);
			}

			@Override
			public void failure(HttpException exception, String message) {
				activity.loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "Friend");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("friendId", friendId);

		api.request("api", params, String.class);
	}
	
	
	/**
	 * Caches a header row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView IvAvatar,IvSex,tvAttion;
		TextView tvname;
		GridView mContents;
	}
	
	
	
	/**
	 * Shows one thumbnail per entry of imgs; imgs was filled from the invitations in order, so
	 * position i matches invitations.get(i) on tap.
	 */
	class GridImgAdapter extends BaseAdapter {

		private String[] imgs;
		private List<Invitation> invitations;
	
		public GridImgAdapter(String[] imgs , List<Invitation> invitations) {
			this.imgs = imgs;
			this.invitations = invitations;
		}

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A view is built only when none is recycled. Each entry reads url-width-height
				// split on '-'; e.g. "u-400-300" sizes the image 200 by 150.
				if (imgs.length - 1 >= position) {
					String smImgUrl = null;
					String[] imageInfos = imgs[position].split("-");
					smImgUrl = imageInfos[0];
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_discover_imgs, null);
					STGVImageView mImg = (STGVImageView) convertView.findViewById(R.id.iv_item_imgs);
					
					int imgWidth = Integer.valueOf(imageInfos[1]);
					int imgHeight = Integer.valueOf(imageInfos[2]);
					mImg.setScaleType(ImageView.ScaleType.FIT_XY);
					// Dimensions are halved, and a zero dimension becomes 1 instead.
					mImg.mWidth = imgWidth == 0 ? 1:imgWidth/2;
					mImg.mHeight =imgHeight == 0 ? 1:imgHeight/2;
					final int index = position;
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invitationDetail(mContext, invitations.get(index));
						}
					});
					activity.mImageLoader.displayImage(smImgUrl, mImg,
							activity.mContentOptions);
				}

			}
			return convertView;
		}

	}
	
	/**
	 * 获取一条邀约的详情
	 * 
	 * @param context
	 * @param invitation
	 *            邀约
	 * @return void
	 * 
	 */
	@SuppressWarnings("serial")
	public void invitationDetail(Context context, Invitation invitation) {
		// Fetches the invitation's detail and opens SportPictureActivity with it as JSON; failures
		// do nothing.
		API<Invitation> api = new API<Invitation>(context) {

			@Override
			public void success(Invitation c) {
				activity.intentData(SportPictureActivity.class, JsonDecoder.objectToJson(c));
			}

			@Override
			public void failure(HttpException exception, String message) {

			}

		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailInvitation");

		params.put("invitationId", invitation.getId());
		// userId is added only when a user is cached.
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}

		api.request("api", params, Invitation.class);
	}
	
	
	
}
