/*
 * Lists topics, each row with the topic name and a grid of thumbnails taken from the topic's
 * invitations. The row bind collects, for each invitation with a non-empty first small image, that
 * image string and the invitation into two lists kept in the same order. These lists are passed to
 * the inner grid adapter. A tap on the topic name or on the fourth grid cell opens
 * HotActiveListActivity with the topic as JSON. A tap on any other cell asks the server for the
 * invitation's details through invitationDetail and then opens SportPictureActivity.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanex.android.widget.adapter.STGVImageView;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.HotActiveListActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.Topic;
import com.torvaria.app.go.utils.SettingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class HotTopicAdapter extends BaseAdapter {
	private List<Topic> mTopics = new ArrayList<Topic>();
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsAvatar;
	private DisplayImageOptions mContentOptions;

	@SuppressLint("InflateParams")
	public HotTopicAdapter(BaseActivity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		Resources res = context.getResources();
		res.getDimensionPixelOffset(R.dimen.radius_btn);

		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_s)
				.showImageForEmptyUri(R.drawable.img_loading_s).showImageOnFail(R.drawable.img_loading_s)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
		int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);

		// The avatar corner radius is read from the width_site_avatar dimension, so the rounding
		// follows that resource.
		mOptionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(radiusAvatar))
				.build();

		mContentOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_s)
				.showImageForEmptyUri(R.drawable.img_loading_s).showImageOnFail(R.drawable.img_loading_s)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_hottopic, null);
			convertView.setBackgroundResource(R.drawable.tv_click_white);
			holder = new ViewHolder();
			holder.tvTopPic = (TextView) convertView.findViewById(R.id.tv_toppic_tag);
			holder.mContents = (GridView) convertView.findViewById(R.id.img_contents);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BaseActivity mContext = this.mContext;
		final Topic topic = getItem(position);
		holder.tvTopPic.setText(topic.getName());
		// images and invitations are parallel: index i of one matches index i of the other, which
		// the grid adapter relies on.
		List<String> images = new ArrayList<String>();// 一组照片
		List<Invitation> invitations = new ArrayList<Invitation>();// 一组邀约
		ViewHolder tempHolder = holder;
		// Every invitation is walked. Null entries and those without a picture are left out, so
		// images and invitations stay in step.
		for (int i = 0; topic.getInvitations() != null && i < topic.getInvitations().size(); i++) {
			if (topic.getInvitations() != null) {
				Invitation invitation = topic.getInvitations().get(i);
				if (invitation != null) {
					// Only the first comma-separated entry is used, e.g.
					// "a.jpg-640-480,b.jpg-320-240" yields "a.jpg-640-480".
					String smallimage[] = invitation.getSmallImages().split(",");
					// Splitting an empty string gives one empty entry, so the isEmpty check is
					// what keeps invitations without pictures out.
					if (smallimage.length > 0 && smallimage[0] != null && !smallimage[0].isEmpty()) {// 一个邀约可能有多张照片
						// 加载进去
						images.add(smallimage[0]);
						invitations.add(invitation);
						Log.i("test", smallimage[0]);
					}
				}
			}
		}
		// A fresh grid adapter is built on every bind, so a recycled row always shows the current
		// topic's pictures.
		tempHolder.mContents.setAdapter(new myGridAdapter(mContext, images, invitations, topic));

		holder.tvTopPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.intentData(HotActiveListActivity.class, JsonDecoder.objectToJson(topic));

			}
		});

		return convertView;
	}

	/**
	 * The parameter shares the field's name; this.mTopics is the field, and the bare name is the
	 * incoming page.
	 */
	public void setDatas(List<Topic> mTopics, boolean isMore) {
		if (!isMore) {
			this.mTopics.clear();
		}
		if (mTopics != null) {
			this.mTopics.addAll(mTopics);
		}
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvTopPic;// 话题标签
		GridView mContents;// 大图片
	}

	@Override
	public int getCount() {
		return mTopics.size();
	}

	@Override
	public Topic getItem(int position) {
		return mTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 进入邀约详情 */
	public void invitationDetail(Context context, Invitation id, final int type) {
		// The loading indicator is dismissed on both success and failure; only success opens
		// SportPictureActivity, with the given type.
		mContext.showLoad(context);
		API<Invitation> api = new API<Invitation>(context) {
			@Override
			public void success(Invitation arg0) {
				mContext.loadDismiss();
				mContext.intentType(SportPictureActivity.class, JsonDecoder.objectToJson(arg0), type);
			}

			@Override
			public void failure(HttpException e, String s) {
				mContext.loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailInvitation");
		params.put("invitationId", id.getInvitation_id());
		// userId is sent only when a user is cached, so anonymous requests omit it.
		if (Constants.CACHES.USER != null) {
			params.put("userId", Constants.CACHES.USER.getId());
		}
		api.request("api", params, Invitation.class);
	}

	// //////////////////////适配器二级分类/////////////////////////////////////
	class myGridAdapter extends BaseAdapter implements SettingUtil.OnGetHtmlSettingListener {
		private BaseActivity activity;
		final private int INVITATION = 1;// 邀约
		final private int SPORTKNOWLEDGE = 2;// 运动圈
		final private int VIDEOINVITATION = 3;// 视频邀约
		final private int CHALLENGEINVITATION = 4;// 挑战邀约
		private int activityJumpCode = 0;// 跳转标记
		private int tempInvitationId = 0;// 跳转标记
		private List<String> imgs;
		private List<Invitation> invitations;
		private Topic topic;
		private SettingUtil mSettingUtil;

		public myGridAdapter(BaseActivity context, List<String> imgs, List<Invitation> invitations, Topic topic) {
			activity = context;
			this.imgs = imgs;
			this.invitations = invitations;
			this.topic = topic;
			// The listener is registered on SettingUtil, but onGetHtmlSetting does nothing.
			mSettingUtil = new SettingUtil();
			mSettingUtil.setOnGetHtmlSettingListener(this);
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onGetHtmlSetting(Setting setting, String tag) {
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The image string is parsed again from the invitation, not taken from imgs.
			String smallimage[] = invitations.get(position).getSmallImages().split(",");
			// With no first image, the passed convertView is returned unchanged.
			if (smallimage[0] == null || smallimage[0].isEmpty()) {// 一个邀约可能有多张照片
				return convertView;
			}
			// 图片信息格式：地址-宽-高
			String imgInfos[] = smallimage[0].split("-");
			// Example: "pic.jpg-640-480" gives the URL "pic.jpg", width 640 and height 480.
			final String smImgUrl = imgInfos[0];
			// A cell is inflated only when no convertView is passed in; a reused one is set up,
			// given its listener and loaded again for this position.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_discover_imgs, null);
			}
			STGVImageView mImg = (STGVImageView) convertView.findViewById(R.id.iv_item_imgs);
			STGVImageView shade = (STGVImageView) convertView.findViewById(R.id.iv_item_shade);
			TextView more = (TextView) convertView.findViewById(R.id.tv_item_more);
			ImageView play = (ImageView) convertView.findViewById(R.id.img_videp_play);
			// Types 3 and 4 show the play icon over the thumbnail.
			final int type = invitations.get(position).getType();
			if (type == VIDEOINVITATION || type == CHALLENGEINVITATION) {// 视频邀约、挑战邀约
				play.setVisibility(View.VISIBLE);
			} else {
				play.setVisibility(View.GONE);
			}

			// Integer.valueOf throws NumberFormatException for a non-numeric part, and nothing
			// here catches it.
			int imgWidth = Integer.valueOf(imgInfos[1]);
			int imgHeight = Integer.valueOf(imgInfos[2]);
			mImg.setScaleType(ImageView.ScaleType.FIT_XY);
			// A zero dimension becomes 1 for both the image and the shade, e.g. "pic.jpg-640-0"
			// sets 640 by 1.
			mImg.mWidth = imgWidth == 0 ? 1 : imgWidth;
			mImg.mHeight = imgHeight == 0 ? 1 : imgHeight;
			shade.mWidth = imgWidth == 0 ? 1 : imgWidth;
			shade.mHeight = imgHeight == 0 ? 1 : imgHeight;
			// The fourth cell (index 3) also shows the shade and the "more" label.
			if (position == 3) {// 更多
				shade.setVisibility(View.VISIBLE);
				more.setVisibility(View.VISIBLE);
			} else {
				shade.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.i("hotTopic", "click");
					if (position == 3) {// 更多
						// 带着这个话题去话题列表
						mContext.intentData(HotActiveListActivity.class, JsonDecoder.objectToJson(topic));
						Log.i("hotTopic", "type=" + type);
					} else {
						Log.i("hotTopic", "type=" + type);
						// The type passed is always CHALLENGEINVITATION (4); the invitation's own
						// type only decides the play icon and appears in the log.
						invitationDetail(mContext, invitations.get(position), CHALLENGEINVITATION);// 挑战邀约
					}

				}
			});
			// Loads with the activity's mContentOptions, not the HotTopicAdapter's own options.
			activity.mImageLoader.displayImage(smImgUrl, mImg, activity.mContentOptions);
			return convertView;
		}
	}
}
