/*
 * Turns a list of reply notifications (CommentDynamic) into item_comment rows for a list view.
 * setDatas fills or extends the backing list and asks for a redraw, and getView reads that list by
 * position. Each bind fills the avatar, name, time and content, plus a prefix label chosen by
 * re_type. Row taps go one of two ways: types 1 and 3 open the activity detail through the hosting
 * BaseActivity, while types 2 and 4 call invitationDetail, which fetches the invitation and opens
 * SportPictureActivity with it. Tapping the avatar opens the replier's profile, or sends a
 * logged-out user to login.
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
import com.torvaria.app.go.entitys.CommentDynamic;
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
import net.quanotec.utils.exception.HttpException;

public class DynamicMessageAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list for getCount and getItem; only setDatas changes it, so positions passed to
	 * getView index into the latest data.
	 */
	private List<CommentDynamic> Dynamics = new ArrayList<CommentDynamic>();
	private DisplayImageOptions mOptions,mOptionsAvatar;

	private int type = 1;

	@SuppressLint("InflateParams")
	public DynamicMessageAdapter(BaseActivity context, int type) {
		mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		Resources res = context.getResources();
		int radius = res
				.getDimensionPixelOffset(R.dimen.radius_btn);
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect)
				.showImageOnLoading(R.drawable.default_avatar_rect)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Avatar options show the circle placeholder while loading, for an empty URI and on
		// failure, are cached in memory only, stretch to the target view, and round corners using
		// the avatar width dimension as the radius.
		mOptionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewComment holder;
		// A row is inflated only when none is recycled; the holder rides in the view tag so a
		// recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment, null, false);
			convertView.setBackgroundResource(R.drawable.tv_click_white);

			holder = new ViewComment();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			// The reply-target label sits in the view with id et_comment.
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.et_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewComment) convertView.getTag();
		}
		final BaseActivity activity = mContext;
		final CommentDynamic commentDynamic = getItem(position);

		// The avatar loads through the image loader the activity holds, with the circle options
		// above.
		mContext.mImageLoader.displayImage(commentDynamic.getUser_avatar(),
				holder.ivAvatar, mOptionsAvatar);
		String ret = null;
		// Prefix by re_type: 1 marks a reply to my activity, 2 to my discovery post, and 3 or 4 to
		// my comment.
		int ret_type = commentDynamic.getRe_type();
		if (ret_type == 1) {
			ret = "回复我的活动：";
		} else if (ret_type == 2) {
			ret = "回复我的发现：";
		} else if(ret_type == 3 || ret_type == 4){
			ret = "回复我的评论：";
		}
		holder.tvContent.setText(commentDynamic.getContent());
		// This call replaces the plain text just set, showing the content as the spannable that
		// Utils.getText builds from it.
		holder.tvContent.setText(Utils.getText(
				mContext,
				commentDynamic.getContent()),
				TextView.BufferType.SPANNABLE);
		holder.tvName.setText(commentDynamic.getUser_nickName());
		holder.tvComment.setText(ret + commentDynamic.getRe_name());
		holder.tvTime.setText(Utils.getTimestampString(commentDynamic
				.getCreatetime()));
		// Listeners are set on every bind because the row may be recycled from another position;
		// re_type 1 and 3 open the activity detail by re_id.
		if (commentDynamic.getRe_type() == 1 || commentDynamic.getRe_type() == 3) {
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.getActiveDetail(mContext, commentDynamic.getRe_id(), 0);	
				}
			});
			
		} else if (commentDynamic.getRe_type() == 2 || commentDynamic.getRe_type() == 4) {   // 跳转到运动图
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					invitationDetail(mContext,commentDynamic);
				}
			});
			
		}
		
		// Tapping the avatar checks for a cached user. Without one it shows the login toast, opens
		// LoginActivity and finishes the host. With one it fetches the user by id and opens
		// FriendDynamicActivity with that user as JSON and 1 as the int extra.
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.CACHES.USER == null) {
					activity.showText(R.string.toast_first_login);
					activity.intent(LoginActivity.class);
					((MainActivity) mContext).finish();
				} else {
					activity.getUserById(activity, commentDynamic.getUser_id(),
							new MRunnable<User>() {
								@Override
								public void run(User data) {
									mContext.intent(
											FriendDynamicActivity.class,
											JsonDecoder.objectToJson(data), 1);
								}
							});
				}
			}
		});

		return convertView;
	}

	/**
	 * With isMore false the list is replaced; with true the new page is appended. Null input adds
	 * nothing.
	 */
	public void setDatas(List<CommentDynamic> dynamics, boolean isMore) {
		// With 10 items shown, isMore true plus a page of 10 gives 20 rows, while isMore false
		// gives just the 10 new ones.
		if (!isMore) {
			Dynamics.clear();
		}
		if (dynamics != null) {
			Dynamics.addAll(dynamics);
		}
		// Notifying after every change makes the list call getCount and getView again against the
		// updated data.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Dynamics.size();
	}

	@Override
	public CommentDynamic getItem(int position) {
		return Dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one row's child views so rebinding skips lookups.
	 */
	static class ViewComment {
		ImageView ivAvatar;
		TextView tvName, tvTime, tvContent, tvComment;
	}
	
	
	
/**
 * Asks the server for the invitation named by the reply's re_id and, on success, opens
 * SportPictureActivity for a result with the invitation as JSON and REQUEST_CODE_LOOK_POST.
 */
public void invitationDetail(Context context, final CommentDynamic dynamic) {
		
		API<Invitation> api = new API<Invitation>(context) {
			
			@Override
			public void success(Invitation result) {
				
					mContext.intentDataForResult(SportPictureActivity.class, JsonDecoder.objectToJson(result), Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
			}
			
			@Override
			public void failure(HttpException he, String msg) {
			}
		};
		
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("command", "DetailInvitation");
		params.put("invitationId", dynamic.getRe_id());
		// userId is sent only when a user is cached, so the detail can also be requested while
		// logged out.
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		
		api.request("api", params,Invitation.class);
	}
	
	
}
