/*
 * Turns a list of followers (FansDynamic) into item_fans rows, each with an avatar, sex icon,
 * nickname, signature and a follow button. setDatas replaces or extends the backing list, and
 * getView binds rows through a holder kept in the view tag. Tapping the avatar or the row opens
 * the fan's profile, or sends a logged-out user to login. The follow button shows the followed
 * state at once and calls attention, which sends a Save/Friend request. On success it sets the
 * fan's isFriend to 1 and calls change, and the redraw that follows keeps every rebind in step
 * with the data.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.FansDynamic;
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
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

public class FansMessageAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list for getCount and getItem; only setDatas replaces or extends it.
	 */
	private List<FansDynamic> FansDynamics = new ArrayList<FansDynamic>();

	private int type, mStatus = 4;
	private DisplayImageOptions mOptions, mOptionsAvatar;

	@SuppressLint("InflateParams")
	public FansMessageAdapter(BaseActivity context, int type) {
		mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		Resources res = context.getResources();
		int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect)
				.showImageOnLoading(R.drawable.default_avatar_rect)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		int radiusAvatar = res
				.getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Avatar options show the circle placeholder while loading, for an empty URI and on
		// failure, are cached in memory only, and round corners by the avatar width dimension.
		mOptionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Viewpraise holder;
		// A row is inflated only when none is recycled; the holder in the tag lets recycled rows
		// reuse their child views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fans, null, false);
			convertView.setBackgroundResource(R.drawable.tv_click_white);

			holder = new Viewpraise();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvSignature = (TextView) convertView
					.findViewById(R.id.tv_signature);
			holder.tvAttention = (TextView) convertView
					.findViewById(R.id.tv_attention);

			convertView.setTag(holder);
		} else {
			holder = (Viewpraise) convertView.getTag();
		}
		final BaseActivity activity = mContext;
		final FansDynamic fansDynamic = getItem(position);
		// Holds the follow button of this bind so the click listener below changes the button on
		// the row it was set on.
		final TextView temp = holder.tvAttention;

		mContext.mImageLoader.displayImage(fansDynamic.getUser_avatar(),
				holder.ivAvatar, mOptionsAvatar);
		// A sex of 1 shows the man icon; any other value, including 0, shows the women icon.
		if (fansDynamic.getUser_sex() == 1) {
			holder.ivSex.setImageResource(R.drawable.draw_man);
		} else {
			holder.ivSex.setImageResource(R.drawable.draw_women);
		}
		holder.tvName.setText(fansDynamic.getUser_nickName());
		// The signature goes through Utils.getSignature rather than being set raw.
		holder.tvSignature.setText(Utils.getSignature(mContext,
				fansDynamic.getUser_sign()));

		// Without a cached user the tap shows the login toast, opens LoginActivity and finishes
		// the host. With one it fetches the user by id and opens FriendDynamicActivity with that
		// user as JSON and 1 as the int extra.
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.CACHES.USER == null) {
					activity.showText(R.string.toast_first_login);
					activity.intent(LoginActivity.class);
					((MainActivity) mContext).finish();
				} else {
					activity.getUserById(activity, fansDynamic.getUser_id(),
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

		// A tap on the row does the same as a tap on the avatar.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.CACHES.USER == null) {
					activity.showText(R.string.toast_first_login);
					activity.intent(LoginActivity.class);
					((MainActivity) mContext).finish();
				} else {
					activity.getUserById(activity, fansDynamic.getUser_id(),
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

		// Both branches set clickability, text and icon, so a recycled row never keeps the
		// previous fan's follow state. An isFriend of 0 gives a clickable follow button; any other
		// value gives the followed, non-clickable state.
		if (fansDynamic.getIsFriend() == 0) {
			holder.tvAttention.setClickable(true);
			holder.tvAttention.setText("关注    ");
			Drawable draw = ViewDrawable.getDrawable(mContext,
					R.drawable.draw_atention);
			holder.tvAttention.setCompoundDrawables(draw, null, null, null);
		} else {
			holder.tvAttention.setClickable(false);
			holder.tvAttention.setText("已关注");
			Drawable draw = ViewDrawable.getDrawable(mContext,
					R.drawable.draw_yetatention);
			holder.tvAttention.setCompoundDrawables(draw, null, null, null);
		}

		final TextView tempText = holder.tvAttention;
		// The button switches to followed before the server answers. If the request fails,
		// isFriend stays 0, so the next rebind of this row shows the follow button again.
		holder.tvAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext.isLogin()) {
					attention(mContext, fansDynamic, tempText);
					temp.setClickable(false);
					temp.setText("已关注");
					Drawable draw = ViewDrawable.getDrawable(mContext,
							R.drawable.draw_yetatention);
					temp.setCompoundDrawables(draw, null, null, null);
				}
			}
		});
		return convertView;
	}

	/**
	 * With isMore false the list is replaced; with true it is appended. Null input adds nothing.
	 */
	public void setDatas(List<FansDynamic> FansDynamics, boolean isMore) {
		// For example, 20 fans plus a page of 10 gives 30 with isMore true, or 10 with isMore
		// false.
		if (!isMore) {
			this.FansDynamics.clear();
		}
		if (FansDynamics != null) {
			this.FansDynamics.addAll(FansDynamics);
		}
		// Notifying makes the list rebind rows from the updated list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return FansDynamics.size();
	}

	@Override
	public FansDynamic getItem(int position) {
		return FansDynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one row's child views so rebinding skips lookups.
	 */
	static class Viewpraise {
		ImageView ivAvatar, ivSex;
		TextView tvName, tvSignature, tvAttention;
	}

	// 加关注
	private void attention(Context context, final FansDynamic fansDynamic, final TextView text) {
		// The loading dialog opens before the request, and both success and failure dismiss it.
		mContext.showLoad(context);
		API<String> api = new API<String>(context) {

			@Override
			public void success(String result) {
				mContext.loadDismiss();
				showText(R.string.toast_attention_success);
				// The fan is marked followed, so that the rebind keeps the followed state.
				fansDynamic.setIsFriend(1);
				change(text);
			}

			@Override
			public void failure(HttpException he, String msg) {
				mContext.loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "Friend");
		// A cached user must exist here; the only shown caller runs this after mContext.isLogin()
		// returns true.
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("friendId", fansDynamic.getUser_id());

		api.request("api", params, String.class);
	}

	/**
	 * Applies the followed state to the given button, then notifies so every visible row rebinds
	 * from the data. If the button has since been recycled to another fan, that rebind resets it
	 * from that fan's isFriend.
	 */
	public void change(TextView text) {
		text.setClickable(false);
		text.setText("已关注");
		Drawable draw = ViewDrawable.getDrawable(mContext,
				R.drawable.draw_yetatention);
		text.setCompoundDrawables(draw, null, null, null);
		notifyDataSetChanged();
	}

}
