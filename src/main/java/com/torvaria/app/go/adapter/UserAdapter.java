/*
 * Binds a list of items as user rows in the item_friend layout, where each item is cast to User in
 * getView. The list is replaced or extended through setData. Each row shows a display name (the
 * cached friend remark first, otherwise the nickname), the sex icon, the avatar, the level, the
 * signature, and either the distance from the app's current location or a greyed confirmed button.
 * Tapping the avatar, when logged in, loads the full user by id and opens FriendDynamicActivity.
 * Helpers also fetch a user's invitations and lay out at most COL_NUM_PICTURE square thumbnails
 * once the container is measured; each thumbnail loads its invitation detail and opens
 * SportPictureActivity.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

/**
 * T is not constrained, but getView casts every item to User, so any other element type fails when
 * its row is bound.
 */
public class UserAdapter<T> extends BaseAdapter {

	/**
	 * Owned by the adapter and filled only through setData; getUsers hands out this same list.
	 */
	private List<T> mUsers = new ArrayList<T>();
	private DisplayImageOptions mOptions, mOptionsAvatar;
	/**
	 * COL_NUM_PICTURE sets how many thumbnail columns addPostPictures fits into the container
	 * width.
	 */
	public static final int COL_NUM_PICTURE = 4, COL_NUM_SPORT = 6;
	private Drawable mNextDraw;
	public Context mContext;
	private int type;
	/**
	 * Set once in the constructor and used by the thumbnail and invitation-detail code, which have
	 * no row-local activity.
	 */
	private BaseActivity activity;

