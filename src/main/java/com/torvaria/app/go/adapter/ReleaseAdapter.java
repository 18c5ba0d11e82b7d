/*
 * Binds a list of Active records to item_release rows. Each row shows the call text, date and
 * time, place, sport icon, applicant count, look count, cost, sponsor name, sex and avatar, plus a
 * status image chosen from the active's status code. setDatas fills or extends the list, and
 * getView rebinds recycled rows through a ViewHolder. Tapping the avatar loads the sponsor by id
 * and opens their dynamic page. Tapping another user's row opens its detail. Tapping one of the
 * signed-in user's own rows opens a popup shared by all rows, whose buttons manage, edit, show or
 * cancel that active.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.ApplyAdminActivity;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.UpdateActive;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.MyPublishonPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.views.IOSDialog;

public class ReleaseAdapter extends BaseAdapter {
	public static final int SIZE = 5;
	/**
	 * Ownership flag of the row being bound. getView overwrites it for each row, so the click
	 * handlers use a local copy taken during that call.
	 */
	private boolean isself;
	private Context mContext;
	private List<Active> mActives = new ArrayList<Active>();
	private int mHeight;
	private BaseActivity activity;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionstype;
	private DisplayImageOptions mOptionsLook;

	private MyPublishonPopup mPublishPopup;
	private IOSDialog mDialog;
	private int mInterval;
	private float mTextSize;

	/**
	 * The context must be a BaseActivity. It is cast here, and its image loader, login check and
	 * navigation helpers are used by every row.
	 */
	public ReleaseAdapter(Context context) {
		mContext = context;

		Resources res = context.getResources();
		int radiusAvatar = res
				.getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Avatar options round the corners, using the avatar width dimension as the radius. They
		// show the default avatar while loading, for an empty URI and on failure.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		// Sport type icon options use the same rounding and stretch, with the a drawable as the
		// placeholder in all three cases.
		mOptionstype = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.a)
				.showImageForEmptyUri(R.drawable.a)
				.showImageOnFail(R.drawable.a).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		// One popup and one dialog serve every row; each row click rebinds their handlers to the
		// clicked row's active.
		mPublishPopup = new MyPublishonPopup(mContext);
		mDialog = new IOSDialog(context);
		mInterval = res
				.getDimensionPixelOffset(R.dimen.line_spacing_extra_favour);
		mTextSize = res.getDimension(R.dimen.text_size_index);
		activity = ((BaseActivity) mContext);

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
		return position;
	}

	/**
	 * With isMore false the list is replaced, and with true the new items are appended. Only a
	 * non-null list adds items; every call triggers notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		isself = false;
		ViewHolder holder = null;
		// New rows are inflated without a parent and their subviews are cached in a ViewHolder
		// tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_release, null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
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

			holder.tvActiveStatus = (ImageView) convertView
					.findViewById(R.id.tv_active_status);
			holder.tvPeople = (TextView) convertView
					.findViewById(R.id.tv_people);
			holder.tvLook = (TextView) convertView.findViewById(R.id.tv_look);
			holder.tvCost = (TextView) convertView.findViewById(R.id.tv_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position != getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		}
		final Active active = getItem(position);
		// A row counts as the user's own when the active's user id matches the cached current
		// user's id. The cache must hold a user at this point.
		if (active.getUserId() == Constants.CACHES.USER.getId()) {
			isself = true;
		} else {
			isself = false;
		}
		holder.tvActiveName.setText(active.getCallText());

		// Date and time formatting sits inside a try block, so a malformed or missing time string
		// leaves the time text partial instead of failing the whole row.
		try {
			String time = active.getTime();
			String beginTime = active.getBeginTime();
			String endTime = active.getEndTime();
			String dateAndWeek = Utils.getDateAndWeek(mContext,
					Utils.getDateByString(time), "MM月dd日");
			holder.tvTime.setText(dateAndWeek);
			// When the begin time contains this literal, the row shows a time-slice label looked
			// up with the slice number less one. Otherwise it shows a begin~end clock range such
			// as 09:00~11:00.
			if (beginTime.contains("1753")) {
				holder.tvTime.append(" "
						+ Utils.getTimeSlice(mContext,
								active.getTimeSlice() - 1));
			} else {
				holder.tvTime.append(" "
						+ Utils.getDate(mContext, beginTime, "HH:mm"));
				holder.tvTime.append("~");
				holder.tvTime.append(Utils.getDate(mContext, endTime, "HH:mm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.tvAddress.setText(active.getPlace());

		double latitude = active.getLatitude();
		double longitude = active.getLongitude();
		LocationUtils mLocationUtils = GoApplication.getInstance()
				.getLocationUtils();
		net.quanotec.app.base.utils.Utils.getDistance(activity, latitude,
				longitude, mLocationUtils.getLatitude(),
				mLocationUtils.getLongitude());

		String url1 = Utils.getSportTypeRes(active.getSport());
		activity.mImageLoader.displayImage(url1, holder.ivType, mOptionstype);

		Utils.getSport(active.getSport());
		holder.tvPeople.setText(mContext.getString(
				R.string.lable_apply_people_number, active.getPart()));

		holder.tvLook.setText(String.valueOf(active.getLook()));
		holder.tvCost.setText(Utils.getCost(((BaseActivity) mContext),
				active.getCost()));

		String sponsor = active.getNickname();
		// The sponsor label prefers a friend name from the cached friend map, keyed by username.
		// It falls back to the nickname when there is no friend entry or that name is null or
		// empty.
		User userTemp = Constants.CACHES.FRIEND_MAP.get(active.getUsername());
		if (userTemp != null) {
			Friend friend = userTemp.getFriend();
			if (friend != null) {
				sponsor = friend.getFtoUName();
				if (sponsor == null || sponsor.isEmpty()) {
					sponsor = active.getNickname();
				}
			}

		}
		holder.tvSponsor.setText(sponsor);
		// The sex field must parse as an integer. A non-numeric value throws here, outside the try
		// block above.
		holder.tvSex.setImageDrawable(Utils.getSexDraw(mContext,
				Integer.parseInt(active.getSex())));

		activity.mImageLoader.displayImage(active.getMidAvatar(),
				holder.ivAvatar, mOptions);

		// Only a logged-in user gets a response. The sponsor is fetched by id asynchronously, then
		// FriendDynamicActivity opens with that user serialized to JSON and the value 1.
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity.isLogin()) {
					activity.getUserById(activity, active.getUserId(),
							new MRunnable<User>() {

								@Override
								public void run(User arg0) {
									((BaseActivity) mContext)
											.intent(
													FriendDynamicActivity.class,
													JsonDecoder
															.objectToJson(arg0),
													1);
								}
							});
				}

			}
		});

		// Status 4 draws the cancel image and clears temp, which later blocks a second cancel.
		// Status 2 and every other code leave temp true and only choose the image.
		boolean temp = true;
		int status = active.getStatus();
		if (status == 4) {
			temp = false;
			holder.tvActiveStatus.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.image_status_cancel));
		} else if (status == 2) {
			temp = true;
			holder.tvActiveStatus.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.img_status_abort));
		} else {
			temp = true;
			holder.tvActiveStatus.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.img_status_applying));
		}

		final boolean t = temp;
		// ownership of this row, captured so clicks do not see the last rendered row
		final boolean self = isself;
		// Another user's active goes straight to its detail page. For the user's own active the
		// popup is shown and its listener is then set, so the buttons act on this row's active.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (self) {
					mPublishPopup.showAtLocation(v);
					mPublishPopup.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.iv_frd_more:
								mPublishPopup.showAtLocation(v);
								break;
							case R.id.btn_attention:
								if (activity.isLogin()) {

								}
								break;
							case R.id.btn_blacklist:
								if (activity.isLogin()) {
									mPublishPopup.dismiss();

								}
								break;
							case R.id.btn_manage:
								if (self) {
									if (activity.isLogin()) {
										((BaseActivity) mContext)
												.intentData(
														ApplyAdminActivity.class,
														JsonDecoder
																.objectToJson(active));
									}
								}
								break;
							// Editing opens UpdateActive with the active as JSON. Unlike the
							// neighbouring buttons, it does not check login first.
							case R.id.btn_update_deteail:
								((BaseActivity) mContext).intentData(
										UpdateActive.class,
										JsonDecoder.objectToJson(active));
								break;
							case R.id.btn_look_deteail:
								if (activity.isLogin()) {
									mPublishPopup.dismiss();
									((BaseActivity) mContext)
											.getActiveDetail(mContext,
													active.getId(), 0);
								}
								break;
							case R.id.btn_backout:
								// Cancelling an active already marked cancelled (t is false) only
								// shows a toast. Otherwise a confirmation dialog asks first, and
								// its buttons are reset on every use.
								if (self) {
									if (!t) {
										activity.showText(R.string.toast_active_lifted);
									} else {
										mDialog.setMessage(R.string.toast_cancel_release_active);
										mDialog.setPositiveButton(
												R.string.btn_sure,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// On confirm, the abort request is sent with status
														// 4. Its handler marks the local active cancelled
														// and refreshes, so the row switches to the cancel
														// image without reloading the list.
														activity.abortApply(
																mContext,
																active.getId(),
																4,
																new Handler(
																		new Handler.Callback() {

																			@Override
																			public boolean handleMessage(
																					Message msg) {

																				active.setStatus(4);
																				notifyDataSetChanged();
																				// Returning false makes the Handler fall through to
																				// its own handleMessage, which does nothing for a
																				// plain Handler.
																				return false;
																			}
																		}));

													}
												});
										mDialog.setNegativeButton(
												R.string.btn_cancel, null);
										mDialog.show();

									}
								}
								break;
							}

						}
					});
				} else {
					((BaseActivity) mContext).getActiveDetail(mContext,
							active.getId(), 0);
				}

			}
		});

		return convertView;
	}

	/**
	 * Caches each row's subviews, so a recycled row does not need findViewById again.
	 */
	static class ViewHolder {
		ImageView ivAvatar;
		LinearLayout llUserContainer;
		TextView tvActiveName;
		TextView tvSponsor;
		ImageView tvActiveStatus;
		ImageView tvSex;
		TextView tvTime;
		TextView tvAddress;
		TextView tvDistance;

		TextView tvSponsorLevel;

		TextView tvPeople;
		TextView tvLook;
		TextView tvCost;

		ImageView ivType;
		View line;

	}


}
