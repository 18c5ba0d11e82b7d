/*
 * Feeds a staggered grid with invitation cards held in an in-memory list that setDatas replaces or
 * extends, while getView binds each card's first picture, author, counters and click handlers.
 * Tapping a card stores its index in mPosition and requests the invitation's detail; on success
 * the picture activity opens for a result, and setInvitation later writes the returned invitation
 * back at that stored index, so it depends on an earlier tap. In edit mode each card shows a
 * delete button, and the list type decides whether it deletes the post or cancels a collection.
 * Either way the card is removed only after the server reports success.
 */
package com.mivanex.android.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.Invitation;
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

/**
 * Base adapter of staggered grid view, ImageView use
 * {@link STGVImageView}.
 * 
 * @see android.widget.BaseAdapter
 */
public class STGVAdapter extends BaseAdapter
{
	/**
	 * Values for setMode: edit mode makes every card's delete button visible, normal mode hides it
	 * with GONE.
	 */
	public static final int MODE_EDIT=0;
	public static final int MODE_NORMAL=1;
	/**
	 * Separator between the fields of one image entry; for example "a.jpg-300-400" splits into the
	 * URL a.jpg, width 300 and height 400.
	 */
	public static final String COLON="-";
	/**
	 * Backing list for the grid: replaced or extended by setDatas, one slot overwritten by
	 * setInvitation, and items removed after a successful delete or cancel request.
	 */
	private List<Invitation> mInvitations=new ArrayList<Invitation>();
	/**
	 * Avatar options: the circular default avatar is shown while loading, for an empty URI and on
	 * failure; results are cached in memory and drawn with rounded corners.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Content picture options: images are downsampled by an integer factor, decoded as RGB_565
	 * (two bytes per pixel instead of four for ARGB_8888) and cached on disc.
	 */
	private DisplayImageOptions mContentOptions;
	private Context mContext;
	private Drawable mDrawMore;
	private int mMode=MODE_NORMAL;
	/**
	 * List type set through setType; the value 1 makes the delete button delete the post, and any
	 * other value makes it cancel a collection.
	 */
	private int mType;
	/**
	 * Index of the card tapped last, written in the card click listener and used by setInvitation
	 * as the slot to overwrite.
	 */
	private int mPosition;

