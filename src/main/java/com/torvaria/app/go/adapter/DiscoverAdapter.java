/*
 * Binds a list of Invitation posts to rows on the discover screen, recycling row views through a
 * ViewHolder kept in each view's tag. getView fills the counters and the text, turns each topic
 * into a clickable green span, and lays out either one image, a pair of challenge images, or a
 * grid of thumbnails. Clicks on plain posts (type 1) fetch the full post through API in
 * invitationDetail and then open it. Clicks on video and challenge posts store the post id and a
 * jump code in shared fields, then call SettingUtil.getHtmlSetting. onGetHtmlSetting later reads
 * those fields to build the page URL. setDatas replaces or extends the backing list and triggers a
 * redraw.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.HotActiveListActivity;
import com.torvaria.app.go.LoginActivity;
import com.torvaria.app.go.MainActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SportPictureActivity;
import com.torvaria.app.go.activityweb.ChallengeVideoDetailActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Banner;
import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.Topic;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.SettingUtil;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.myGrid;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.reader.picture.OpenType;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.utils.exception.HttpException;

/**
 * 发现页面，动态列表适配器
 */

public class DiscoverAdapter extends BaseAdapter implements SettingUtil.OnGetHtmlSettingListener {
    /**
     * Backing list read by getCount and getItem; setDatas is the only shown method that changes
     * its contents.
     */
    private List<Invitation> mInvitations = new ArrayList<Invitation>();
    /**
     * The hosting activity, used for image loading, navigation, login checks and loading dialogs
     * in every row.
     */
    private BaseActivity mContext;
    private LayoutInflater mInflater;
    /**
     * Options for post images: a loading placeholder while loading, on empty URI and on failure,
     * no scaling, RGB_565 bitmaps, and both memory and disk caching.
     */
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mOptionsAvatar;
    /**
     * Values compared against Invitation.getType() to choose what a click opens: type 1 goes
     * through invitationDetail, while types 3 and 4 go through the HTML setting lookup.
     */
    private final int INVITATION = 1;
    private final int SPORTKNOWLEDGE = 2;
    private final int VIDEOINVITATION = 3;
    private final int CHALLENGEINVITATION = 4;
    private int mStatus = 4;
    private SettingUtil mSettingUtil;
    /**
     * Both fields are written just before getHtmlSetting and read back in onGetHtmlSetting, so the
     * callback uses whichever row was clicked last; the code is 4 for row and image clicks and 7
     * for comment clicks.
     */
    private int activityJumpCode = 0;//跳转到不同Acitivity回传的code值
    private int tempInvitationId = 0;//接住点击时，存下该条数据ID

