/*
 * Backs a list of Invitation rows in one of two modes: type 1, or any other type. Each row shows
 * the first small image, the creation time and the title. A tap opens a detail screen chosen by
 * the invitation's type. Picture and knowledge items fetch the full record first. Video and
 * challenge items first ask SettingUtil for an HTML setting; onGetHtmlSetting then opens the page
 * using tempInvitationId and activityJumpCode, which the tap stored just before. A long press asks
 * for confirmation, then deletes or calls collect. Rows are removed locally only after the server
 * reports success.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportKnowDetailsActivity;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.activityweb.ChallengeVideoDetailActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.utils.SettingUtil;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.utils.exception.HttpException;

/**
 * 
 * 我的发现/收藏Adapter
 * 
 */
public class MeFindAdapter extends BaseAdapter implements
		SettingUtil.OnGetHtmlSettingListener {

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Rows for the list. setDatas fills it, and delete, collect and cancelCollect remove entries
	 * from it by object equality.
	 */
	private List<Invitation> Invitations = new ArrayList<Invitation>();

	/**
	 * Mode value 1 makes the long-press dialog delete the row. Any other value makes it call
	 * collect, and the dialog message changes to match.
	 */
	private int type;// 1-发现，其他-收藏
	private IOSDialog mDialog;
	private SettingUtil mSettingUtil;

	/**
	 * These codes are compared with Invitation.getType(). Any type other than 1, 3 or 4 falls
	 * through to the sport-knowledge detail.
	 */
	private final int INVITATION = 0x01;
	private final int SPORTKNOWLEDGE = 0x02;// 体育知识
	private final int VIDEOINVITATION = 0x03; // 视频
	private final int CHALLENGEINVITATION = 0x04;// 视频pk

	/**
	 * These two fields carry values from a tap to the asynchronous onGetHtmlSetting callback. The
	 * callback reads whatever the most recent tap stored.
	 */
	private int activityJumpCode = 0;
	private int tempInvitationId = 0;

	/**
	 * mOptions draws images with rounded corners of radius_btn pixels. mOptionsActive uses the
	 * same placeholders but no custom displayer, and getView uses it.
	 */
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsActive;

	public MeFindAdapter(BaseActivity context, int type) {
		mContext = context;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		int radius =
		context.getResources().getDimensionPixelOffset(R.dimen.radius_btn);
		mOptions = new DisplayImageOptions.Builder()//
		.showImageForEmptyUri(R.drawable.default_avatar_rect)//
		.showImageOnFail(R.drawable.default_avatar_rect)//
		.showImageOnLoading(R.drawable.default_avatar_rect)//
		.cacheInMemory(true)//
		.cacheOnDisc(true)//
		.displayer(new RoundedBitmapDisplayer(radius))//
		.build();

		mOptionsActive = new DisplayImageOptions.Builder()//
		.showImageForEmptyUri(R.drawable.default_avatar_rect)//
		.showImageOnFail(R.drawable.default_avatar_rect)//
		.showImageOnLoading(R.drawable.default_avatar_rect)//
		.cacheInMemory(true)//
		.cacheOnDisc(true)//
		.build();

		// A single dialog serves every long press. Each press resets its message and buttons
		// before showing it.
		mDialog = new IOSDialog(context);

		mSettingUtil = new SettingUtil();
		// The adapter registers itself so the settings lookups started from a tap come back to
		// onGetHtmlSetting.
		mSettingUtil.setOnGetHtmlSettingListener(this);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
		// happen only once per inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_mefind, null,
					false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.ivVideoPlay = (ImageView) convertView
					.findViewById(R.id.img_videp_play);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Invitation invitation = Invitations.get(position);
		// Only the part before the first "-" is loaded. For example, "a.jpg-b.jpg" shows "a.jpg",
		// and a string with no dash is used whole.
		mContext.mImageLoader.displayImage(
				invitation.getSmallImages().split("-")[0], holder.ivAvatar,
				mOptionsActive);
		holder.tvTime.setText(Utils.getTimestampString(invitation
				.getCreateTime()));
		holder.tvName.setText(invitation.getTitle());
		// The name and content fields both show the title.
		holder.tvContent.setText(invitation.getTitle());
		// The play overlay appears only for video (3) and challenge (4) items.
		if (invitation.getType() == VIDEOINVITATION
				|| invitation.getType() == CHALLENGEINVITATION) {
			holder.ivVideoPlay.setVisibility(View.VISIBLE);
		} else {
			holder.ivVideoPlay.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (invitation.getType() == INVITATION) {
					invitationDetail(mContext, invitation);
				} else if (invitation.getType() == VIDEOINVITATION) {
					// The id is stored before the asynchronous settings request, because the
					// callback has no other way to learn which row was tapped.
					tempInvitationId = invitation.getId();
					activityJumpCode = 4;
					mSettingUtil.getHtmlSetting("videodetail_h5");
				} else if (invitation.getType() == CHALLENGEINVITATION) {
					tempInvitationId = invitation.getId();
					activityJumpCode = 4;
					mSettingUtil.getHtmlSetting("videopk_h5");
				}else {
					sportKnowDetail(mContext, invitation);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (type == 1) {
					mDialog.setMessage("是否删除该发现");
				} else {
					mDialog.setMessage("是否删除该收藏");
				}
				// The cancel label sits on the positive button with no listener. The confirm label
				// sits on the negative button, which holds the action.
				mDialog.setPositiveButton(R.string.btn_cancel, null);
				mDialog.setNegativeButton(R.string.btn_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (type == 1) {
									delete(mContext, invitation);
									// This refresh runs right after the request starts. The row
									// itself disappears only when delete's success callback
									// removes it.
									notifyDataSetChanged();
								} else if (mContext.isLogin()) {
									collect(mContext, invitation);
								}
							}
						});
				mDialog.show();
				// Returning true consumes the long press, so lifting the finger does not also
				// fire the row's click listener.
				return true;
			}
		});
		return convertView;
	}
	

	@Override
	public void onGetHtmlSetting(Setting setting, String msg) {
			// When the setting is null, nothing opens. Otherwise, for a value V and id 42, the URL
			// becomes "V/invitationId/42", and it is passed with the stored jump code.
			if (setting != null) {
				String url = setting.getValue() + "/invitationId/"
						+ tempInvitationId;
				mContext.intentWithUrlAndTypeparam(
						ChallengeVideoDetailActivity.class, tempInvitationId,
						url, activityJumpCode);
			}
	}
	

	static class ViewHolder {
		ImageView ivAvatar;
		ImageView ivVideoPlay;
		TextView tvTime;
		TextView tvContent;
		TextView tvName;
	}

	@Override
	public int getCount() {
		return Invitations.size();
	}

	@Override
	public Invitation getItem(int position) {
		return Invitations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift whenever rows are removed or
		// replaced.
		return position;
	}

	public void setDatas(List<Invitation> invitations, boolean isMore) {
		// When isMore is false the list is replaced; when true the new items are appended. A null
		// list only clears.
		if (!isMore) {
			Invitations.clear();
		}
		if (invitations != null) {
			this.Invitations.addAll(invitations);
		}
		notifyDataSetChanged();
	}

	public void invitationDetail(Context context,
			final Invitation invitation) {
		// The server is asked for the full invitation. On success the result is serialized to JSON
		// and handed to SportPictureActivity under REQUEST_CODE_LOOK_POST. The failure callback
		// does nothing.
		API<Invitation> api = new API<Invitation>(context) {

			@Override
			public void success(Invitation result) {
				mContext.intentDataForResult(SportPictureActivity.class,
						JsonDecoder.objectToJson(result),
						Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
			}

			@Override
			public void failure(HttpException exception, String message) {

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailInvitation");
		params.put("invitationId", invitation.getId());
		// userId is added only when a user is cached, so the request also works when logged out.
		if (Constants.CACHES.USER != null)
			params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params, Invitation.class);
	}

	/**
	 * This builds the same DetailInvitation request as invitationDetail, but opens
	 * SportKnowDetailsActivity with the result.
	 */
	public void sportKnowDetail(Context context, final Invitation invitation) {
		API<Invitation> api = new API<Invitation>(context) {

			@Override
			public void success(Invitation result) {
				mContext.intentDataForResult(SportKnowDetailsActivity.class,
						JsonDecoder.objectToJson(result),
						Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
			}

			@Override
			public void failure(HttpException exception, String message) {

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "DetailInvitation");
		params.put("invitationId", invitation.getId());
		if (Constants.CACHES.USER != null)
			params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params, Invitation.class);
	}

	/**
	 * Sends Delete for the Invitation object. The local row is dropped only in the success
	 * callback, so a failed call leaves the list unchanged.
	 */
	public void delete(Context context, final Invitation invitation) {
		API<String> api = new API<String>(context) {

			@Override
			public void success(String result) {
				Invitations.remove(invitation);
				notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException exception, String message) {

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Delete");
		params.put("o", "Invitation");
		params.put("invitationId", invitation.getId());
		api.request("api", params, String.class);
	}

	/**
	 * A loading indicator is shown before the request and dismissed in both callbacks. This method
	 * requires Constants.CACHES.USER to be non-null.
	 */
	public final void collect(Context context, final Invitation invitation) {
		mContext.showLoad(context);
		API<String> api = new API<String>(context) {

			@Override
			public void success(String result) {
				mContext.loadDismiss();
				Invitations.remove(invitation);
				notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException exception, String message) {
				mContext.loadDismiss();
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command",
				"InvitationCollection");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("invitationId", invitation.getId());
		api.request("api", params, String.class);
	}

	/**
	 * Sends an Edit on UserInvitation with type 0 for the current user. On success the row is
	 * removed locally.
	 */
	public void cancelCollect(Context context, final Invitation Invitation) {
		API<String> api = new API<String>(context) {

			@Override
			public void success(String result) {
				Invitations.remove(Invitation);
				notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException exception, String message) {

			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Edit");
		params.put("o", "UserInvitation");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("invitationId", Invitation.getId());
		params.put("type", 0);
		api.request("api", params, String.class);
	}


}