	public STGVAdapter(Context context)
	{
		mContext=context;
		mDrawMore=ViewDrawable.getDrawable(mContext, R.drawable.draw_more_picture);
		// Corner radius for avatars, read in pixels from the height_dot dimension.
		int radius=context.getResources().getDimensionPixelOffset(R.dimen.height_dot);
		mOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle)
				.showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(radius))
				.build();
		mContentOptions=new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
	}

	@Override
	public int getCount()
	{
		return mInvitations.size();
	}

	/***
	 * 设置item模式
	 * 
	 * @param mode
	 *            {@value  #MODE_NORMAL},{@value #MODE_EDIT}
	 */
	public void setMode(int mode)
	{
		mMode=mode;
		notifyDataSetChanged();
	}

	/**
	 * 设置参赛列表类型
	 * 
	 * @param type
	 */
	public void setType(int type)
	{
		mType=type;
		notifyDataSetChanged();
	}

	public int getType()
	{
		return mType;
	}

	/**
	 * 设置可能已更改的Invitation
	 * 
	 * @param invitation
	 */
	public void setInvitation(Invitation invitation)
	{
		// The list may have shrunk since the tap, for example after a refresh or a delete, so an
		// out-of-range index is ignored instead of throwing.
		if (mPosition<mInvitations.size())
		{
			mInvitations.set(mPosition, invitation);
			notifyDataSetChanged();
		}
	}

	@Override
	public Invitation getItem(int position)
	{
		return mInvitations.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * With isMore false the list is cleared first, otherwise the new items are appended. The view
	 * is always notified.
	 */
	public void setDatas(List<Invitation> newInvitations, boolean isMore)
	{
		if (!isMore)
		{
			mInvitations.clear();
		}
		// A null list with isMore false simply leaves the adapter empty.
		if (newInvitations!=null)
		{
			mInvitations.addAll(newInvitations);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder=null;
		// A new row is inflated and its child views cached once in a ViewHolder stored as the tag;
		// recycled rows reuse that holder.
		if (convertView==null)
		{
			convertView=View.inflate(mContext, R.layout.view_square, null);
			holder=new ViewHolder();
			holder.ivContent=(STGVImageView) convertView.findViewById(R.id.img_content);
			holder.ivAvatar=(ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tvPraise=(TextView) convertView.findViewById(R.id.tv_praise);
			holder.tvComment=(TextView) convertView.findViewById(R.id.tv_comment);
			holder.tvShare=(TextView) convertView.findViewById(R.id.tv_share);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_title_sport);
			holder.btnDelete=(Button) convertView.findViewById(R.id.btn_delete);
			holder.tvCount=(TextView) convertView.findViewById(R.id.tv_picture_count);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		// The context must be a BaseActivity, whose shared mImageLoader loads every image in this
		// row.
		final BaseActivity app=(BaseActivity) mContext;
		final Invitation invitation=getItem(position);

		String images=invitation.getMidImages();
		// With no images the content view is given a 1x1 size, the loader gets a null URI and the
		// picture count badge is hidden.
		if (images==null||images.isEmpty())
		{
			holder.ivContent.mHeight=1;
			holder.ivContent.mWidth=1;
			app.mImageLoader.displayImage(null, holder.ivContent, mContentOptions);
			holder.tvCount.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Only the first entry is displayed, and the badge shows the number of entries;
			// "a-300-400,b-200-100" shows a at 300x400 with a count of 2.
			String[] list=images.split(",");
			if (list.length>0&&list[0]!=null&&!list[0].isEmpty())
			{
				// entry format: url-width-height
				String[] info=list[0].split(COLON);
				int width=Integer.valueOf(info[1]);
				int height=Integer.valueOf(info[2]);

				holder.ivContent.setScaleType(ImageView.ScaleType.FIT_XY);
				// A zero width or height becomes 1, so the view never receives a zero dimension.
				holder.ivContent.mWidth=width==0?1:width;
				holder.ivContent.mHeight=height==0?1:height;
				app.mImageLoader.displayImage(info[0], holder.ivContent, mContentOptions);

				// The badge appears only when there are at least two pictures.
				if (list.length>1)
				{
					holder.tvTitle.setCompoundDrawables(null, null, null, null);
					holder.tvCount.setVisibility(View.VISIBLE);
					holder.tvCount.setText(String.valueOf(list.length));
				}
				else
				{
					holder.tvTitle.setCompoundDrawables(null, null, null, null);
					holder.tvCount.setVisibility(View.INVISIBLE);
				}
			}
		}

		// The display name prefers the non-empty getFtoUName of the cached friend entry for this
		// username. If there is no cache entry, no Friend, or an empty value, the user's nickname
		// is used instead.
		String name="";
		User user=invitation.getUser();
		if (user!=null)
		{
			User userTemp=Constants.CACHES.FRIEND_MAP.get(user.getUsername());
			if (userTemp!=null)
			{
				Friend f=userTemp.getFriend();
				if (f!=null)
				{
					name=f.getFtoUName();
					if (name==null||name.isEmpty())
					{
						name=user.getNickname();
					}
				}
				else
				{
					name=user.getNickname();
				}
			}
			else
			{
				name=user.getNickname();
			}
			app.mImageLoader.displayImage(user.getMidAvatar(), holder.ivAvatar, mOptions);
			holder.tvName.setText(name);
		}
		holder.tvTitle.setText(invitation.getTitle());
		holder.tvTime.setText(Utils.getTimestampString(invitation.getCreateTime()));

		holder.tvPraise.setText(String.valueOf(invitation.getAssist()));
		holder.tvComment.setText(String.valueOf(invitation.getComment()));
		holder.tvShare.setText(String.valueOf(invitation.getLook()));

		// Listeners are set again on every bind, so they capture this row's position and
		// invitation rather than those of the row the view was recycled from.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPosition=position;
				invitationDetail(mContext, invitation);
			}
		});

		if (mMode==MODE_EDIT)
		{
			holder.btnDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.btnDelete.setVisibility(View.GONE);
		}
		holder.btnDelete.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Type 1 deletes the post; any other type cancels the collection.
				if (getType()==1)
				{
					delete(mContext, invitation);
				}
				else
				{
					cancelCollect(mContext, invitation);
				}
			}

		});

		return convertView;
	}

	/**
	 * 获取比赛详情
	 */
	public void invitationDetail(Context context, final Invitation invitation)
	{
		// On success the detail is serialised to JSON and SportPictureActivity is started for a
		// result with REQUEST_CODE_LOOK_POST; failures do nothing.
		API<Invitation> api=new API<Invitation>(context)
		{
			@Override
			public void success(Invitation obj)
			{
				((BaseActivity) mContext).intentDataForResult(SportPictureActivity.class, JsonDecoder.objectToJson(obj),
						Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
			}

			@Override
			public void failure(HttpException e, String msg)
			{

			}
		};
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("command", "DetailInvitation");
		params.put("invitationId", invitation.getId());
		// The user id is sent only when a logged-in user is cached.
		if (Constants.CACHES.USER!=null)
		{
			params.put("userId", Constants.CACHES.USER.getId());
		}
		api.request("api", params, Invitation.class);
	}

	/**
	 * 删除发帖
	 * 
	 * @param context
	 * @param invitation
	 */
	public void delete(Context context, final Invitation invitation)
	{
		API<String> api=new API<String>(context)
		{
			@Override
			public void success(String responseInfo)
			{
				// remove(Object) drops the first list element equal to this invitation; on failure
				// the list is unchanged.
				mInvitations.remove(invitation);
				notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException e, String message)
			{

			}
		};
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("command", "Delete");
		params.put("o", "Invitation");
		params.put("invitationId", invitation.getId());
		api.request("api", params, String.class);
	}

	/**
	 * 取消收藏比赛
	 * 
	 * @param context
	 * @param invitation
	 */
	public void cancelCollect(Context context, final Invitation invitation)
	{
		// Sends an Edit of UserInvitation with type 0 and removes the card on success.
		API<String> api=new API<String>(context)
		{
			@Override
			public void success(String responseInfo)
			{
				mInvitations.remove(invitation);
				notifyDataSetChanged();
			}

			@Override
			public void failure(HttpException e, String message)
			{

			}
		};
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("command", "Edit");
		params.put("o", "UserInvitation");
		// Requires a cached logged-in user, because its id is read without a null check.
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("invitationId", invitation.getId());
		params.put("type", 0);
		api.request("api", params, String.class);
	}

	/**
	 * Child views of one inflated row, kept so findViewById runs only when the row is first
	 * inflated.
	 */
	static class ViewHolder
	{
		Button btnDelete;
		ImageView ivAvatar;
		STGVImageView ivContent;
		TextView tvName;
		TextView tvTitle;
		TextView tvTime;
		TextView tvPraise;
		TextView tvComment;
		TextView tvShare;
		TextView tvCount;
	}
}
