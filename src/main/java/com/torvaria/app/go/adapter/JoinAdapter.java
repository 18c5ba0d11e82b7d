/*
 * Binds a list of activity records to item_release rows and handles taps on them. setDatas fills
 * or extends the backing list; getView then fills each row with time, place, sport icon, counts,
 * cost, sponsor name and a status badge, and attaches click listeners. Tapping an avatar loads
 * that user and opens FriendDynamicActivity. Tapping a row opens the activity's details, or, when
 * the list's userid matches the cached user, shows a popup offering details or withdrawal.
 * Withdrawal confirms in a dialog, calls apply with status 4, then marks the row locally and
 * redraws.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.MyJoinPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.views.IOSDialog;

/**
 * The Context given to the constructor must be a BaseActivity, because it is cast to one and used
 * for image loading, login checks and navigation.
 */
public class JoinAdapter extends BaseAdapter {

	private List<Active> mActives = new ArrayList<Active>();
	/**
	 * mOptions draws rounded avatars with a default avatar placeholder; mOptionstype draws the
	 * sport icon with the same rounding but a different placeholder.
	 */
	private DisplayImageOptions mOptions,mOptionstype;
	private Context mContext;
	private int mHeight, mInterval;
	private MyJoinPopup mJoinPopup;

	private BaseActivity activity;
		private IOSDialog mDialog;
		private DisplayImageOptions mOptionsLook;
		private float mTextSize;
		public static final int SIZE = 5;
		private boolean isOthers;
			/**
			 * Id of the user whose list is shown; comparing it with the cached user decides which
			 * badge logic and which click behaviour apply.
			 */
			private int userid;
	public JoinAdapter(Context context,int userid) {
		super();
		mContext = context;
		this.userid = userid;
		Resources res = context.getResources();
		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		
		mOptionstype = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.a)
				.showImageForEmptyUri(R.drawable.a)
				.showImageOnFail(R.drawable.a)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		
		
