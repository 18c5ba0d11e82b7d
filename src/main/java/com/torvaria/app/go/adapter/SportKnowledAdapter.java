/*
 * Shows a feed of Invitation posts: setDatas replaces or appends the backing list, and getView
 * binds each recycled row with a cover image, author avatar, time, title and three counters, then
 * wires two clicks. Tapping the avatar either sends a user without a cached session to login or
 * loads the author and opens their dynamic page. Tapping the row calls invitationDetail, which
 * requests the post detail through the API and starts SportKnowDetailsActivity for a result,
 * passing the detail as JSON. The BaseActivity given to the constructor supplies the inflater,
 * image loader, resources and navigation helpers.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.LoginActivity;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportKnowDetailsActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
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
import net.quanotec.utils.exception.HttpException;

public class SportKnowledAdapter extends BaseAdapter {

    /**
     * Held as BaseActivity rather than Context because the click handlers and the API callback use
     * its intent helpers and image loader.
     */
    private BaseActivity mContext;
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private List<Invitation> Invitations = new ArrayList();
    private LayoutInflater mInflater;
    private int type;
    private DisplayImageOptions mOptionsAvatar;
    private DisplayImageOptions mContentOptions;

    @SuppressLint("InflateParams")
    public SportKnowledAdapter(BaseActivity context, int type) {
        mContext = context;
        this.type = type;
        mInflater = LayoutInflater.from(mContext);
        // The avatar corner radius is the site-avatar width dimension in pixels.
        int radiusAvatar = context.getResources()
                .getDimensionPixelOffset(R.dimen.width_site_avatar);
        // Avatar options round the image, stretch it exactly to the view and cache it only in
        // memory, with the default avatar shown while loading, for an empty URI and on failure.
        mOptionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle)
                .showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(radiusAvatar)).build();
        // Cover images keep their source scale (ImageScaleType.NONE) and decode as RGB_565, which
        // uses two bytes per pixel instead of four and has no alpha; they are cached in memory and
        // on disk.
        mContentOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_s)
                .showImageForEmptyUri(R.drawable.img_loading_s)
                .showImageOnFail(R.drawable.img_loading_s).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseActivity activity = mContext;
        ViewHoder viewHoder;
        if (convertView == null) {
            // The row is inflated without attaching to the parent. The click-highlight background
            // is set only once, here, because it does not vary per item.
            convertView = mInflater.inflate(R.layout.item_list_sport_knowledge, null, false);
            convertView.setBackgroundResource(R.drawable.tv_click_white);
            viewHoder = new ViewHoder();
            viewHoder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHoder.ivImg = (ImageView) convertView.findViewById(R.id.img_content);
            viewHoder.tvTitle = (TextView) convertView.findViewById(R.id.tv_username);
            viewHoder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHoder.tvContext = (TextView) convertView.findViewById(R.id.tv_context);
            viewHoder.tvLook = (TextView) convertView.findViewById(R.id.tv_look);
            viewHoder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            // The collect counter is the layout's tv_praise view and is filled from getShare
            // below.
            viewHoder.tvCollect = (TextView) convertView.findViewById(R.id.tv_praise);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        final Invitation invitation = getItem(position);
        // The images string is split on '-' and only the first piece becomes the cover; for
        // example, "a.jpg-b.jpg" gives "a.jpg", and a string with no '-' is used whole.
        String url = invitation.getImages().split("-")[0];

        activity.mImageLoader.displayImage(url, viewHoder.ivImg, mContentOptions);
        activity.mImageLoader.displayImage(invitation.getMidAvatar(), viewHoder.ivAvatar,
                mOptionsAvatar);

        viewHoder.tvTime.setText(Utils.getTimestampString(invitation.getCreateTime()));
        viewHoder.tvTitle.setText(invitation.getNickname());
        viewHoder.tvContext.setText(invitation.getTitle());


        // Counts are concatenated with an empty string so that setText receives a CharSequence;
        // passing the int alone would pick the setText(int resId) overload and look up a resource.
        viewHoder.tvLook.setText(invitation.getLook() + "");
        viewHoder.tvCommentCount.setText(invitation.getComment() + "");
        viewHoder.tvCollect.setText(invitation.getShare() + "");


        // Each counter gets a left compound drawable. setCompoundDrawables only draws a drawable
        // that has bounds, so setBounds fixes the look icon at 40x40 pixels and the comment and
        // collect icons at 38x38.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.btn_read_small_gray_small);
        drawable.setBounds(0, 0, 40, 40);
        viewHoder.tvLook.setCompoundDrawables(drawable, null, null, null);

        drawable = mContext.getResources().getDrawable(
                R.drawable.btn_new_nav_sport_detail_comment);
        drawable.setBounds(0, 0, 38, 38);
        viewHoder.tvCommentCount.setCompoundDrawables(drawable, null, null, null);

        drawable = mContext.getResources().getDrawable(
                R.drawable.btn_new_nav_sport_detail_collect);
        drawable.setBounds(0, 0, 38, 38);
        viewHoder.tvCollect.setCompoundDrawables(drawable, null, null, null);

        viewHoder.ivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a cached user, the tap shows the login prompt, opens LoginActivity and
                // finishes the host, which is cast to MainActivity here. With a cached user,
                // getUserById loads the author and its callback opens FriendDynamicActivity with
                // the user as JSON.
                if (Constants.CACHES.USER == null) {
                    activity.showText(R.string.toast_first_login);
                    activity.intent(LoginActivity.class);
                    ((MainActivity) mContext).finish();
                } else {
                    activity.getUserById(activity, invitation.getUserId(), new MRunnable<User>() {

                        @Override
                        public void run(User user) {
                            mContext.intent(FriendDynamicActivity.class,
                                    JsonDecoder.objectToJson(user), 1);
                        }
                    });
                }
            }
        });

        // Every bind sets a fresh listener that captures this position's invitation, so a recycled
        // view opens the item it currently shows.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                invitationDetail(mContext, invitation);
            }
        });

        return convertView;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setDatas(List<Invitation> Invitations, boolean isMore) {
        // With isMore false the list is cleared before adding; with true the new page is appended.
        // A null list adds nothing but still notifies, so a refresh with null empties the view.
        if (!isMore) {
            this.Invitations.clear();
        }
        if (null != Invitations) {
            this.Invitations.addAll(Invitations);
        }
        notifyDataSetChanged();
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
        // Row ids are positions, so they shift when setDatas replaces the list.
        return position;
    }

    static class ViewHoder {
        ImageView ivAvatar;
        ImageView ivImg;
        TextView tvTitle;
        TextView tvTime;
        TextView tvContext;
        TextView tvLook;
        TextView tvCommentCount;
        TextView tvCollect;

    }

    /**
     * 获取动态详情
     * 
     * @param context
     * @param invitation
     */
    public void invitationDetail(Context context, final Invitation invitation) {
        // On success the fetched detail is serialized to JSON and sent to SportKnowDetailsActivity
        // with REQUEST_CODE_LOOK_POST, so the host activity receives that activity's result.
        API<Invitation> api = new API<Invitation>(context) {

            @Override
            public void success(Invitation detail) {

                mContext.intentDataForResult(SportKnowDetailsActivity.class,
                        JsonDecoder.objectToJson(detail), Constants.REQUEST_CODE.REQUEST_CODE_LOOK_POST);

            }

            @Override
            public void failure(HttpException exception, String errorMsg) {}
        };
        // Parameters name the DetailInvitation command and the invitation id. The userId is added
        // only when a user is cached, so a request made without one sends no id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "DetailInvitation");
        params.put("invitationId", invitation.getId());
        if (null != Constants.CACHES.USER)
            params.put("userId", Constants.CACHES.USER.getId());
        api.request("api", params, Invitation.class);
    }

}
