/*
 * Fills comment rows for a list: callers hand pages of Comment objects to setDatas, which replaces
 * or extends the internal list and notifies, and getView then binds one recycled row per position.
 * The shown name prefers the remark stored for a cached friend over the commenter's own nickname.
 * Tapping an avatar loads that user and opens their friend-dynamic screen. The context must be a
 * BaseActivity, since getView casts it to reach the shared image loader, login check and
 * navigation helpers.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Comment;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 运动详情评论适配器
 */
public class SportDetailCommentAdapter extends BaseAdapter {

	private List<Comment> mComments = new ArrayList<Comment>(); // 评论列表

	private Context mContext; // 上下文

	private DisplayImageOptions mOptions;

	public SportDetailCommentAdapter(Context context) {
		this.mContext = context;
		// The avatar corner radius is the site-avatar width dimension in pixels. The same default
		// avatar covers loading, an empty URI and a failed load, and images are cached both in
		// memory and on disk.
		int radius = context.getResources().getDimensionPixelOffset(R.dimen.width_site_avatar);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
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
		// Row ids are just positions, so they shift whenever setDatas replaces or appends the
		// list.
		return position;
	}

	/**
	 * With isMore false the list is replaced; with true the page is appended. A null list still
	 * clears when isMore is false, and the change is notified.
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
		// A new row is inflated and its child views are looked up once, then kept in the tag;
		// recycled rows reuse that holder instead of searching the layout again.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_user_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvUser = (TextView) convertView.findViewById(R.id.tv_user);
			viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
				
		// Every row other than the last has its divider made visible, separating it from the next
		// comment.
		if (position != getCount() - 1) {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		
		convertView.setBackgroundColor(Color.WHITE);
		final Comment comment = getItem(position);
		
		// 获取用户备注信息
		String nickname;
		// If the commenter's username is a cached friend with a non-empty remark name, that remark
		// is shown. A missing user, a missing Friend record, or a null or empty remark all fall
		// back to the comment's own nickname.
		User userTemp = (Constants.CACHES.FRIEND_MAP).get(comment.getUsername());
		if (userTemp != null) {
			Friend f = userTemp.getFriend();
			if (f != null) {
				nickname = f.getFtoUName();
				if (nickname == null || nickname.isEmpty()) {
					nickname = comment.getNickname();
				}
			} else {
				nickname = comment.getNickname();
			}
        } else {
        	nickname = comment.getNickname();
        }
		
		final BaseActivity activity = (BaseActivity) mContext;
		activity.mImageLoader.displayImage(comment.getMidAvatar(), viewHolder.ivAvatar, mOptions);
		
		viewHolder.tvUser.setText(Utils.getUnkownByContent(mContext, nickname));
		viewHolder.tvTime.setText(Utils.getTimestampString(comment.getCreateDate()));
		String text = Utils.getUnkownByContent(mContext, comment.getComment());		
		// A non-zero reUserId marks a reply, so the text is prefixed with 回复, the target's
		// username and a colon; for example, reUsername "amy" and text "ok" give "回复 amy: ok".
		if(comment.getReUserId() != 0){
			text = "回复" + " " + comment.getReUsername() + ": " + text;
		}
		
		viewHolder.tvComment.setText(Utils.getText(mContext, text),BufferType.SPANNABLE);
		
		viewHolder.ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap does nothing unless the activity reports a logged-in user. Otherwise
				// getUserById fetches the commenter, and its callback opens FriendDynamicActivity
				// with the user serialized to JSON.
				if (activity.isLogin()) {
					activity.getUserById(mContext, comment.getUserId(), new MRunnable<User>() {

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
		public TextView tvTime;
		public TextView tvUser;
		public TextView tvComment;
		public TextView tvLevel;
		View line;
	}

}