		mDialog = new IOSDialog(context);
		mJoinPopup = new MyJoinPopup(mContext);
		mInterval = res
				.getDimensionPixelOffset(R.dimen.line_spacing_extra_favour);
		mTextSize = res.getDimension(R.dimen.text_size_index);
		// Throws ClassCastException here if the context is not a BaseActivity.
		activity = (BaseActivity) mContext;
		
	}

	@Override
	public int getCount() {
		return mActives.size();
	}

	@Override
	public Active getItem(int position) {
		return mActives.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	/**
	 * With isMore false the list is replaced, otherwise appended: 10 items plus setDatas(five
	 * items, true) gives 15. A null list adds nothing but still refreshes the view.
	 */
	public void setDatas(List<Active> actives, boolean isMore) {
		if (!isMore) {
			mActives.clear();
		}
		if (actives != null) {
			mActives.addAll(actives);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		isOthers=false;
		// Rows are recycled, so views are looked up once per inflated row and kept in a ViewHolder
		// tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_release, null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.llUserContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_user_container);
			holder.tvActiveName = (TextView) convertView
					.findViewById(R.id.tv_active_name);
			holder.tvSponsor = (TextView) convertView
					.findViewById(R.id.tv_active_sponsor);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_active_time);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_active_address);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tvSponsorLevel = (TextView) convertView
					.findViewById(R.id.tv_sponsor_level);
			holder.tvSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.line = convertView.findViewById(R.id.line);
			holder.tvActiveStatus=(ImageView) convertView.findViewById(R.id.tv_active_status);
			holder.tvPeople=(TextView) convertView.findViewById(R.id.tv_people);
			holder.tvLook=(TextView) convertView.findViewById(R.id.tv_look);
			holder.tvCost=(TextView) convertView.findViewById(R.id.tv_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The separator shows only under the last row; with 3 items, positions 0 and 1 hide it and
		// 2 shows it. Both branches are needed because a recycled row may carry the other state.
		if (position != getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		final Active active = getItem(position);

		// isOthers ends up true only when the activity was posted by someone other than the cached
		// user. itemIsOthers copies it per row, because the field is shared and gets overwritten by
		// the next getView call before any click arrives.
		if(active.getUserId()==Constants.CACHES.USER.getId()){
			isOthers = false;
		}else{
			isOthers = true;
		}
		final boolean itemIsOthers = isOthers;
		holder.tvActiveName.setText(active.getCallText());
		
		
			// Any parse or null failure is printed and stops the time text at whatever was set
			// before it.
			try {
			String time = active.getTime();
			String beginTime = active.getBeginTime();
			String endTime = active.getEndTime();
			String week = Utils.getDateAndWeek(mContext,
					Utils.getDateByString(time), "MM月dd日");
			holder.tvTime.setText(week);
			// A begin time containing that marker shows a time-slice label, indexed from timeSlice
			// minus one, instead of an HH:mm~HH:mm range.
			if (beginTime.contains("1753")) {
				holder.tvTime.append(" "
						+ Utils.getTimeSlice(mContext,
								active.getTimeSlice() - 1));
			} else {
				holder.tvTime.append(" "
						+ Utils.getDate(mContext, beginTime, "HH:mm"));
				holder.tvTime.append("~");
				holder.tvTime.append(Utils
						.getDate(mContext, endTime, "HH:mm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tvAddress.setText(active.getPlace());
		double latitude = active.getLatitude();
		double longitude = active.getLongitude();
		LocationUtils locationUtils = GoApplication.getInstance()
				.getLocationUtils();
		net.quanotec.app.base.utils.Utils.getDistance(activity, latitude, longitude,
				locationUtils.getLatitude(), locationUtils.getLongitude());
		 //运动类型图标
		String sportType=Utils.getSportTypeRes(active.getSport());
		// The resource string from getSportTypeRes is passed to the image loader as the image URI.
		activity.mImageLoader.displayImage(sportType ,holder.ivType, mOptionstype);
		
		
		Utils.getSport(active.getSport());
		holder.tvPeople.setText(mContext.getString(R.string.lable_apply_people_number, active.getPart()));
		holder.tvLook.setText(String.valueOf(active.getLook()));
		holder.tvCost.setText(Utils.getCost(activity, active.getCost()));
		// The sponsor is shown by the friend's name from FRIEND_MAP, keyed by username, when one
		// exists and is non-empty; in every other case the activity's own nickname is used.
		String nickname = null;
		User userTemp = Constants.CACHES.FRIEND_MAP.get(active.getUsername());
		if (userTemp != null) {
			Friend friend = userTemp.getFriend();
			if (friend != null) {
				nickname = friend.getFtoUName();
				if (nickname == null || nickname.isEmpty()) {
					nickname = active.getNickname();
				}
			} else {
				nickname = active.getNickname();
			}
		} else {
			nickname = active.getNickname();
		}
		holder.tvSponsor.setText(nickname);
		// The sex field must be a numeric string; parseInt throws otherwise, and this line is
		// outside the try above.
		holder.tvSex.setImageDrawable(Utils.getSexDraw(mContext,

		Integer.parseInt(active.getSex())));


		activity.mImageLoader.displayImage(active.getMidAvatar(),
				holder.ivAvatar, mOptions);

		// Only for a logged-in user: fetches the poster by id, then passes the user as JSON to
		// FriendDynamicActivity.
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(activity.isLogin()){
					activity.getUserById(activity, active.getUserId(),new MRunnable<User>() {
						
						@Override
						public void run(final User arg0) {


							((BaseActivity)mContext).intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(arg0), 1);
							

						}
					});
				}
			}
		});
		
		// temp records whether withdrawal is still offered; it turns false only where status is 4.
		boolean temp=true;
		int status = active.getStatus();
		int joinstatus = active.getJoinstatus();
		// The badge comes from the activity status alone when the user has not joined or the list
		// belongs to someone else: 4 cancelled, 2 ended, anything else applying.
		if(joinstatus==0||!(Constants.CACHES.USER.getId()==userid)){
			if(status == 4){
				temp=false;
				holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_status_cancel));
			}else if(status == 2){
				temp=true;
				//已经结束
				holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
			}else{
				
				temp=true;
				holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_applying));
			}
		}else{
		// For the cached user's own list, the join status picks the badge first (1 applying, 2
		// joined, 4 eliminated), and temp stays true in those cases; any other value falls back to
		// the status badge.
		if(joinstatus==1){
			//申请中
			holder.tvActiveStatus.setBackgroundResource(R.drawable.img_active_apply);
		}else if(joinstatus==2){
			//参与中
			holder.tvActiveStatus.setBackgroundResource(R.drawable.img_active_join);
		}else if(joinstatus==4){
			holder.tvActiveStatus.setBackgroundResource(R.drawable.img_status_cancel);
			//淘汰

		}else{
			if(status == 4){
				temp=false;
				holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_status_cancel));
			}else if(status == 2){
				temp=true;
				//已经结束
				holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
			}else{
				temp=true;
				holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_applying));
			}
		}
		}


		// Final copy so the click listener sees this row's value.
		final boolean  temp2=temp;
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The popup's listener is set again on every tap, so its buttons act on the
				// activity of the row last tapped.
				if(userid==Constants.CACHES.USER.getId()){
					mJoinPopup.showAtLocation(v);
					mJoinPopup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							switch (v.getId()) {
							case R.id.btn_look_deteail:

								if(activity.isLogin()){
								// The popup is dismissed and details opened only when logged in;
								// otherwise the tap does nothing.
								mJoinPopup.dismiss();
								((BaseActivity)mContext).getActiveDetail(mContext, active.getId(),0);
								}
								break;
							case R.id.btn_backout:

								
								// Withdrawal does anything only for activities posted by someone
								// else and not cancelled (temp2); a cancelled one shows a toast
								// instead.
								if(itemIsOthers){
									if(temp2){
										// The one shared dialog has its message and buttons set
										// again each time, so it always refers to the current row.
										mDialog.setMessage(R.string.toast_cancel_join_active);
										mDialog.setPositiveButton(R.string.btn_sure,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														// The Handler is made inside this click callback,
														// which runs on the UI thread, so its callback may
														// update the adapter directly.
														activity.apply(mContext, active.getId(), Constants.CACHES.USER.getId(), 4, new Handler(new Handler.Callback() {
															
															@Override
															public boolean handleMessage(Message msg) {


																// Setting join status 4 locally makes this row
																// redraw with the eliminated badge through the
																// branch above, without reloading the list.
																active.setJoinstatus(4);
																notifyDataSetChanged();
																return false;
															}
														}));
													}
												});
								mDialog.setNegativeButton(R.string.btn_cancel, null);
								mDialog.show();
									}else{
										activity.showText(R.string.toast_active_lifted);
									}
								
								}
								
								break;

							default:
								break;
							}
						}
					});
				}else{
				
					// For another user's list a tap goes straight to details, again only when
					// logged in.
					if(activity.isLogin()){
					mJoinPopup.dismiss();
					((BaseActivity)mContext).getActiveDetail(mContext, active.getId(),0);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds a square badge of side mHeight showing the number; a left margin of mInterval is
	 * added only when size is above zero, so 0 gets no margin and 3 does.
	 */
	private View getCountView(int size) {
		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight, mHeight);
		if (size > 0) {
			params.leftMargin = mInterval;
		}
		textView.setLayoutParams(params);
		textView.setText(String.valueOf(size));
		textView.setTextColor(0xFF4A4A4A);
		textView.setBackgroundResource(R.drawable.shape_location_look_number);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Holds the views of one recycled row; it is stored as the row's tag when the row is inflated.
	 */
	static class ViewHolder {

		ImageView ivAvatar, tvSex,ivType;
		LinearLayout llUserContainer;
		TextView tvActiveName, tvSponsor, tvTime, tvAddress, tvDistance,tvPeople,tvLook,tvCost,tvSponsorLevel;
		View line;
		ImageView tvActiveStatus;
	}

}