    /**
     * Builds both image option sets once, so that every row shares them, and registers the adapter
     * as the listener for setting lookups.
     */
    @SuppressLint("InflateParams")
    public DiscoverAdapter(BaseActivity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        Resources res = context.getResources();
        mOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.img_loading_s)//
                .showImageForEmptyUri(R.drawable.img_loading_s) //
                .showImageOnFail(R.drawable.img_loading_s)//
                .imageScaleType(ImageScaleType.NONE) //
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)//
                .cacheOnDisc(true) //
                .build();
        // The rounded displayer takes a corner radius in pixels, and the avatar width dimension
        // supplies it.
        int radiusAvatar = res.getDimensionPixelOffset(R.dimen.width_site_avatar);
        mOptionsAvatar = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.default_avatar_cricle)//
                .showImageForEmptyUri(R.drawable.default_avatar_cricle)//
                .showImageOnFail(R.drawable.default_avatar_cricle)//
                .cacheInMemory(true) //
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //
                .displayer(new RoundedBitmapDisplayer(radiusAvatar)) //
                .build();
        // Without this listener registration, the getHtmlSetting calls made in the click handlers
        // would never reach onGetHtmlSetting, and video or challenge posts would not open.
        mSettingUtil = new SettingUtil();
        mSettingUtil.setOnGetHtmlSettingListener(this);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        List<String> datas = null;
        final Invitation invitation;
        // Inflates a new row only when none is recycled; the holder is stored as the view's tag,
        // so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_square, null);
            convertView.setBackgroundResource(R.drawable.tv_click_white);
            holder = new ViewHolder();
            holder.ivContent = (ImageView) convertView.findViewById(R.id.img_content);
            holder.ivContentVideoPk = (ImageView) convertView.findViewById(R.id.img_content_videopk);
            holder.mContents = (myGrid) convertView.findViewById(R.id.img_contents);
            holder.ivVideoPlay = (ImageView) convertView.findViewById(R.id.img_videp_play);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);//头像名字
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContext = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tvLook = (TextView) convertView.findViewById(R.id.tv_look);
            holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Kept in a final local so that the anonymous click listeners below can reach the
        // activity.
        final BaseActivity activity = mContext;
        invitation = getItem(position);

        holder.tvTime.setText(Utils.getTimestampString(invitation.getCreateTime()));
        activity.mImageLoader.displayImage(invitation.getMidAvatar(), holder.ivAvatar, mOptionsAvatar);
        holder.tvUserName.setText(invitation.getNickname());
        holder.tvLook.setText(invitation.getLook() + "");
        holder.tvCommentCount.setText(invitation.getComment() + "");
        holder.tvPraise.setText(invitation.getAssist() + "");

        // setCompoundDrawables draws with whatever bounds were set, so each icon is given a fixed
        // pixel size here: 36x38 for views and 34x34 for comments and praise.
        Drawable lookDraw = mContext.getResources().getDrawable(R.drawable.btn_read_small_gray_small);
        lookDraw.setBounds(0, 0, 36, 38);
        holder.tvLook.setCompoundDrawables(lookDraw, null, null, null);

        Drawable commentDraw = mContext.getResources().getDrawable(R.drawable.btn_new_nav_sport_detail_comment);
        commentDraw.setBounds(0, 0, 34, 34);
        holder.tvCommentCount.setCompoundDrawables(commentDraw, null, null, null);

        // An isAssist of 0 shows the plain praise icon; any other value shows the selected icon.
        if (invitation.getIsAssist() == 0) {//0 未赞
            Drawable praiseDraw = mContext.getResources().getDrawable(R.drawable.btn_new_nav_sport_detail_praise);
            praiseDraw.setBounds(0, 0, 34, 34);
            holder.tvPraise.setCompoundDrawables(praiseDraw, null, null, null);
        }else{
            Drawable praiseDrawsel = mContext.getResources().getDrawable(R.drawable.btn_new_nav_sport_detail_praise_sel);
            praiseDrawsel.setBounds(0, 0, 34, 34);
            holder.tvPraise.setCompoundDrawables(praiseDrawsel, null, null, null);
        }

        // The address line is hidden when the address is null, empty or exactly "火星".
        if (invitation.getAddress() != null && !"".equals(invitation.getAddress()) && !"火星".equals(invitation.getAddress())) {
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(invitation.getAddress());
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }
        // Clears the text left over from a recycled row, because the topics and the title below
        // are appended rather than set.
        holder.tvContext.setText("");
        String topic = invitation.getTopic();
        Log.i("test", topic + "");
        // Topics are joined by "#,#". For example, "#run#,#swim#" splits into "#run" and "swim#".
        // The loop then builds "#run#\t" and "#swim#". A single topic is used unchanged, and empty
        // pieces are skipped.
        final String[] joins = topic == null ? new String[0] : topic.split("#,#");
        int i;
        for (i = 0; i < joins.length; i++) {
            if (joins[i] == null || joins[i].isEmpty())
                continue;

            String s;
            if (joins.length != 1) {
                if (i == 0) {
                    s = joins[i] + "#\t";
                } else if (i != 0 && i < joins.length - 1) {
                    s = "#" + joins[i] + "#\t";
                } else {
                    s = "#" + joins[i];
                }
                Log.i("lyx", s);
            } else {
                s = joins[0];
            }
            // Copied into a final local so that the span's click handler can read the text built
            // in this pass of the loop.
            final String temp = s;
            SpannableString spStr = new SpannableString(temp);
            // Green span without an underline; clicking it opens HotActiveListActivity with a
            // Topic whose name is the span text with its tabs removed, so "#run#\t" becomes
            // "#run#".
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(R.color.color_45_green));
                    ds.setUnderlineText(false);     //去除下划线
                }

                @Override
                public void onClick(View widget) {
                    Topic topic = new Topic();
                    topic.setName(temp.replace("\t", ""));
                    mContext.intentData(HotActiveListActivity.class, JsonDecoder.objectToJson(topic));
                }
            }, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A highlight colour of 0 leaves no tint on press, and LinkMovementMethod is what lets
            // a ClickableSpan inside a TextView receive taps at all.
            holder.tvContext.setHighlightColor(0);
            holder.tvContext.append(spStr);
            holder.tvContext.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The title always follows the topic spans, or stands alone when there are no topics.
        holder.tvContext.append(invitation.getTitle());

        // Full-size image list for the picture viewer: comma-separated entries, each keeping only
        // the part before its first '-'. It stays null when getImages is null or empty.
        String imageBig = invitation.getImages();
        if (imageBig != null && !imageBig.isEmpty()) {
            String[] images = imageBig.split(",");
            datas = new ArrayList<>();
            for (i = 0; i < images.length; i++) {
                final String[] imageInfos = images[i].split("-");
                if (imageInfos.length == 0 || imageInfos[0] == null || imageInfos[0].isEmpty())
                    continue;
                Banner banner = new Banner();
                banner.setImage(imageInfos[0]);
                datas.add(banner.getImage());
            }
        }

        // getMidImages decides the layout. Both containers are hidden first, so a recycled row
        // never keeps the previous row's images.
        String image = invitation.getMidImages();
        final List<String> tempDatas = datas;
        final ViewHolder tempHolder = holder;
        tempHolder.rlContent.setVisibility(View.GONE);
        tempHolder.mContents.setVisibility(View.GONE);
        if (image != null && !image.isEmpty()) {
            String[] images = image.split(",");
            if (images.length > 0 && images[0] != null && !images[0].isEmpty()) {
                // One image: the entry is read as "url-width-height", so "a.jpg-900-1200" gives
                // url a.jpg, width 900 and height 1200.
                if (images.length == 1) {
                    String[] imageInfos = images[0].split("-");
                    tempHolder.rlContent.setVisibility(View.VISIBLE);
                    tempHolder.mContents.setVisibility(View.GONE);
                    int imgWidth = Integer.valueOf(imageInfos[1]);
                    int imgHeight = Integer.valueOf(imageInfos[2]);

                    final ViewGroup.LayoutParams tempLayout = tempHolder.ivContent.getLayoutParams();
                    final ViewGroup.LayoutParams tempLayoutPK = tempHolder.ivContentVideoPk.getLayoutParams();
                    // Shared by the image views. A type 1 post opens the picture viewer on the
                    // full-size list from index 0. A type 3 or type 4 post records its id and jump
                    // code 4, then asks for the "videodetail_h5" or "videopk_h5" setting. Any
                    // other type does nothing.
                    final View.OnClickListener tempListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (invitation.getType() == INVITATION)
                                activity.intentForPicture(OpenType.Type.EXAMINE.toInteger(), tempDatas, new ArrayList<String>(), 0, 0);
                            else if (invitation.getType() == VIDEOINVITATION) {
                                tempInvitationId = invitation.getId();
                                activityJumpCode = 4;
                                mSettingUtil.getHtmlSetting("videodetail_h5");
                            } else if (invitation.getType() == CHALLENGEINVITATION) {
                                tempInvitationId = invitation.getId();
                                activityJumpCode = 4;
                                mSettingUtil.getHtmlSetting("videopk_h5");
                            }
                        }
                    };

                    // Challenge posts show two images side by side, each sized from its own
                    // "url-width-height" string. If any number fails to parse, both images fall
                    // back to 240x312.
                    if (invitation.getType() == CHALLENGEINVITATION) {//发现界面的PK动态
                        tempHolder.ivContent.setVisibility(View.VISIBLE);
                        tempHolder.ivContentVideoPk.setVisibility(View.VISIBLE);
                        String[] imgs1 = invitation.getPkImage1().split("-");
                        String[] imgs2 = invitation.getPkImage2().split("-");
                        try {
                            tempLayout.width = Integer.valueOf(imgs1[1]);//图片原始宽
                            tempLayout.height = Integer.valueOf(imgs1[2]); //图片原始高
                            tempLayoutPK.width = Integer.valueOf(imgs2[1]);
                            tempLayoutPK.height = Integer.valueOf(imgs2[2]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            tempLayout.width = 240;
                            tempLayout.height = 312;
                            tempLayoutPK.width = 240;
                            tempLayoutPK.height = 312;
                        }
                        tempHolder.ivContent.setLayoutParams(tempLayout);
                        tempHolder.ivContentVideoPk.setLayoutParams(tempLayoutPK);
                        activity.mImageLoader.displayImage(imgs1[0], tempHolder.ivContent, mOptions);
                        activity.mImageLoader.displayImage(imgs2[0], tempHolder.ivContentVideoPk, mOptions);
                        tempHolder.ivContentVideoPk.setOnClickListener(tempListener);
                    } else {
                        // Wide images shrink to four fifths. For example, with a screen width of
                        // 1080 the limit is 720, so 900x1200 becomes 720x960. A width of exactly
                        // 720 is left as it is.
                        if (imgWidth > activity.mScreenWidth * 2 / 3) {
                            imgWidth = imgWidth * 4 / 5;//图片宽
                            imgHeight = imgHeight * 4 / 5; //图片高
                        }
                        tempLayout.height = imgHeight;
                        tempLayout.width = imgWidth;
                        tempHolder.ivContent.setVisibility(View.VISIBLE);
                        tempHolder.ivContentVideoPk.setVisibility(View.GONE);
                        tempHolder.ivContent.setLayoutParams(tempLayout);
                        activity.mImageLoader.displayImage(imageInfos[0], tempHolder.ivContent, mOptions);
                    }
                    // Set in both branches, so the left image of a challenge post opens the same
                    // page as its right image.
                    tempHolder.ivContent.setOnClickListener(tempListener);
                } else {
                    // Several images: the grid shows the small-image thumbnails and receives the
                    // full-size list, which it can hand to the viewer.
                    String[] smallImages = invitation.getSmallImages().split(",");
                    tempHolder.rlContent.setVisibility(View.GONE);
                    tempHolder.mContents.setVisibility(View.VISIBLE);
                    tempHolder.mContents.setAdapter(new ImgGridAdapter(mContext, smallImages, tempDatas));
                }
            }
        }

        // Only video (3) and challenge (4) posts show the play icon. Other types hide it, which
        // matters for recycled rows.
        if (invitation.getType() == VIDEOINVITATION || invitation.getType() == CHALLENGEINVITATION){//发现界面的视频动态和PK动态才有播放icon
            holder.ivVideoPlay.setVisibility(View.VISIBLE);
        }else{
            holder.ivVideoPlay.setVisibility(View.GONE);
        }
        // 头像点击
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.CACHES.USER == null) {
                    activity.showText(R.string.toast_first_login);
                    activity.intent(LoginActivity.class);
                    ((MainActivity) mContext).finish();
                } else
                    activity.getUserById(activity, invitation.getUserId(), new MRunnable<User>() {
                        @Override
                        public void run(User user) {
                            mContext.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user), 1);
                        }
                    });
            }
        });

        // 点赞
        holder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext.isLogin()) {
                    if (invitation.getIsAssist() == 0) { // 点赞
                        invitation.setIsAssist(1);
                        mContext.praise(mContext, Constants.CACHES.USER.getId(), invitation.getId(), 1);
                        invitation.setAssist(invitation.getAssist() + 1);
                        Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_praise_sel);
                        draw.setBounds(0, 0, 34, 34);
                        tempHolder.tvPraise.setCompoundDrawables(draw, null, null, null);
                        tempHolder.tvPraise.setText(String.valueOf(invitation.getAssist()));
                    } else { // 取消赞
                        invitation.setIsAssist(0);
                        mContext.praise(mContext, Constants.CACHES.USER.getId(), invitation.getId(), 0);
                        invitation.setAssist(invitation.getAssist() - 1);
                        Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.btn_new_nav_sport_detail_praise);
                        draw.setBounds(0, 0, 34, 34);
                        tempHolder.tvPraise.setCompoundDrawables(draw, null, null, null);
                        tempHolder.tvPraise.setText(String.valueOf(invitation.getAssist()));
                    }
                }
            }
        });
        //评论
        holder.tvCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitation.getType() == INVITATION) {
                    invitationDetail(mContext,invitation,7);
                } else if (invitation.getType() == VIDEOINVITATION) {
                    tempInvitationId = invitation.getId();
                    activityJumpCode = 7;
                    mSettingUtil.getHtmlSetting("videodetail_h5");
                }
            }
        });

        //动态列表，点击事件处理
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitation.getType() == INVITATION) {
                    invitationDetail(mContext,invitation,4);
                } else if (invitation.getType() == VIDEOINVITATION) {
                    tempInvitationId = invitation.getId();
                    activityJumpCode = 4;
                    mSettingUtil.getHtmlSetting("videodetail_h5");
                } else if (invitation.getType() == CHALLENGEINVITATION) {//PK动态
                    tempInvitationId = invitation.getId();
                    activityJumpCode = 4;
                    mSettingUtil.getHtmlSetting("videopk_h5");
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return mInvitations.size();
    }

    /**
     * Reads straight from the backing list, so a position outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Invitation getItem(int position) {
        return mInvitations.get(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable across setDatas calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs after getHtmlSetting. A null setting is ignored. Otherwise, a value V and a stored id
     * of 42 give the URL "V/invitationId/42", which is opened together with the stored id and jump
     * code.
     */
    @Override
    public void onGetHtmlSetting(Setting setting, String msg) {
        if (setting != null) {
            String url = setting.getValue() + "/invitationId/" + tempInvitationId;
            mContext.intentWithUrlAndTypeparam(ChallengeVideoDetailActivity.class, tempInvitationId, url, activityJumpCode);
        }
    }

    /**
     * Caches a row's child views so that getView can rebind a recycled row without searching the
     * view tree again.
     */
    static class ViewHolder {
        ImageView ivAvatar, ivContent, ivContentVideoPk, ivVideoPlay;
        TextView tvAddress, tvLook, tvCount, tvTime, tvUserName, tvContext, tvCommentCount, tvPraise;
        myGrid mContents;
        RelativeLayout rlContent;
    }

    /**
     * When isMore is false, the list is cleared first; when it is true, the new items are
     * appended. A null list adds nothing.
     */
    public void setDatas(List<Invitation> mInvitations, boolean isMore) {
        // addAll copies the element references into the adapter's own list, so later changes to
        // the passed list do not reach the adapter. notifyDataSetChanged makes the list redraw its
        // rows.
        if (!isMore)
            this.mInvitations.clear();
        if (mInvitations != null) {
            this.mInvitations.addAll(mInvitations);
        }
        notifyDataSetChanged();
    }

    //显示欢动详情页面
    public void invitationDetail(Context context, final Invitation invitation, final int type) {
        mContext.showLoad(context);
        API<Invitation> api = new API<Invitation>(context) {
            @Override
            public void success(Invitation result) {
                mContext.loadDismiss();
                mContext.intentType(SportPictureActivity.class, JsonDecoder.objectToJson(result),type);
            }

            @Override
            public void failure(HttpException exception, String message) {
                mContext.loadDismiss();
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "DetailInvitation");
        params.put("invitationId", invitation.getId());
        if (Constants.CACHES.USER != null)
            params.put("userId", Constants.CACHES.USER.getId());
        api.request("api", params, Invitation.class);
    }
}
