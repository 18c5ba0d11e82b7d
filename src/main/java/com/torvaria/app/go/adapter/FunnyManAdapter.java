/*
 * Shows a list of users, each with a round avatar, a sex icon, a nickname and a marker that is
 * visible when the user's isFriend flag is 1. A tap on the avatar by a logged-in user toggles that
 * flag on the server. A followed user is sent an "Edit" Friend request with status 4, and an
 * unfollowed one a "Save" Friend request. The marker is switched right away and switched back if
 * the request fails. A handler then updates the user's flag and the shared
 * FunnyManActivity.FuunyUser list on success. setDatas must supply the list before the adapter is
 * asked for its count, and every notifyDataSetChanged is forwarded to an optional listener.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FunnyManActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.SportView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.utils.exception.HttpException;

public class FunnyManAdapter extends BaseAdapter {
	private BaseActivity mContext;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public DisplayImageOptions mOptions;
	public DisplayImageOptions mContentOptions;
	public final static int COL_NUM = 5;
	private boolean isSingleCheck;
	/**
	 * Stays null until setDatas receives a non-null list, and holds the caller's list by
	 * reference, so the flag changes made in the click handlers show in that list too.
	 */
	private List<User> mUsers;

	private SportView.OnItemClickListener mItemClickListener;
	/**
	 * Called after every notifyDataSetChanged, including the ones triggered from the follow and
	 * unfollow handlers.
	 */
	private NotifyDataSetChanged mNotifyDataSetChanged;

	public FunnyManAdapter(BaseActivity context) {
		mContext = context;

		context.getResources();
		// Avatars use the same default circle while loading, for an empty URI and on failure, and
		// are cached in memory and on disc and drawn with a corner radius of 100.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
				.build();
	}

	public static final int TYPE_DEF_COLOURS = 0;

	@Override
	public int getCount() {
		// Throws if setDatas has not yet stored a list, because mUsers starts out null.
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

	public List<User> getUsers() {
		return mUsers;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in, and its child views are
		// stored in a ViewHolder tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_funny_man, parent, false);
			holder = new ViewHolder();

			holder.IvAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.IvSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.IvSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = (User) getItem(position);

		holder.tvName.setText(user.getNickname());
		holder.IvSex.setImageDrawable(Utils.getSexDraw(mContext, user.getSex()));
		mContext.mImageLoader.displayImage(user.getMidAvatar(), holder.IvAvatar, mOptions);
		// Final copy of the holder, so the click listener and the handlers it creates can change
		// the marker after the request returns.
		final ViewHolder tempholder = holder;
		// A flag other than 0 or 1 leaves the marker as the recycled row last had it.
		if (user.getIsFriend() == 1) {
			holder.IvSelect.setVisibility(View.VISIBLE);
		} else if (user.getIsFriend() == 0) {
			holder.IvSelect.setVisibility(View.GONE);
		}
		holder.IvAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no user is logged in, the tap does nothing.
				if (mContext.isLogin()) {
					if (user.getIsFriend() == 1) {
						// The marker is hidden before the request is sent; code 514 shows it again
						// if the unfollow fails.
						tempholder.IvSelect.setVisibility(View.GONE);
						updateFriendStatus(mContext, Constants.CACHES.USER.getId(), user.getId(), 4, new Handler(
								new Handler.Callback() {

									@Override
									public boolean handleMessage(Message msg) {
										// 513 and 514 are the success and failure codes that
										// updateFriendStatus posts.
										if (msg.what == 513) {
											FunnyManAdapter.this.notifyDataSetChanged();
											tempholder.IvSelect.setVisibility(View.GONE);
											// The user is looked up again by the position bound to
											// this row, and then removed from the shared
											// FunnyManActivity.FuunyUser list.
											mUsers.get(position).setIsFriend(0);
											FunnyManActivity.FuunyUser.remove(mUsers.get(position));
										} else if (msg.what == 514) {
											tempholder.IvSelect.setVisibility(View.VISIBLE);
										}
										// Returning false lets the Handler's own handleMessage run
										// afterwards, and that method does nothing for a plain
										// Handler.
										return false;
									}

								}));
					} else {
						// The marker is shown first; code 258 hides it again and shows a failure
						// toast.
						tempholder.IvSelect.setVisibility(View.VISIBLE);
						attention(mContext, user.getId(), new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								// 257 and 258 are the success and failure codes that attention
								// posts.
								if (msg.what == 257) {
									FunnyManAdapter.this.notifyDataSetChanged();
									tempholder.IvSelect.setVisibility(View.VISIBLE);
									mUsers.get(position).setIsFriend(1);
									FunnyManActivity.FuunyUser.add(mUsers.get(position));
								} else if (msg.what == 258) {
									tempholder.IvSelect.setVisibility(View.GONE);
									mContext.showText("关注失败");
								}
								return false;
							}
						}));
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * isMore is not read: a non-null list always replaces the current one, and a null list changes
	 * nothing and sends no notification.
	 */
	public void setDatas(List<User> users, boolean isMore) {
		if (users != null) {
			this.mUsers = users;
			Log.i("test", mUsers.toString() + "mUsers");
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 设置选中监听
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(SportView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 设置改变监听
	 * 
	 * @param listener
	 */
	public void setNotifyDataSetChanged(NotifyDataSetChanged listener) {
		mNotifyDataSetChanged = listener;
	}

	/**
	 * 设置改变通知
	 */
	@Override
	public void notifyDataSetChanged() {
		// The adapter's observers are told first, then the optional listener set through
		// setNotifyDataSetChanged.
		super.notifyDataSetChanged();
		if (mNotifyDataSetChanged != null) {
			mNotifyDataSetChanged.notifyDataSetChanged();
		}
	}

	public interface NotifyDataSetChanged {
		void notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView tvName;
		public ImageView IvSex;
		public ImageView IvAvatar;
		public ImageView IvSelect;

	}

	/** 关注 */
	private void attention(Context context, int friendId, final Handler handler) {

		// On success or failure, posts a message with code 257 or 258 to the handler; a null
		// handler means no message is sent.
		API<String> api = new API<String>(context) {

			@Override
			public void success(String array) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 257;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void failure(HttpException e, String string) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 258;
					handler.sendMessage(msg);
				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "Friend");
		// The follower id always comes from the cached logged-in user, not from a parameter.
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("friendId", friendId);
		api.request("api", params, String.class);
	}

	/** 更新好友状态 */
	public final void updateFriendStatus(Context context, int userId, int friendId, int status, final Handler handler) {

		// Same pattern as attention, but with codes 513 and 514.
		API<String> api = new API<String>(context) {

			@Override
			public void success(String array) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 513;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void failure(HttpException e, String string) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 514;
					handler.sendMessage(msg);
				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		// "Edit" with the given status changes an existing Friend record, while attention uses
		// "Save".
		params.put("command", "Edit");
		params.put("o", "Friend");
		params.put("userId", userId);
		params.put("friendId", friendId);
		params.put("status", status);
		api.request("api", params, String.class);
	}
}