    public UserAdapter(Context context) {
    	this.type = type;
        mContext = context;
        // getBase casts mContext, so constructing the adapter with a Context that is not a
        // BaseActivity throws ClassCastException here.
        activity=this.getBase();
        Resources res = context.getResources();
        int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Avatars use one placeholder for loading, empty URI and failure, are cached in memory and
		// on disk, and have their corners rounded using the avatar width dimension as the radius.
		mOptionsAvatar = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar_cricle)
		.showImageForEmptyUri(R.drawable.default_avatar_cricle)
		.showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(radiusAvatar))
		.build();
		int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);
        // Thumbnails use the button radius and are cached in memory only, unlike avatars.
        mOptions = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.default_avatar_rect)
         .showImageForEmptyUri(R.drawable.default_avatar_rect)
         .showImageOnFail(R.drawable.default_avatar_rect)
         .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(radius))
         .build();
         mNextDraw = ViewDrawable.getDrawable(mContext,
        R.drawable.btn_arrows_right_gray);
    }

 @Override
 public int getCount() {
  return mUsers.size();
 }
 @Override
 public Object getItem(int position) {
  return mUsers.get(position);
 }
 @Override
 public long getItemId(int position) {
  return position;
 }

 /**
  * With isMore false the list is replaced, and with true the page is appended.
  * notifyDataSetChanged runs on every call.
  */
 public void setData(List<T> users, boolean isMore) {
  if (!isMore) {
   mUsers.clear();
  }
  // A null page adds nothing, so setData(null, false) just empties the list.
  if (users != null) {
   mUsers.addAll(users);
  }
  this.notifyDataSetChanged();
 }

	/**
	 * Returns mUsers itself, so a caller that edits it must call notifyDataSetChanged.
	 */
	public List<T> getUsers() {
		return mUsers;
	}

	/**
	 * Caches the row's child views in the view's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView ivAvatar,ivsex;
		public TextView tvName, tvLevel, tvContent,tvTagName,tvDistance,tvTime;
		public Button btnRelieve;
	}
	private List<String> mylsfg = new ArrayList<String>();
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_friend, null, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			
			holder.ivsex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tvDistance=(TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btnRelieve = (Button) convertView.findViewById(R.id.btn_relieve);
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous item, so every field below is reassigned on
			// each bind.
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = (User) getItem(position);
		  String nickname;
          Friend friend;
          // FRIEND_MAP is keyed by username; a user missing from it, or with no Friend, falls back
          // to the nickname.
          User userTemp = Constants.CACHES.FRIEND_MAP.get(user.getUsername());
          // Prefer the remark name set for a friend, fall back to the user's nickname
          if (userTemp != null && (friend = userTemp.getFriend()) != null
                  && !((nickname = friend.getFtoUName()) == null || nickname
                          .isEmpty())) {
              // Empty branch on purpose: the condition has already assigned the remark to
              // nickname. For example, remark "A" shows "A", while a null or "" remark shows
              // user.getNickname().
              ;
          } else {
              nickname = user.getNickname();
          }
          final BaseActivity activity = (BaseActivity) mContext;
          
          holder.ivsex.setImageDrawable(Utils.getSexDraw(mContext,user.getSex()));
          
		holder.tvName.setText(nickname);
		String avatar = user.getMidAvatar();
		activity.mImageLoader.displayImage(avatar,
		 holder.ivAvatar, mOptionsAvatar);
		
		// Computes distance from the user's stored coordinates to the position held by the
		// application's LocationUtils, once per bind.
		double latitude=user.getLatitude();
		double longitude= user.getLongitude();
		LocationUtils locationUtils = GoApplication.getInstance()
				.getLocationUtils();
		String distance = net.quanotec.app.base.utils.Utils.getDistance(activity, latitude,
				longitude, locationUtils.getLatitude(),
				locationUtils.getLongitude());
		
		// Join status 2 shows the button as non-clickable "已被确认" on a grey background and hides
		// the distance. Every other status hides the button and shows the distance. Both branches
		// set visibility because rows are recycled.
		if(user.getJoin_status()!=0 && user.getJoin_status()==2){
				 holder.btnRelieve.setVisibility(View.VISIBLE);
					holder.btnRelieve.setClickable(false);
					holder.btnRelieve.setText("已被确认");
					Drawable drawable = getBase().getResources().getDrawable(R.color.color_line_gray);
					holder.btnRelieve.setBackgroundDrawable(drawable);
					holder.tvDistance.setVisibility(View.GONE);
		}else{
			holder.btnRelieve.setVisibility(View.GONE);
			holder.tvDistance.setVisibility(View.VISIBLE);
		}
		// Set even when hidden, so the text is current if a recycled row later shows it.
		holder.tvDistance.setText(distance);
		holder.tvLevel.setText(getString(R.string.lable_level,
		 user.getLevel()));
		
		holder.tvContent.setText(Utils.getSignature(mContext,
		 user.getSignature()));
		// A fresh listener is attached on each bind so it captures this row's user and replaces
		// the one from the row's previous item.
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, the tap does nothing.
				if (activity.isLogin() ) {
					activity.getUserById(mContext, user.getId(),
							new MRunnable<User>(){
								@Override
								public void run(User arg0) {			
										// Passes the fetched user, serialized to JSON, to
										// FriendDynamicActivity.
										activity.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(arg0),1);
										}
							});
				}
			}
		});
		return convertView;
	}

 public CharSequence getString(int resId) {
  return mContext.getString(resId);
 }

 /**
  * Formats through Context.getString; for example, lable_level with user.getLevel() fills the
  * level into that string.
  */
 public CharSequence getString(int resId, Object... formatArgs) {
  return mContext.getString(resId, formatArgs);
 }
 public BaseActivity getBase() {
  // Casts on every call, so it has the same BaseActivity requirement as the constructor.
  return (BaseActivity) mContext;
 }

	/**
	 * Requests the user's invitations (command "List", o "Invitation"). Success shows the
	 * container and defers layout until it has a measured width; failure hides it. Both paths
	 * dismiss the loading indicator.
	 */
	private void getInvitations(Context context, int userId,
			final LinearLayout mLLPostContainer) {
		API<List<Invitation>> api = new API<List<Invitation>>(context) {

			@Override
			public void success(final List<Invitation> arg0) {
				getBase().loadDismiss();
				final ViewTreeObserver observer = mLLPostContainer
						.getViewTreeObserver();
				mLLPostContainer.setVisibility(View.VISIBLE);
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					// isMeasure makes the thumbnails build only on the first pre-draw. The
					// listener stays registered, and returning true lets every draw continue.
					private boolean isMeasure = false;

					@Override
					public boolean onPreDraw() {
						if (!isMeasure) {
							isMeasure = true;
							addPostPictures(mLLPostContainer, arg0, mLLPostContainer.getMeasuredWidth());
						}
						return true;
					}
				});

			}

			@Override
			public void failure(HttpException arg0, String arg1) {
				getBase().loadDismiss();
				mLLPostContainer.setVisibility(View.GONE);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "Invitation");
		params.put("userId", userId);
		api.request("api", params,
				new TypeToken<List<Invitation>>() {
				}.getType());
	}

	private int addPostPictures(LinearLayout container,
			final List<Invitation> pictures, int widthParent) {
		 	// Clears earlier thumbnails so repeated calls do not stack views.
		 	container.removeAllViews();
		int margin = getBase().getResources().getDimensionPixelSize(
				R.dimen.padding_edit);
		mNextDraw.getIntrinsicWidth();
		// Returned to the caller as the container width minus four margins.
		int hsWidth = widthParent - margin * 4;
		int col = COL_NUM_PICTURE, width;
		// Square side that fits col tiles and col-1 gaps into the parent. For example, with
		// widthParent 400, margin 8 and col 4: (400 - 24) / 4 = 94, and 4*94 + 3*8 = 400.
		width = (widthParent - margin * (col - 1)) / col;
		for (int i = 0; i < pictures.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			// Only index 0 has no left margin, so the gaps sit between tiles.
			if (i == 0) {
				params.leftMargin = 0;
			} else {
				params.leftMargin = margin;
			}
			ImageView ivPicture = new ImageView(mContext);
			final Invitation invitation=pictures.get(i);
			final String image = invitation.getImages();

			if (!(image == null || image.isEmpty())) {

				// Images is a comma-separated list. Only the first entry is used, and only its
				// text before the first "-"; for example, "a-b,c-d" yields "a".
				String[] images = image.split(",");

				if (!(images == null || images.length < 1 )
				    && !(images[0]==null ||images[0].isEmpty())
				    ) {

					// i counts every invitation, including ones skipped for having no image, so
					// reaching a usable image at index col or later ends the layout.
					if (i >= col)
						return hsWidth;
					String url = images[0].split("-")[0];
				if (!(url == null || url.isEmpty())) {

						ivPicture.setScaleType(ImageView.ScaleType.CENTER);
						
						activity.mImageLoader.displayImage(url, ivPicture, mOptions);
						
						container.addView(ivPicture, params);
						

						// Each thumbnail captures its own invitation and opens that invitation's
						// detail.
						ivPicture.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								invitationDetail(activity, invitation);
								}
						});
					}
				}
			}

		}
		return hsWidth;
	}


 /**
  * Requests "Detail" for the invitation id, adding the logged-in user's id when there is one.
  * Success opens SportPictureActivity with the result as JSON; failure does nothing.
  */
 public void invitationDetail(Context context, final Invitation invitation) {
	 API<Invitation> api = new API<Invitation>(context) {

         @Override
         public void success(Invitation arg0) {
         	activity.intentData(SportPictureActivity.class,JsonDecoder.objectToJson(arg0));

         }

         @Override
         public void failure(HttpException arg0, String arg1) {

         }
     };
     Map<String, Object> params = new HashMap<String, Object>();
     params.put("command","Detail");
     params.put("o", "Invitation");
     params.put("invitationId", invitation.getId());
     if (Constants.CACHES.USER != null) {
         params.put("userId", Constants.CACHES.USER.getId());
     }
     api.request("api", params, Invitation.class);
 }

 static class ViewHoldera {
  ImageView IvAvatar;

  ImageView IvSex;

  TextView tvAttion;

  
  TextView tvname;



  LinearLayout llPostcontainer;
 }
}
