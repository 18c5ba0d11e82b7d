/*
 * Shows a list of posts (`Invitation` items), each with a cover image, author avatar, time, name
 * and title, plus a play icon on the two video types. Tapping a row routes by item type: some
 * types load the detail through the API and open a detail screen, while the two video types first
 * fetch an HTML setting. That setting arrives asynchronously in `onGetHtmlSetting`, which reads
 * the id and jump code stored just before the request. A long press confirms and then either
 * deletes the item or sends a collection request, and the item leaves the list only when the
 * server reports success.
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
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportKnowDetailsActivity;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.activityweb.ChallengeVideoDetailActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.User;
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
 * Registers itself with its own `SettingUtil`, so it is the receiver of the setting callbacks that
 * the video-row clicks trigger.
 */
public class MeCollectAdapter extends BaseAdapter implements SettingUtil.OnGetHtmlSettingListener
{
    private LayoutInflater mInflater;
    private BaseActivity mContext;
    /**
     * The backing list. `setDatas` fills it, and the success callbacks of the server requests
     * remove items from it.
     */
    private List<Invitation> Invitations = new ArrayList<Invitation>();
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mOptionsActive;
    private IOSDialog mDialog;
    /**
     * The adapter's mode, given at construction. It picks both the confirmation text and which
     * request a long press sends.
     */
    private int type;
    /**
     * Item-type codes compared against `Invitation.getType()`. `INVITATION` is also compared
     * against the adapter mode `type`.
     */
    private final int INVITATION = 1;
    private final int SPORTKNOWLEDGE = 2;
    private final int VIDEOINVITATION = 3; 
    private final int CHALLENGEINVITATION = 4; 
    private SettingUtil mSettingUtil;
    /**
     * Written by a video-row click just before the setting request, then passed by
     * `onGetHtmlSetting` to the detail screen.
     */
    private int activityJumpCode = 0; 
    /**
     * The id of the last video item tapped. The setting callback uses whatever value was stored
     * most recently.
     */
    private int tempInvitationId = 0;

