/*
 * Lists praise notifications, each showing the liker's avatar, nickname, formatted time, the fixed
 * text "赞了你的照片" and a thumbnail of the liked photo. setDatas replaces or appends the list and
 * refreshes it. Tapping the avatar sends a logged-out user to LoginActivity and otherwise opens
 * the liker's FriendDynamicActivity. Tapping the row fetches the liked invitation and starts
 * SportPictureActivity for a result.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.LoginActivity;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.PraiseDynamic;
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
import net.quanotec.utils.exception.HttpException;

public class praiseMessageAdapter extends BaseAdapter {
	private List<PraiseDynamic> PraiseDynamics = new ArrayList<PraiseDynamic>();
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions, mOptionsAvatar;
	private BaseActivity mContext;
	private static int INDEX = 1;
	private int type;

	@SuppressLint("InflateParams")
	public praiseMessageAdapter(BaseActivity context, int type) {
		mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		Resources res = context.getResources();
		int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);

		// Thumbnails are cached in memory and on disk, with corners rounded by the button radius.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect)
				.showImageOnLoading(R.drawable.default_avatar_rect)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Avatars are cached only in memory; EXACTLY_STRETCHED scales the decoded image to the
		// view size, stretching small images up.
		mOptionsAvatar = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewpraise holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_praise, null, false);
			// The background is set once at inflation and stays with the view through recycling.
			convertView.setBackgroundResource(R.drawable.tv_click_white);
			holder = new Viewpraise();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.imgpictrue = (ImageView) convertView.findViewById(R.id.img_pictrue);
			convertView.setTag(holder);
		} else {
			holder = (Viewpraise) convertView.getTag();
		}
		final PraiseDynamic PraiseDynamic = getItem(position);
		final BaseActivity activity = mContext;
		activity.mImageLoader.displayImage(PraiseDynamic.getUser_avatar(),
				holder.ivAvatar, mOptionsAvatar);
		holder.tvTime.setText(Utils.getTimestampString(PraiseDynamic.getCreatetime()));
		holder.tvName.setText(PraiseDynamic.getUser_nickName());
		holder.tvContent.setText("赞了你的照片");
		// The photo URL is the text before the first "-"; for "a-b" it is "a", and a value with no
		// "-" is used whole.
		String[] imageInfos =PraiseDynamic.getRe_photo().split("-");
				
		activity.mImageLoader.displayImage(imageInfos[0],
	    holder.imgpictrue, mOptions);
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When signed out, shows a toast, opens LoginActivity and finishes the
						// host, which this cast requires to be a MainActivity.
						if (Constants.CACHES.USER == null) {
							activity.showText(R.string.toast_first_login);
							activity.intent(LoginActivity.class);
							((MainActivity) mContext).finish();
						} else {
							// When signed in, loads the liker by id and opens
							// FriendDynamicActivity with that user as JSON.
							activity.getUserById(activity,PraiseDynamic.getUser_id(),new MRunnable<User>(){
								@Override
								public void run(User arg0) {
										mContext.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(arg0),1);
										}
							});
						}
					}
				});
		// Rebound on each bind so the row opens the invitation of its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 invitationDetail(mContext,PraiseDynamic);

     }
 });

		return convertView;
	}

	/**
	 * isMore false replaces the list and true appends. The adapter notifies on every call.
	 */
	public void setDatas(List<PraiseDynamic> PraiseDynamics, boolean isMore) {
		if (!isMore) {
			this.PraiseDynamics.clear();
		}
		// A null list adds nothing, so setDatas(null, false) just clears the list.
		if(PraiseDynamics != null){
			this.PraiseDynamics.addAll(PraiseDynamics);
		}
		this.notifyDataSetChanged();
		
	}
	@Override
	public int getCount() {
		return PraiseDynamics.size();
	}

	/**
	 * Narrows the return type to PraiseDynamic so getView needs no cast.
	 */
	public PraiseDynamic getItem(int position) {
		return PraiseDynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses command "DetailInvitation" with the praise's re_id as the invitation id, adding userId
	 * when logged in. The request has no "o" entry, unlike UserAdapter's detail call.
	 */
	public void invitationDetail(Context context, final PraiseDynamic praiseDynamic) {
		 API<Invitation> api = new API<Invitation>(context) {
	         @Override
	         public void success(Invitation arg0) {
	         	// Starts SportPictureActivity for a result with REQUEST_CODE_LOOK_POST, so the
	         	// host's onActivityResult can react when it returns; failures are ignored.
	         	mContext.intentDataForResult(SportPictureActivity.class,JsonDecoder.objectToJson(arg0), Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
	         }
	         @Override
	         public void failure(HttpException arg0, String arg1) {
	         }
	     };
	     Map<String, Object> params = new HashMap<String, Object>();
	     params.put("command","DetailInvitation");
	     params.put("invitationId", praiseDynamic.getRe_id());
	     if (Constants.CACHES.USER != null) {
	         params.put("userId", Constants.CACHES.USER.getId());
	     }
	     api.request("api", params, Invitation.class);
	 }
	/**
	 * Holds one row's avatar, photo, name, time and content views, stored as the row's tag.
	 */
	static class Viewpraise {
		ImageView ivAvatar,imgpictrue;
		TextView tvName, tvTime, tvContent;

	}

}
