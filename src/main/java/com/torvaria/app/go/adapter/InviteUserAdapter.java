/*
 * Lists users who can be invited to one activity and lets the current user invite them one at a
 * time. setDatas replaces or extends the user list, and getView binds an avatar, nickname, up to
 * three hobbies and an invite button for each row. A tap on the avatar or the row fetches the user
 * by id and then opens their profile. Tapping invite posts an ActiveInviteFriend request. On
 * success the id goes into invitedIds, which getView checks together with the user's own invited
 * flag, so the row stays marked after the list redraws.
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
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 全部局邀请用户Adapter
 * 
 */
public class InviteUserAdapter extends BaseAdapter {

	/**
	 * Backing list for getCount and getItem. It is never replaced, only cleared or appended by
	 * setDatas.
	 */
	private List<User> inviteUsers = new ArrayList<User>();
	// 上下文
	private BaseActivity mContext;
	// 布局填充服
	private LayoutInflater mInflater;

	private Active mActive;

	// 本次已成功邀请的用户Id
	private Set<Integer> invitedIds = new HashSet<Integer>();

	// 加载图片
	private DisplayImageOptions mOptions;

	/**
	 * Used for row avatars. Its corner radius is the avatar width dimension rather than the button
	 * radius used for mOptions.
	 */
	private DisplayImageOptions mOptionsAvatar;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param active
	 *            局
	 */
	@SuppressLint("InflateParams")
	public InviteUserAdapter(BaseActivity context, Active active) {
		this.mContext = context;

		this.mActive = active;
		// 加载填充器
		this.mInflater = LayoutInflater.from(mContext);

		Resources res = context.getResources();

		int radius = res.getDimensionPixelOffset(R.dimen.radius_btn);

		// 1.加载图片参数设置
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_rect)
				.showImageOnFail(R.drawable.default_avatar_rect)
				.showImageOnLoading(R.drawable.default_avatar_rect)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();

		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
	}

	/**
	 * 资源复用内部类
	 * 
	 */
	static class ViewInviteUser {
		/**
		 * Holds the row's child views so a recycled row skips repeated findViewById calls.
		 */
		ImageView ivAvatar;
		TextView tvName;
		TextView tvSport;
		TextView tvInvite;
	}

	/**
	 * 获取视图
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            视图
	 * @param parent
	 *            根对象
	 * @return 返回视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewInviteUser holder = null;
		// A new row is inflated and its holder stored as the tag only when the list has no view to
		// recycle. Otherwise the holder comes back from the tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_invite_user, null,
					false);
			convertView.setBackgroundResource(R.drawable.tv_click_white);
			holder = new ViewInviteUser();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvSport = (TextView) convertView.findViewById(R.id.tv_sport);
			holder.tvInvite = (TextView) convertView
					.findViewById(R.id.tv_invite);

			convertView.setTag(holder);
		} else {
			holder = (ViewInviteUser) convertView.getTag();
		}

		// These final local copies let the anonymous listeners below reach the activity, this
		// row's user and its invite button.
		final BaseActivity activity = mContext;

		final User userInvite = getItem(position);

		final TextView temp = holder.tvInvite;

		activity.mImageLoader.displayImage(userInvite.getMidAvatar(),
				holder.ivAvatar, mOptionsAvatar); // 加载图片
		holder.tvName.setText(userInvite.getNickname());

		// 构建爱好数据
		String[] tempSport = userInvite.getSportType().split(",");
		String hobbyText = "爱好：";

		// 设置爱好字段，最多三项
		for (int i = 0; i < tempSport.length; i++) {
			Sport mSport = Utils.getSport(tempSport[i]);
			if (null != mSport) {
				hobbyText += (mSport.getName() + " ");
			}
			// The loop stops after the third entry whether or not it matched a sport. For
			// "5,9,7,3" with 9 unknown, only two names are shown and 3 is never looked up.
			if (i == 2) {
				break;
			}
		}
		holder.tvSport.setText(hobbyText);

		// 头像
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断，是否是游客登录
				if (Constants.CACHES.USER == null) {
					activity.showText(R.string.toast_first_login);
					activity.intent(LoginActivity.class);
					((MainActivity) mContext).finish();
				} else {
					// 查询用户信息
					activity.getUserById(activity, userInvite.getId(),
							new MRunnable<User>() {
								@Override
								public void run(User arg0) {
									mContext.intent(
											FriendDynamicActivity.class,
											JsonDecoder.objectToJson(arg0), 1);

								}
							});

				}
			}
		});

		// 整条
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断，是否是游客登录
				if (Constants.CACHES.USER == null) {
					activity.showText(R.string.toast_first_login);
					activity.intent(LoginActivity.class);
					((MainActivity) mContext).finish();
				} else {
					// 查询用户信息
					activity.getUserById(activity, userInvite.getId(),
							new MRunnable<User>() {
								@Override
								public void run(User arg0) {
									mContext.intent(
											FriendDynamicActivity.class,
											JsonDecoder.objectToJson(arg0), 1);

								}
							});

				}
			}
		});

		// 邀请用户
		TextView tempText = holder.tvInvite;
		tempText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 完成邀请好友
				if (mContext.isLogin()) {
					// The button is made unclickable as soon as the request starts, so further
					// taps do nothing while it is pending. Only success restyles it, through
					// change.
					inviteUser(mContext, userInvite.getId(), temp);
					// 完成邀请之后，取消监听
					temp.setClickable(false);
				}
			}
		});
		// 根据是否被邀请设置状态
		if (userInvite.getIsInvited() == 0
				&& !invitedIds.contains(userInvite.getId())) {
			holder.tvInvite.setClickable(true);
			holder.tvInvite.setText("邀请");
			Drawable drawableInvite = mContext.getResources().getDrawable(
					R.drawable.button_shape_inviteno);
			holder.tvInvite.setBackgroundDrawable(drawableInvite);
		} else {
			holder.tvInvite.setClickable(false);
			holder.tvInvite.setText("已邀请");
			Drawable drawableInvite = mContext.getResources().getDrawable(
					R.drawable.button_shape_inviteyes);
			holder.tvInvite.setBackgroundDrawable(drawableInvite);
		}

		return convertView;
	}

	/**
	 * 填充数据列表
	 * 
	 * @param invateUser
	 *            用户列表
	 * @param isMore
	 *            是否追加
	 */
	public void setDatas(List<User> invateUser, boolean isMore) {

		// 首先清空列表
		if (!isMore) {
			// isMore false replaces the list and true appends to it. A null list adds nothing.
			this.inviteUsers.clear();
		}
		if (null != invateUser) {
			this.inviteUsers.addAll(invateUser);
		}
		// Redraws the list so the rows pick up the new contents.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return inviteUsers.size();
	}

	@Override
	public User getItem(int position) {
		return inviteUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 邀请用户参加局
	 * 
	 * @param context
	 *            上下文
	 * @param friendId
	 *            用户Id
	 * @param text
	 *            邀请按钮
	 */
	private void inviteUser(final Context context, final int friendId,
			final TextView text) {

		// The loading indicator shown here is dismissed by both the success and the failure
		// callback.
		mContext.showLoad(context);
		API<String> api = new API<String>(context) {

			// 请求成功响应
			@Override
			public void success(String arg0) {

				mContext.loadDismiss();
				// 处理邀请
				showText(R.string.toast_invite_success);
				// Recording the id keeps the row marked invited on later getView calls, since the
				// User object's invited flag is not updated.
				invitedIds.add(friendId);
				change(text);
			}

			@Override
			public void failure(HttpException arg0, String arg1) {
				mContext.loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		// Request parameters are the logged-in user's id, the invited user's id and this
		// activity's id, sent to the api endpoint.
		params.put("command", "ActiveInviteFriend");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("inviteUserId", friendId);
		params.put("activeId", mActive.getId());
		api.request("api", params, String.class);
	}

	/**
	 * 改变TextView 状态
	 */
	public void change(TextView text) {

		// Restyles the given button at once, then redraws all rows. After a successful invite the
		// redraw keeps this state because invitedIds already holds the id.
		text.setText("已邀请");
		text.setClickable(false);
		Drawable drawableInvite = mContext.getResources().getDrawable(
				R.drawable.button_shape_inviteyes);
		text.setBackgroundDrawable(drawableInvite);
		notifyDataSetChanged();
	}

}