    public MeCollectAdapter(BaseActivity context, int type) {
        mContext = context;
        this.type = type;
        mInflater = LayoutInflater.from(mContext);
        context.getResources().getDimensionPixelOffset(R.dimen.radius_btn);
        // The author avatar is drawn with a fixed rounding radius of 100. The cover image below
        // uses the same placeholders without rounding.
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_rect)
                .showImageOnFail(R.drawable.default_avatar_rect).showImageOnLoading(R.drawable.default_avatar_rect).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100)).build();
        mOptionsActive = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_rect)
                .showImageOnFail(R.drawable.default_avatar_rect).showImageOnLoading(R.drawable.default_avatar_rect).cacheInMemory(true)
                .cacheOnDisc(true).build();
        
        // A single dialog is reused for every row's long press, and each press resets its message
        // and buttons.
        mDialog = new IOSDialog(context);
        
        mSettingUtil = new SettingUtil();
        
        mSettingUtil.setOnGetHtmlSettingListener(this);
    }

    static class ViewHolder
    {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        ImageView ivUserAvatar;
        ImageView ivVideoPlay;
    }

    /**
     * Binds one row and attaches three handlers: row click to open the item, long press to delete
     * or send the collection request, and avatar click to open the author's profile.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_mecollect, null, false);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.ivVideoPlay = (ImageView) convertView.findViewById(R.id.img_videp_play);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivUserAvatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Invitation invitation = Invitations.get(position);

        // The images string holds URLs separated by '-', and only the first one is shown as the
        // cover.
        String[] urls = invitation.getImages().split("-");
        mContext.mImageLoader.displayImage(urls[0], holder.ivAvatar, mOptionsActive);
        mContext.mImageLoader.displayImage(invitation.getMidAvatar(), holder.ivUserAvatar, mOptions);
        holder.tvTime.setText(Utils.getTimestampString(invitation.getCreateTime()));
        holder.tvName.setText(invitation.getNickname());
        holder.tvContent.setText(invitation.getTitle());
        
        // The play icon shows for video and challenge items. It is set to GONE otherwise, because
        // a recycled row might still be showing it.
        if(invitation.getType() == VIDEOINVITATION || invitation.getType() == CHALLENGEINVITATION){
        	holder.ivVideoPlay.setVisibility(View.VISIBLE);
        }else{
        	holder.ivVideoPlay.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Type 1 opens the picture detail. Types 3 and 4 store the id, set jump code 4 and
                // request a different HTML setting key each. Every other type opens the knowledge
                // detail.
                if (invitation.getType() == INVITATION) {
                    invitationDetail(mContext, invitation);
                }else if(invitation.getType() == VIDEOINVITATION){
                	tempInvitationId = invitation.getId();
                	activityJumpCode = 4;
                	 mSettingUtil.getHtmlSetting("videodetail_h5");
                }else if(invitation.getType() == CHALLENGEINVITATION){
                	tempInvitationId = invitation.getId();
                	activityJumpCode = 4;
                	 mSettingUtil.getHtmlSetting("videopk_h5");
                	
                } else {
                    sportKnowDetail(mContext, invitation);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // The message depends on the adapter mode, not on the item's type.
                if (type == INVITATION) {
                    mDialog.setMessage("是否删除该发现");
                } else {
                    mDialog.setMessage("是否删除该收藏");
                }
                mDialog.setPositiveButton(R.string.btn_cancel, null);
                mDialog.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // In mode 1 the delete request is sent. In any other mode the collection
                        // request is sent, and only when logged in, since `collect` reads the
                        // cached user's id. In both cases the row disappears only in the request's
                        // success callback.
                        if (type == INVITATION) {
                            delete(mContext, invitation);
                            notifyDataSetChanged();
                        } else {
                            if (mContext.isLogin()) {
                                collect(mContext, invitation);
                            }
                        }
                    }
                });
                mDialog.show();
                return true;
            }
        });

        // Opens the author's profile, only when logged in. The user is fetched by id, then passed
        // as JSON with request code 1.
        holder.ivUserAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mContext.isLogin()) {
                    mContext.getUserById(mContext, invitation.getUserId(), new MRunnable<User>()
                    {
                        @Override
                        public void run(User user)
                        {
                            mContext.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user), 1);
                        }
                    });
                }
            }
        });

        return convertView;
    }

    /**
     * A null setting means nothing happens. Otherwise the URL is the setting value plus
     * "/invitationId/" and the stored id, so value V with id 42 becomes "V/invitationId/42".
     */
    @Override
    public void onGetHtmlSetting(Setting settings, String message)
    {
        if(settings != null){
            String url = settings.getValue()+"/invitationId/"+tempInvitationId; 
            mContext.intentWithUrlAndTypeparam(ChallengeVideoDetailActivity.class, tempInvitationId, url, activityJumpCode); 
        }
    }
    @Override
    public int getCount()
    {
        return Invitations.size();
    }

    @Override
    public Invitation getItem(int position)
    {
        return Invitations.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * With isMore false the list is replaced, otherwise appended. Every call triggers
     * notifyDataSetChanged.
     */
    public void setDatas(List<Invitation> Invitations, boolean isMore)
    {
        if (!isMore) {
            this.Invitations.clear();
        }
        if (Invitations != null) {
            this.Invitations.addAll(Invitations);
        }
        notifyDataSetChanged();
    }

    /**
     * Requests the full post with `DetailInvitation` and, on success, opens the picture screen for
     * a result with the post as JSON. Failures are ignored.
     */
    public void invitationDetail(Context context, final Invitation invitation)
    {
        API<Invitation> api = new API<Invitation>(context) {

            @Override
            public void success(Invitation data)
            {
                MeCollectAdapter.this.mContext.intentDataForResult(SportPictureActivity.class, JsonDecoder.objectToJson(data), Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
            }

            @Override
            public void failure(HttpException exception, String message)
            {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "DetailInvitation");
        params.put("invitationId", invitation.getId());
        // The user id is sent only when a user is cached, so the detail request also works without
        // a signed-in user.
        if (Constants.CACHES.USER != null) {
            params.put("userId", Constants.CACHES.USER.getId());
        }
        api.request("api", params, Invitation.class);
    }

    /**
     * Same request as `invitationDetail`, but on success it opens the knowledge-detail screen
     * instead.
     */
    public void sportKnowDetail(Context context, final Invitation invitation)
    {
        API<Invitation> api = new API<Invitation>(context) {

            @Override
            public void success(Invitation data)
            {
                MeCollectAdapter.this.mContext.intentDataForResult(SportKnowDetailsActivity.class, JsonDecoder.objectToJson(data), Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);
            }

            @Override
            public void failure(HttpException exception, String message)
            {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "DetailInvitation");
        params.put("invitationId", invitation.getId());
        if (Constants.CACHES.USER != null) {
            params.put("userId", Constants.CACHES.USER.getId());
        }
        api.request("api", params, Invitation.class);
    }

    /**
     * Sends the `Delete` command for this post. The item is removed from the list and the view
     * refreshed only after the server succeeds.
     */
    public void delete(Context context, final Invitation invitation)
    {
        API<String> api = new API<String>(context) {

            @Override
            public void success(String data)
            {
                Invitations.remove(invitation);
                MeCollectAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void failure(HttpException exception, String message)
            {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Delete");
        params.put("o", "Invitation");
        params.put("invitationId", invitation.getId());
        api.request("api", params, String.class);
    }

    /**
     * Shows a loading indicator, then sends `InvitationCollection` for the cached user and this
     * post. The indicator is dismissed on success and on failure alike, and the item is removed
     * only on success.
     */
    public final void collect(Context context, final Invitation invitation)
    {
        mContext.showLoad(context);
        API<String> api = new API<String>(context) {

            @Override
            public void success(String data)
            {
                MeCollectAdapter.this.mContext.loadDismiss();
                Invitations.remove(invitation);
                MeCollectAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void failure(HttpException exception, String message)
            {
                MeCollectAdapter.this.mContext.loadDismiss();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "InvitationCollection");
        params.put("userId", Constants.CACHES.USER.getId());
        params.put("invitationId", invitation.getId());
        api.request("api", params, String.class);
    }

    /**
     * Sends an `Edit` on `UserInvitation` with type 0 for the cached user and this post, then
     * removes the item from the list on success.
     */
    public void cancelCollect(Context context, final Invitation invitation)
    {
        API<String> api = new API<String>(context) {

            @Override
            public void success(String data)
            {
                Invitations.remove(invitation);
                MeCollectAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void failure(HttpException exception, String message)
            {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Edit");
        params.put("o", "UserInvitation");
        params.put("userId", Constants.CACHES.USER.getId());
        params.put("invitationId", invitation.getId());
        params.put("type", 0);
        api.request("api", params, String.class);
    }

}
