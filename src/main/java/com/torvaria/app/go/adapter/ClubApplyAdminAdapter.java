/*
 * Shows pending applications to join a club, each with an avatar, nickname, sex icon, content text
 * and an approve button. Rows come from a list that setDatas replaces or extends. An adapter-wide
 * status set through setStatus can disable the approve buttons of rows still at status 1.
 * Approving goes through the hosting BaseActivity. When its Handler gets a message, the row is
 * marked status 2 and redraws with a disabled button and the joined label. Tapping an avatar while
 * logged in fetches that user and opens the friend dynamic screen with the user as JSON.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.ClubApply;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 俱乐部审批人员适配器
 * 
 */
public class ClubApplyAdminAdapter extends BaseAdapter {

	/**
	 * 申请人员
	 */
	private List<ClubApply> mClubApplies = new ArrayList<ClubApply>();

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 图片加载设置
	 */
	private DisplayImageOptions mOptions;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public ClubApplyAdminAdapter(Context context) {
		mContext = context;
		// The avatar width doubles as the corner radius of the rounded displayer. The default
		// circular avatar shows when the URI is empty or the load fails.
		int avatarWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_site_avatar); // 头像大小
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_cricle).showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(avatarWidth)).build();
	}

	@Override
	public int getCount() {
		return mClubApplies.size();
	}

	@Override
	public ClubApply getItem(int position) {
		return mClubApplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row stores its views in a holder set as the tag, and recycled rows read the holder
		// back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clubapply_admin, null, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btnJoin = (Button) convertView.findViewById(R.id.btn_distance);
			// The button's layout text is saved once, so a recycled row that last showed the
			// joined label can be reset to it.
			holder.joinText = holder.btnJoin.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(Color.TRANSPARENT);
		final ClubApply clubApply = getItem(position);

		((BaseActivity) mContext).mImageLoader.displayImage(clubApply.getMidAvatar(), holder.ivAvatar, mOptions);
		holder.tvName.setText(clubApply.getNickName());
		holder.ivSex.setImageDrawable(Utils.getSexDraw(mContext, clubApply.getSex()));
		holder.tvContent.setText(Utils.getSignature(mContext, clubApply.getContent()));
	
		// Status 1 restores the saved text and enables the button unless the adapter status is 2.
		// Status 2 disables the button and shows the joined label. Any other status leaves
		// whatever the recycled row last showed.
		int status = clubApply.getStatus();
		if (status == 1) {
			holder.btnJoin.setText(holder.joinText);
			if (getStatus() == 2) {
				holder.btnJoin.setEnabled(false);
			} else {
				holder.btnJoin.setEnabled(true);
			}
		} else if (status == 2) {
			holder.btnJoin.setEnabled(false);
			holder.btnJoin.setText(R.string.btn_let_joined);
		}

		final BaseActivity activity = (BaseActivity) mContext;
		holder.btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The application's ids and the value 1 are passed to applyClub. The row changes
				// only when the Handler receives a message; then its status becomes 2 and the list
				// redraws.
				activity.applyClub(mContext, clubApply.getDynSysId(), clubApply.getUserClubId(), 1, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						clubApply.setStatus(2);
						notifyDataSetChanged();
						// Returning false lets the Handler go on with its own handleMessage as
						// well.
						return false;
					}
				}));
			}
		});
		
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the user is not logged in, the tap does nothing.
				if(activity.isLogin()){
					//查看头像
					activity.getUserById(mContext, clubApply.getUserId(), new MRunnable<User>() {
						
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
	 * 设置数据
	 * 
	 * @param datas
	 * @param isMore
	 *            是否在原数据基础上添加
	 */
	public void setDatas(List<ClubApply> datas, boolean isMore) {
		// When isMore is false the old rows are dropped first. If datas is also null, the list is
		// emptied and the view is still notified.
		if (!isMore) {
			mClubApplies.clear();
		}
		if (null != datas) {
			mClubApplies.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * Thin wrappers over the context's string lookup. The varargs form formats its arguments into
	 * the resource.
	 */
	public CharSequence getString(int id) {
		return mContext.getString(id);
	}

	public CharSequence getString(int id, Object... args) {
		return mContext.getString(id, args);
	}

	/**
	 * 申请加入状态
	 */
	private int mStatus = 1;

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivSex;
		TextView tvDate;
		TextView tvContent;
		TextView tvLevel;
		Button btnJoin;
		CharSequence joinText;
	}
}
