/*
 * Binds comment rows for a sport picture's comment list. It uses the same item_user_comment layout
 * as the detail comments but hides the level view and sets the divider per position. setDatas
 * replaces or appends the Comment list. getView prefixes replies aimed at other users, formats the
 * time, and loads the rounded avatar through the host BaseActivity's image loader. An avatar tap
 * opens the commenter's dynamic page when a user is logged in.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Comment;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 运动图片评论适配器
 * 
 */
public class SportPictureCommentAdapter extends BaseAdapter {

	private List<Comment> mComments = new ArrayList<Comment>(); // 评论列表

	private Context mContext; // 上下文

	private DisplayImageOptions mOptions;
	
	private int mCommentBackground;	//评论背景颜色
	
	public SportPictureCommentAdapter(Context context) {
		mContext = context;
		Resources res = context.getResources();
		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Avatars are rounded by the site-avatar width, stretched exactly to the view and cached
		// only in memory. The default avatar is shown while loading, for an empty URI and on
		// failure.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
		mCommentBackground=res.getColor(R.color.background_sport_picture_comment);
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Comment getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With isMore false the list is replaced; with true it is appended. A null list still clears
	 * and notifies.
	 */
	public void setDatas(List<Comment> comments, boolean isMore) {
		if (!isMore)
			mComments.clear();
		if (null != comments) {
			mComments.addAll(comments);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_user_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tv_user);
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// The divider and level view start hidden on a fresh row. The level view is never
			// shown again, while the divider is set per position below.
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.tvLevel.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because rows are recycled: a view last used mid-list still has
		// a visible divider, so the last position must hide it explicitly.
		if (position != getCount() - 1) {
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line.setVisibility(View.GONE);
		}
		final Comment comment = getItem(position);
		String text=Utils.getUnkownByContent(mContext, comment.getComment());
		//true证明要回复
		boolean isreply=comment.getReUserId()!=0&&comment.getReUserId()!=comment.getUserId();
		if(isreply){
			text="回复"+" "+comment.getReUsername()+": "+text;
		}
		viewHolder.tvContent.setText(Utils.getText(mContext, text));
		// Multi-line is set on every bind so that long comments wrap instead of being cut to one
		// line.
		viewHolder.tvContent.setSingleLine(false);
		viewHolder.tvTime.setText(Utils.getTimestampString(comment.getCreateDate()));
		final BaseActivity activity=(BaseActivity) mContext;
		viewHolder.tvUsername.setText(Utils.getUnkownByContent(mContext, comment.getNickname()));
		activity.mImageLoader.displayImage(comment.getMidAvatar(), viewHolder.ivAvatar, mOptions);
		convertView.setBackgroundColor(Color.WHITE);
		// The row itself is marked non-clickable; only the avatar carries a click listener.
		convertView.setClickable(false);
		viewHolder.ivAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps from a logged-out user are ignored. Otherwise the commenter is fetched by
				// id, and the callback opens FriendDynamicActivity with the user as JSON.
				if(activity.isLogin()){
					activity.getUserById(mContext, comment.getUserId(),new MRunnable<User>() {
						
						@Override
						public void run(User user) {
							activity.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user),1);
						}
					});
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivAvatar;
		public TextView tvUsername;
		public TextView tvContent;
		public TextView tvLevel;
		public TextView tvTime;
		public View line;
	}
}
