/*
 * Lists the applicants to one activity on an admin screen and lets the admin accept each pending
 * one. Each row shows the applicant's avatar, display name, sex, signature, apply time and sign-in
 * mark; status 1 leaves the join button enabled, and any other status disables it. Accepting calls
 * apply on the hosting BaseActivity with status 2, and the reply updates the applicant in place,
 * raises the confirmed count held by the ApplyAdminActivity passed in, and rewrites that screen's
 * count text. Tapping an avatar while logged in loads that user and opens their dynamic page.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.ApplyAdminActivity;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Applicant;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;

public class ApplyAdminAdapter extends BaseAdapter {

    private Context mContext;
    private List<Applicant> mUsers = new ArrayList<Applicant>();
    private DisplayImageOptions mOptions;
    private int mStatus = 1;
    /**
     * Held so that a successful accept can reach the confirmed count and the count text view on
     * that screen.
     */
    private ApplyAdminActivity ApplyAdmin;

    public ApplyAdminAdapter(Context context, ApplyAdminActivity application) {
        mContext = context;
        ApplyAdmin = application;
        // The corner radius comes from the avatar width dimension; the options fall back to the
        // round default avatar for an empty or failed URI and cache images in memory and on disc.
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.width_site_avatar);
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_cricle)
                .showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(radius)).build();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Applicant getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are found and cached in a ViewHolder tag only when a view is inflated;
        // recycled views reuse the tag and are fully rebound below.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_admin, null,
                    false);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvJoinTime = (TextView) convertView.findViewById(R.id.tv_join_time);
            holder.tvIsSign = (TextView) convertView.findViewById(R.id.tv_issign);
            holder.btnJoin = (Button) convertView.findViewById(R.id.btn_join);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 0 is a transparent color, so each bind clears any background left on a recycled row.
        convertView.setBackgroundColor(0);
        Applicant applicant = getItem(position);
        User currUser  = applicant.getUser();
        // getUser must be non-null here. The display name is the friend remark from the cached
        // friend map when it is set and non-empty, and the user's own nickname otherwise.
        User userTemp = Constants.CACHES.FRIEND_MAP.get(currUser.getUsername());
        String nickname = "";
        if (userTemp!=null){
            Friend friend = userTemp.getFriend();
            if (friend!=null) {
                nickname = friend.getFtoUName();
                if (nickname==null || nickname.isEmpty()){
                    nickname  = currUser.getNickname();
                }
            }
            else nickname  = currUser.getNickname();
        }else {
            nickname  = currUser.getNickname();
        }
        // 头像
        ((BaseActivity) mContext).mImageLoader.displayImage(currUser.getMidAvatar(), holder.ivAvatar,
                mOptions);
        // 昵称
        holder.tvName.setText(nickname);
        // 性别
        holder.ivSex.setImageDrawable(Utils.getSexDraw(mContext, currUser.getSex()));
        // 个人签名
        holder.tvContent.setText(Utils.getSignature(mContext, currUser.getSignature()));
        // 申请状态
        int status = applicant.getStatus();
          if (status == 1) {
            Log.i("test", status + applicant.getUsername() + "postion" + position);
             } else {
            Log.i("test", status + applicant.getUsername() + "已确认postion" + position);
        }
        // Example: status 1 gives an enabled button with btn_let_join; status 2, as set after a
        // successful accept, gives a disabled button with btn_let_joined.
        if (status == 1) {
            holder.btnJoin.setEnabled(true);
            holder.btnJoin.setText(R.string.btn_let_join);
        } else {
            holder.btnJoin.setEnabled(false);
            holder.btnJoin.setText(R.string.btn_let_joined);
        }
        // 是否签到
        int isSign = applicant.getIsSign();
        // Only 0 and 1 are handled; any other value keeps whatever visibility the recycled row
        // last had.
        if (isSign == 0) {
            holder.tvIsSign.setVisibility(View.INVISIBLE);
        } else if (isSign == 1) {
            holder.tvIsSign.setVisibility(View.VISIBLE);
        }
        // 申请时间
        String joinTime = Utils.getDate(mContext, applicant.getJonTime(), "MM月dd日  HH:mm");
        holder.tvJoinTime.setText("申请时间：" + joinTime);
        // Final copies let the listeners below, which are set again on every bind, act on this
        // row's applicant and user.
        final BaseActivity activity = (BaseActivity) mContext;
        final Applicant tempApplicant = applicant;
        final User tempUser = currUser;
        holder.btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is built on the UI thread during the click, so its callback runs
                // there and may update views.
                activity.apply(mContext, tempApplicant.getActiveId(), tempUser.getId(), 2,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                tempApplicant.setStatus(2);
                                notifyDataSetChanged();
                                // The confirmed count is raised locally by one rather than
                                // reloaded, and the screen text is then formatted from the apply,
                                // confirm and sign counts.
                                ApplyAdmin.activeUserTotal.setConfirmcount(ApplyAdmin.activeUserTotal.getConfirmcount() + 1);
                                ApplyAdmin.mTvApplyMumber.setText(getString(R.string.test_active_apply_number,
                                        ApplyAdmin.activeUserTotal.getApplycount(),
                                        ApplyAdmin.activeUserTotal.getConfirmcount(),
                                        ApplyAdmin.activeUserTotal.getSigncount()));
                                return false;
                            }
                        }));
            }
        });
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the tap does nothing.
                if (!activity.isLogin()) {
                    return;
                }
                activity.getUserById(mContext, tempUser.getId(), new MRunnable<User>() {
                    @Override
                    public void run(User user) {
                        // The loaded user goes to the next screen as JSON, with the extra value 1.
                        activity.intent(FriendDynamicActivity.class,
                                JsonDecoder.objectToJson(user), 1);
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * When isMore is true, the users are appended. Otherwise the list is cleared first. A null
     * list refreshes the view and returns.
     */
    public void setDatas(List<Applicant> users, boolean isMore) {
        if (!isMore) {
            mUsers.clear();
        }
        if (users == null) {
            notifyDataSetChanged();
            return;
        }
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Wrappers over the context's getString; the accept callback uses the formatting one to build
     * the count text.
     */
    public CharSequence getString(int resId) {
        return mContext.getString(resId);
    }

    public CharSequence getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views for reuse through the view tag.
     */
    static class ViewHolder {
        Button btnJoin;
        ImageView ivAvatar;
        ImageView ivSex;
        TextView tvContent;
        TextView tvName;
        TextView tvLevel;
        TextView tvJoinTime;
        TextView tvDate;
        TextView tvIsSign;
    }

}
