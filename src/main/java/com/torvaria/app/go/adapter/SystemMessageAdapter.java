/*
 * Binds a list of SystemDynamic notifications to rows built from three layouts, which form four
 * view types. getItemViewType maps each record's sys_type and re_type codes to one of the ListItem
 * constants. getView uses that code to pick the layout to inflate and the holder class to cache in
 * the view's tag. It then fills the row from the record and attaches a click listener that
 * navigates through the host BaseActivity. setDatas replaces or extends the backing list, which
 * getCount, getItem and getView all read.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.ClubApplyAdminActivity;
import com.torvaria.app.go.ClubDetailActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SysMessageDetailActivity;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.SystemDynamic;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
	/**
	 * The host activity serves as the inflater context and supplies the shared mImageLoader and
	 * the navigation helpers intentType, getActiveDetail and intentData.
	 */
	private BaseActivity mContext;
	private int type;
	private DisplayImageOptions mOptions;
	/**
	 * Starts empty and is only cleared or appended to by setDatas, so it is never null.
	 */
	private List<SystemDynamic> SystemDynamics = new ArrayList<SystemDynamic>();
	private LayoutInflater mInflater;
	private DisplayImageOptions sysmOptions;

	@SuppressLint("InflateParams")
	public SystemMessageAdapter(BaseActivity context, int type) {
		super();
		this.mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		// The avatar dimension is used as the corner radius, so user avatars and sport icons are
		// drawn rounded.
		int radius = context.getResources().getDimensionPixelOffset(R.dimen.width_site_avatar);
		// Used for user avatars and sport type icons; the same round placeholder shows while
		// loading, on failure and for an empty URI.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle)
				.showImageOnLoading(R.drawable.default_avatar_cricle)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
		// Used only for the system notice image: a corner radius of 0 keeps square corners, and
		// EXACTLY scaling applies.
		sysmOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_loading_s)
		.showImageOnFail(R.drawable.img_loading_failure_s)
		.showImageOnLoading(R.drawable.img_loading_failure_s)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();

	}

	/**
	 * 列表项类型与状态码常量
	 */
	class ListItem {

		private int type;
		private String name;
		/**
		 * These constants do double duty: they are the view type codes that getItemViewType
		 * returns, and the sys_type and re_type values it compares. TYPE_INVITE, TYPE_SYS and
		 * TYPE_COUNT all equal 4.
		 */
		public static final int TYPE_BACKOUT = 0;
		public static final int TYPE_PUBLISH = 1;
		public static final int TYPE_APPLY = 2;
		public static final int TYPE_AFFIRM = 3;
		public static final int TYPE_INVITE = 4;
		public static final int TYPE_SYS = 4;
		public static final int TYPE_COUNT = 4;

		public ListItem(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * 返回当前item类型
	 */
	@Override
	public int getItemViewType(int position) {
		// An out-of-range position or an unmatched sys_type falls through to BaseAdapter's default
		// of 0, which is the same code as TYPE_BACKOUT, so such rows use the system notice layout.
		if (SystemDynamics != null && position < SystemDynamics.size()) {
			if ((SystemDynamics.get(position).getSys_type()) == ListItem.TYPE_PUBLISH) {// 系统消息
				return ListItem.TYPE_BACKOUT;
			} else if (SystemDynamics.get(position).getSys_type()==ListItem.TYPE_APPLY) {// 活动通知
				// Example: sys_type 2 with re_type 1 yields view type 1 (nearby publish layout);
				// sys_type 2 with re_type 4 yields view type 2 (activity layout).
				if (SystemDynamics.get(position).getRe_type()==ListItem.TYPE_PUBLISH) {// 附近发布的活动
					return ListItem.TYPE_PUBLISH;
				}else {// 其他活动状态
					return ListItem.TYPE_APPLY;
				}
			} else if (SystemDynamics.get(position).getSys_type() == ListItem.TYPE_AFFIRM) {// 俱乐部
				return ListItem.TYPE_AFFIRM;
			}
		}
		return super.getItemViewType(position);
	}

	/**
	 * 返回 item类型的数量
	 */
	@Override
	public int getViewTypeCount() {
		// Must exceed every code getItemViewType can return, which are 0 to 3, or the list cannot
		// keep a recycle pool for each type.
		return ListItem.TYPE_COUNT;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		BaseActivity activity = mContext;
		final SystemDynamic dynamic = getItem(position);
		int type = getItemViewType(position);
		// Each branch casts the tag to its own holder class, so this relies on the list handing
		// back a convertView of the same view type.
		switch (type) {
		case ListItem.TYPE_BACKOUT:
			Viewsysone viewsysone;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_systemone, null, false);
				view.setBackgroundResource(R.drawable.tv_click_white);
				viewsysone = new Viewsysone();
				viewsysone.ivImg = (ImageView) view.findViewById(R.id.iv_img);
				viewsysone.tvTitle = (TextView) view
						.findViewById(R.id.tv_title);
				viewsysone.tvTime = (TextView) view.findViewById(R.id.tv_time);
				viewsysone.llLook = (RelativeLayout) view
						.findViewById(R.id.ll_look);
				viewsysone.tvContext = (TextView) view
						.findViewById(R.id.tv_context);
				view.setTag(viewsysone);

			} else {
				viewsysone= (Viewsysone) view.getTag();
			}
			
			String sysImg = dynamic.getImg();
			viewsysone.tvTime.setText(Utils.getTimestampString(dynamic
					.getCreatetime()));
			activity.mImageLoader.displayImage(sysImg,
					viewsysone.ivImg, sysmOptions);
			viewsysone.tvTitle.setText(dynamic.getRe_name());
			viewsysone.tvContext.setText(dynamic.getContent());
			// The listener is reset on every bind so that a recycled row opens the record now
			// shown in it; the record's address is passed to intentType with 0.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.intentType(SysMessageDetailActivity.class,
							dynamic.getAddress(), 0);
				}
			});
			break;
			
		case ListItem.TYPE_PUBLISH:
			ViewsysThree viewsysThree;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_systemthree, null, false);
				view.setBackgroundResource(R.drawable.tv_click_white);
				viewsysThree = new ViewsysThree();
				viewsysThree.tvTitle = (TextView) view
						.findViewById(R.id.tv_title);
				viewsysThree.tvTime = (TextView) view.findViewById(R.id.tv_time);
				viewsysThree.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				viewsysThree.ivSex = (ImageView) view.findViewById(R.id.iv_sex);
				
				viewsysThree.tvName = (TextView) view.findViewById(R.id.tv_nickname);
				viewsysThree.ivType = (ImageView) view.findViewById(R.id.iv_type);
				viewsysThree.tvActivename = (TextView) view.findViewById(R.id.tv_active_name);
				viewsysThree.tvActiveTime = (TextView) view.findViewById(R.id.tv_active_time);
				viewsysThree.tvActiveAddress = (TextView) view.findViewById(R.id.tv_active_address);
				viewsysThree.llLook = (RelativeLayout) view
						.findViewById(R.id.ll_look);
				view.setTag(viewsysThree);
				
			} else {
				viewsysThree= (ViewsysThree) view.getTag();
			}
			// This title is fixed text for every row of this type, not a value taken from the
			// record.
			viewsysThree.tvTitle.setText("有动友在附近发布你所关注的运动哦");
		    viewsysThree.tvTime.setText(Utils.getTimestampString(dynamic
					.getCreatetime()));
			
			String user_avatar = dynamic.getUser_avatar();
			activity.mImageLoader.displayImage(user_avatar,
					viewsysThree.ivAvatar, mOptions);
			// The sex value is compared as text: only "1" selects the man icon, and any other
			// value shows the women icon.
			String user_sex = dynamic.getUser_sex()+"";
			if (user_sex.equals("1")) {
				viewsysThree.ivSex.setBackgroundResource(R.drawable.draw_man);
			} else {
				viewsysThree.ivSex.setBackgroundResource(R.drawable.draw_women);
			}
			

			// The sport icon URI is loaded with the avatar options, so it also gets rounded
			// corners.
			String sportTypeRes = Utils.getSportTypeRes(dynamic.getSport());
			activity.mImageLoader.displayImage(sportTypeRes, viewsysThree.ivType, mOptions);
			String activeTime = Utils.getTimestampString(dynamic.getTime());
			// Every occurrence of the text "00:00" is removed from the formatted activity time
			// before it is shown.
			String replaceStr1 = "00:00";
			activeTime = activeTime.replace(replaceStr1, "");
			
			viewsysThree.tvActiveTime.setText(activeTime);
			viewsysThree.tvName.setText(dynamic.getUser_nickName());
			viewsysThree.tvActivename.setText(dynamic.getRe_name());
			
		    viewsysThree.tvTime.setText(Utils.getTimestampString(dynamic
					.getCreatetime()));
		    viewsysThree.tvActiveAddress.setText(dynamic.getAddress());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the activity detail for the record's re_id through the host activity.
					mContext.getActiveDetail(mContext, dynamic.getRe_id(), 0);
				}
			});
		    
			break;

		// Activity and club rows share item_systemtwo and the Viewsystwo holder, but because their
		// view types differ, they are recycled in separate pools.
		case ListItem.TYPE_APPLY:
			Viewsystwo viewsystwo;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_systemtwo, null, false);
				view.setBackgroundResource(R.drawable.tv_click_white);
				viewsystwo= new Viewsystwo();
				viewsystwo.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				viewsystwo.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				viewsystwo.ivSex = (ImageView) view.findViewById(R.id.iv_sex);
				viewsystwo.tvName = (TextView) view
						.findViewById(R.id.tv_name);
				viewsystwo.tvTime = (TextView) view.findViewById(R.id.tv_time);
				viewsystwo.llLook = (RelativeLayout) view
						.findViewById(R.id.ll_look);
				viewsystwo.tvActivename = (TextView) view
						.findViewById(R.id.tv_activename);
				viewsystwo.tvJoin = (TextView) view.findViewById(R.id.tv_join);
				viewsystwo.tvType = (TextView) view.findViewById(R.id.tv_type);
				view.setTag(viewsystwo);
				
			} else {
				viewsystwo= (Viewsystwo) view.getTag();
			}
			viewsystwo.tvTime.setText(Utils.getTimestampString(dynamic
					.getCreatetime()));
			String avatar = dynamic.getUser_avatar();
			activity.mImageLoader.displayImage(avatar, viewsystwo.ivAvatar,mOptions);
			
			
			String sex = dynamic.getUser_sex()+"";
			if (sex.equals("1")) {
				viewsystwo.ivSex.setBackgroundResource(R.drawable.draw_man);
			} else {
				viewsystwo.ivSex.setBackgroundResource(R.drawable.draw_women);
			}
			viewsystwo.tvName.setText(dynamic.getUser_nickName());
			// The sport name is appended in parentheses, giving text of the form "re_name(sport
			// name)".
			Sport sport = Utils.getSport(dynamic.getSport());
			viewsystwo.tvActivename.setText(dynamic.getRe_name()+"("+sport.getName()+")");
			// re_type 2 shows an application, 3 a confirmed application, and 4 an invitation; any
			// other code shows the revoked-activity text.
			if (dynamic.getRe_type()==ListItem.TYPE_APPLY) {
				viewsystwo.tvJoin.setText("申请参加");
			}else if (dynamic.getRe_type()==ListItem.TYPE_AFFIRM) {
				viewsystwo.tvJoin.setText("申请已被确认");
			}else if (dynamic.getRe_type()==ListItem.TYPE_INVITE) {
				viewsystwo.tvJoin.setText("邀请你参加");
			}else{
				viewsystwo.tvJoin.setText("活动已撤销");
			}
			viewsystwo.tvType.setText("活动");
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("test", "dynamic.getRe_id()查看详情"+dynamic.getRe_id());
					mContext.getActiveDetail(mContext, dynamic.getRe_id(), 0);
				}
			});
			
			break;

		case ListItem.TYPE_AFFIRM:
			Viewsystwo clubsystwo;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_systemtwo, null, false);
				view.setBackgroundResource(R.drawable.tv_click_white);
				clubsystwo = new Viewsystwo();
				clubsystwo.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				clubsystwo.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				clubsystwo.ivSex = (ImageView) view.findViewById(R.id.iv_sex);
				clubsystwo.tvName = (TextView) view
						.findViewById(R.id.tv_name);
				clubsystwo.tvTime = (TextView) view.findViewById(R.id.tv_time);
				clubsystwo.llLook = (RelativeLayout) view
						.findViewById(R.id.ll_look);
				clubsystwo.tvActivename = (TextView) view
						.findViewById(R.id.tv_activename);
				clubsystwo.tvJoin = (TextView) view.findViewById(R.id.tv_join);
				clubsystwo.tvType = (TextView) view.findViewById(R.id.tv_type);
				view.setTag(clubsystwo);
				
			} else {
				clubsystwo= (Viewsystwo) view.getTag();
			}
			clubsystwo.tvTime.setText(Utils.getTimestampString(dynamic
					.getCreatetime()));
			String img = dynamic.getUser_avatar();
			activity.mImageLoader.displayImage(img, clubsystwo.ivAvatar,mOptions);
			
			
			String sexc = dynamic.getUser_sex()+"";
			if (sexc.equals("1")) {
				clubsystwo.ivSex.setBackgroundResource(R.drawable.draw_man);
			} else {
				clubsystwo.ivSex.setBackgroundResource(R.drawable.draw_women);
			}
			clubsystwo.tvName.setText(dynamic.getUser_nickName());
			clubsystwo.tvActivename.setText(dynamic.getRe_name());
			// re_type 1 is a join request and opens ClubApplyAdminActivity for the club's re_id.
			// re_type 2 is an approval, and its wording depends on an exact match of the content
			// text. Any other code marks the club as dissolved.
			if (dynamic.getRe_type()==ListItem.TYPE_PUBLISH) {
				clubsystwo.tvJoin.setText("申请加入");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.intentData(ClubApplyAdminActivity.class, dynamic.getRe_id());
					}
				});
			}else if (dynamic.getRe_type()==ListItem.TYPE_APPLY) {
				if (dynamic.getContent().equals("您申请的俱乐部已被确认！")) {
					clubsystwo.tvJoin.setText("已同意你加入");
				}else {
					clubsystwo.tvJoin.setText("已通过申请加入");
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.intentData(ClubDetailActivity.class, dynamic.getRe_id());
					}
				});
			}else{
				clubsystwo.tvJoin.setText("俱乐部已解散");
				// Clears a listener that a recycled row may still hold from an earlier bind, so a
				// dissolved club row opens nothing.
				view.setOnClickListener(null);
			}
			clubsystwo.tvType.setText("俱乐部");
			
			
			break;
			
			
		}
		return view;
	}

	/**
	 * isMore false replaces the list, and true appends a page. Every call triggers a refresh.
	 */
	public void setDatas(List<SystemDynamic> SystemDynamics, boolean isMore) {
		// Passing null with isMore false leaves the list empty, and the refresh still fires.
		if (!isMore) {
			this.SystemDynamics.clear();
		}
		if (SystemDynamics != null) {
			this.SystemDynamics.addAll(SystemDynamics);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return SystemDynamics.size();
	}

	@Override
	public SystemDynamic getItem(int position) {
		return SystemDynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift whenever setDatas replaces or reorders the
		// list.
		return position;
	}

	/**
	 * Caches the views of item_systemtwo for both activity and club rows; llLook is looked up but
	 * not filled by getView.
	 */
	static class Viewsystwo {

		ImageView ivAvatar;
		ImageView ivSex;
		TextView tvName;
		TextView tvTime;
		RelativeLayout llLook;
		TextView tvActivename;
		TextView tvType;
		TextView tvJoin;
	}
	/**
	 * Caches the views of item_systemone, the system notice row.
	 */
	static class Viewsysone {
		TextView tvTitle;
		ImageView ivImg;
		RelativeLayout llLook;
		TextView tvTime;
		TextView tvContext;
	}
	/**
	 * Caches the views of item_systemthree, the nearby publish row; ivType holds the sport icon.
	 */
	static class ViewsysThree {
		TextView tvTitle;
		ImageView ivAvatar;
		ImageView ivSex;
		TextView tvName;
		TextView tvTime;
		RelativeLayout llLook;
		TextView tvActivename;
		TextView tvType;
		ImageView ivType;
		TextView tvActiveTime;
		TextView tvActiveAddress;
		
	}

}
