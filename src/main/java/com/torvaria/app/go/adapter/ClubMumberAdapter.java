/*
 * Lists a club's members with avatar, display name, sex icon, level, signature and a remove
 * button. Rows come from setDatas. Pressing remove sends the club id stored by setClubId, which is
 * 0 until it is set, together with the member's id as a DeleteClubUser request. A loading
 * indicator shows from the request until either callback. On success the member leaves the list
 * and the view is redrawn; on failure the list is unchanged. Tapping an avatar while logged in
 * loads the user and opens the friend dynamic screen.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 俱乐部成员
 * 
 */
public class ClubMumberAdapter extends BaseAdapter {

	/**
	 * 用户
	 */
	private List<User> mUsers = new ArrayList<User>();

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 图片加载设置
	 */
	private DisplayImageOptions mOptions;
	/**
	 * 俱乐部Id
	 */
	private int mClubId;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public ClubMumberAdapter(Context context) {
		mContext = context;
		// The button corner radius rounds the avatars. The default square avatar covers empty or
		// failed loads.
		int btnRadius = context.getResources().getDimensionPixelOffset(R.dimen.radius_btn); // 头像圆角
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_rect).showImageOnFail(R.drawable.default_avatar_rect).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(btnRadius)).build();
	}
	
	public void setClubId(int clubId) {
		this.mClubId = clubId;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public User getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_admin, null, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btnJoin = (Button) convertView.findViewById(R.id.btn_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The button text is set on every bind, so a recycled row always shows the exit-club
		// label.
		holder.btnJoin.setText(R.string.btn_user_exit_club);
		convertView.setBackgroundColor(Color.TRANSPARENT);
		final User user = getItem(position);

		String name = user.getNickname();
		
		// 好友备注名优先
		User userTemp = Constants.CACHES.FRIEND_MAP.get(user.getUsername());
		if (null != userTemp) {		
			Friend friend = userTemp.getFriend();
			if (null!=friend) {
				String ftoName = friend.getFtoUName();
				if(ftoName != null && !ftoName.isEmpty()){
					name = ftoName;
				}
			}
		}
	
		final BaseActivity activity = (BaseActivity) mContext;
		// Every bind sizes the avatar as a square with the edit-text height. The new params carry
		// no layout rules or margins.
		int w = mContext.getResources().getDimensionPixelSize(R.dimen.height_edittext); // 头像大小
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
		holder.ivAvatar.setLayoutParams(params);
		activity.mImageLoader.displayImage(user.getAvatar(), holder.ivAvatar, mOptions);
		
		holder.tvName.setText(name);
		holder.tvName.setCompoundDrawables(null, null, Utils.getSexDraw(mContext, user.getSex()), null);
		// The level number is formatted into the level label through the varargs getString.
		holder.tvLevel.setText(getString(R.string.lable_level, user.getLevel()));
		holder.tvContent.setText(Utils.getSignature(mContext, user.getSignature()));
		holder.tvDate.setVisibility(View.GONE);
		// Ids are compared against the cached current user, so the remove button is disabled only
		// on the user's own row.
		boolean isSelf = Constants.CACHES.USER.getId() == user.getId();
		if (isSelf) {
			holder.btnJoin.setEnabled(false);
		} else {
			holder.btnJoin.setEnabled(true);
		}
		holder.btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mClubId is read at click time, so the latest value from setClubId is sent.
				deleteUserFromClub((BaseActivity) mContext, mClubId, user);
			}
		});

		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(activity.isLogin()){
					//查看头像
					activity.getUserById(mContext, user.getId(), new MRunnable<User>() {
						
						@Override
						public void run(User arg0) {
							activity.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(arg0), 1);
							
						}
					});
				}
				
			}
		});
		return convertView;
	}

	/**
	 * 删除俱乐部成员
	 * 
	 * @param context
	 * @param clubId
	 * @param user
	 */
	private void deleteUserFromClub(final BaseActivity context, int clubId, final User user) {
		// The indicator shown here is dismissed in both the success and the failure callback.
		context.showLoad(context);
		API<String> api = new API<String>(context) {

			@Override
			public void success(String data) {
				context.loadDismiss();
				// The member is removed from the list by object only after the request succeeds.
				mUsers.remove(user);
				notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException e, String error) {
				context.loadDismiss();
			}
		};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("command", "DeleteClubUser");
		map.put("clubId", clubId);
		map.put("userId", user.getId());
		// The command map is posted to the "api" path, and the reply is parsed as a String.
		api.request("api", map, String.class);
	}

	/**
	 * 设置数据
	 * 
	 * @param datas
	 * @param isMore
	 *            是否在原数据基础上添加
	 */
	public void setDatas(List<User> datas, boolean isMore) {
		// When isMore is false the old rows are dropped first. If datas is also null, the list is
		// emptied and the view is still notified.
		if (!isMore) {
			mUsers.clear();
		}
		if (null != datas) {
			mUsers.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * Thin wrappers over the context's string lookup. The varargs form formats the level into the
	 * label above.
	 */
	public CharSequence getString(int id) {
		return mContext.getString(id);
	}

	public CharSequence getString(int id, Object... args) {
		return mContext.getString(id, args);
	}

	static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvDate;
		TextView tvContent;
		TextView tvLevel;
		Button btnJoin;
	}
}
