/*
 * Binds a list of clubs to rows that show the club image, name, member count, distance from the
 * current location and sport type, plus a join button. The type string picks which of the distance
 * text, join button, right arrow and divider are visible, and setType can change it before the
 * next binding. Tapping an unjoined club's button either sends a join request at once or opens the
 * application screen, depending on the club's join type. Tapping a row fetches the club's details
 * and then opens the detail screen. Clubs joined here are kept in a local id set so that recycled
 * rows keep showing them as joined.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.ApplyClubActivity;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.ClubDetailActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.UserClub;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

/**
 * @func 圈子列表适配器
 */
public class MyClubAdapter extends BaseAdapter {

	/**
	 * The hosting activity. It supplies the image loader, the login check, the loading dialog and
	 * the screen navigation used by the rows and the requests.
	 */
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private List<Club> clubs = new ArrayList<Club>();
	/**
	 * Ids of clubs joined through this adapter's button. getView treats these as joined even when
	 * the club object still reports isJoin 0.
	 */
	private HashSet<Integer> joinedClubIds = new HashSet<Integer>();
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsAvatar;
	private DisplayImageOptions mContentOptions;
	/**
	 * Passed unchanged as the extra value when the club application screen is opened for a result.
	 */
	private int mStatus = 4;

	private String type;

	@SuppressLint("InflateParams")
	public MyClubAdapter(BaseActivity context, String type) {
		mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		Resources res = context.getResources();
		int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect)
				.showImageOnLoading(R.drawable.default_avatar_rect)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		int radiusAvatar = res
				.getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		mContentOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return clubs.size();
	}

	@Override
	public Club getItem(int position) {
		return clubs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the most recent club returned by the detail request in getClub.
	 */
	private Club tempClub;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given, and its child views are
		// cached in a ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_square_head,
					null, false);

			convertView.setBackgroundResource(R.drawable.tv_click_white);

			holder = new ViewHolder();
			holder.ivClubAvatar = (ImageView) convertView
					.findViewById(R.id.iv_club_avatar);
			holder.tvClubname = (TextView) convertView
					.findViewById(R.id.tv_clubname);
			holder.tvJoin = (ImageView) convertView.findViewById(R.id.tv_join);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tvSporttype = (TextView) convertView
					.findViewById(R.id.tv_sporttype);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.line = convertView.findViewById(R.id.line);
			holder.ivClubRight = (ImageView) convertView
					.findViewById(R.id.iv_club_right);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copies, so the click listeners created below can use them after getView returns.
		final ImageView temp = holder.tvJoin;
		final BaseActivity activity = this.mContext;
		final Club club = getItem(position);
		activity.mImageLoader.displayImage(club.getImage(),
				holder.ivClubAvatar, mContentOptions);
		holder.tvClubname.setText(club.getName());
		holder.tvNumber.setText("成员：" + club.getPeople());
		double latitude = club.getLatitude(); // 圈子的纬度
		double longitude = club.getLongitude();// 圈子的经度
		LocationUtils locationUtils = GoApplication
				.getInstance().getLocationUtils();
		// The distance text is computed between the club's coordinates and the device location
		// held by the application-wide location helper.
		String distance = Utils.getDistance(activity, latitude, longitude,
				locationUtils.getLatitude(), locationUtils.getLongitude());
		holder.tvAddress.setText(distance);
		// The sport name comes from the cached sport map keyed by the club's sport type. When
		// there is no entry, the sport text is left unchanged.
		Sport sport = Constants.CACHES.SPORT_MAP.get(club.getSportType());
		if (sport != null) {
			holder.tvSporttype.setText("类型：" + sport.getName());
		}

		// Only these three type values change visibility, and for any other value the views keep
		// the visibility they already had. In recommendClub mode the divider is not touched.
		if (this.type.equals("recommendClub")) {
			holder.tvAddress.setVisibility(View.GONE);
			holder.tvJoin.setVisibility(View.VISIBLE);
			holder.ivClubRight.setVisibility(View.GONE);
		}
		if (this.type.equals("AllClub")) {
			holder.line.setVisibility(View.VISIBLE);
			holder.tvAddress.setVisibility(View.VISIBLE);
			holder.tvJoin.setVisibility(View.GONE);
			holder.ivClubRight.setVisibility(View.VISIBLE);
		}
		if (this.type.equals("MyClub")) {
			holder.line.setVisibility(View.VISIBLE);
			holder.tvAddress.setVisibility(View.GONE);
			holder.tvJoin.setVisibility(View.GONE);
			holder.ivClubRight.setVisibility(View.VISIBLE);
		}

		// A club counts as unjoined only when the server flag is 0 and its id was not joined
		// locally. For example, a club with isJoin 0 that was joined by tapping the button is
		// drawn as joined after scrolling away and back.
		if (club.getIsJoin() == 0 && !joinedClubIds.contains(club.getId())) {
			// 未加入
			temp.setClickable(true);
			Drawable drawTemp = ViewDrawable.getDrawable(mContext,
					R.drawable.btn_join_rectangle_no);
			temp.setImageDrawable(drawTemp);
			// Logged-out taps do nothing. Join type 1 joins directly: the request is sent, the id
			// is recorded and the button switches to the joined image at once, without waiting for
			// the reply. Join type 2 opens the application screen for a result and passes the club
			// as JSON. Any other join type does nothing.
			holder.tvJoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 直接加入或跳转到申请加入页面
					if (activity.isLogin()) {
						if (club.getJoinType() == 1) {
							joinClub(mContext, club.getId(),
									Constants.CACHES.USER.getId());
							joinedClubIds.add(club.getId());
							temp.setClickable(false);
							Drawable draw = ViewDrawable.getDrawable(mContext,
									R.drawable.btn_join_rectangle_yes);
							temp.setImageDrawable(draw);
						} else if (club.getJoinType() == 2) {
							mContext.intentForResult(ApplyClubActivity.class,
									JsonDecoder.objectToJson(club), mStatus, Constants.REQUEST_CODE.REQUEST_CODE_CLUB_APPLY);
						}
					}
				}
			});
		} else {
			// 已加入，按钮不可点击
			temp.setClickable(false);
			Drawable draw = ViewDrawable.getDrawable(mContext,
					R.drawable.btn_join_rectangle_yes);
			temp.setImageDrawable(draw);
		}
		// The row listener is replaced on every binding, so it always refers to the club at this
		// position. Taps while logged out are ignored.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取圈子详情后跳转
				if (mContext.isLogin()) {
					getClub(mContext,club.getId());
				}
			}
		});
		return convertView;
	}

	/**
	 * Shows the loading dialog and sends a Save request for a UserClub that links the user to the
	 * club. Both callbacks only dismiss the dialog, and the returned UserClub is not read.
	 */
	private void joinClub(Context context, int clubId, int UserId) {
		mContext.showLoad(context);
		API<UserClub> api = new API<UserClub>(context) {
			@Override
			public void success(UserClub result) {
				 mContext.loadDismiss();		
			}

			@Override
			public void failure(HttpException exception, String message) {
				 mContext.loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "UserClub");
		params.put("clubId", clubId);
		params.put("userId", UserId);
		api.request("api", params, UserClub.class);
	}

	/**
	 * isMore false replaces the list and true appends to it. A null list adds nothing.
	 */
	public void setDatas(List<Club> clubs, boolean isMore) {
		if (!isMore) {
			this.clubs.clear();
		}
		if (clubs != null) {
			this.clubs.addAll(clubs);
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView ivClubAvatar;
		TextView tvClubname;
		ImageView tvJoin;
		TextView tvNumber;
		TextView tvSporttype;
		TextView tvAddress;
		View line;
		ImageView ivClubRight;
	}

	/**
	 * Requests the club's details with the DetailClub command and adds the user id only when a
	 * user is cached. On success with a non-null club, the club is passed as JSON to the detail
	 * screen; on failure, only the loading dialog is dismissed.
	 */
	private void getClub(Context context, int clubId) {
		mContext.showLoad(context);
		API<Club> api = new API<Club>(context) {
			@Override
			public void success(Club result) {				
				mContext.loadDismiss();
			    tempClub = result;
			    if(tempClub != null){
			    	mContext.intent(ClubDetailActivity.class,
							JsonDecoder.objectToJson(tempClub), 2);
			    }
			}

			@Override
			public void failure(HttpException exception, String message) {
				 mContext.loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailClub");
		params.put("clubId", clubId);
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		api.request("api", params, Club.class);
	}
}
