/*
 * Fills a list of activities, one row each, with the activity name, date and time, place,
 * distance, sport icon, sponsor name, sex icon, avatar, a status badge and a strip of viewer
 * avatars. `setDatas` loads or appends the backing list, and `getView` binds one row from it,
 * reusing rows through a `ViewHolder` kept in the view's tag. The viewer strip is built in a
 * one-shot pre-draw listener, because avatar size comes from the container's measured width. That
 * listener stores the computed size in the shared `mHeight` field, which `getCountView` then
 * reads.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;

/**
 * The context passed in must be a `BaseActivity`, because `getView` casts it to one to reach its
 * image loader, login state and navigation helpers.
 */
public class LocationAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * The backing list is never null and is changed only by `setDatas`, so `getCount` and
     * `getItem` always read the same list the view was last told about.
     */
    private List<Active> mActives = new ArrayList<Active>();
    private DisplayImageOptions mOptions;
    /**
     * Built lazily in the first pre-draw pass, because its corner radius depends on `mHeight`.
     * Later rows reuse the radius from that first measurement.
     */
    private DisplayImageOptions mOptionsLook;
    private DisplayImageOptions mOptionstype;
    private int mInterval;
    /**
     * Side length in pixels of each viewer avatar and of the count box. Every pre-draw pass
     * rewrites it from that row's container width.
     */
    private int mHeight;
    private float mTextSize;

    public LocationAdapter(Context context) {
        mContext = context;
        Resources resources = context.getResources();
        // One dimension value serves as the rounding radius for both the sponsor avatar and the
        // sport-type icon below.
        int size = resources.getDimensionPixelOffset(R.dimen.width_site_avatar);
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle).showImageOnFail(R.drawable.default_avatar_cricle)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(size)).build();
        mOptionstype = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.a)
                .showImageForEmptyUri(R.drawable.a).showImageOnFail(R.drawable.a)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(size)).build();

        // Gap between items in the viewer strip. It is also part of the avatar-size formula, so
        // changing it shrinks or grows every avatar.
        mInterval = resources.getDimensionPixelOffset(R.dimen.line_spacing_extra_favour);
        mTextSize = resources.getDimension(R.dimen.text_size_index_mid);
    }

    @Override
    public int getCount()
    {
        return mActives.size();
    }

    @Override
    public Active getItem(int position)
    {
        return mActives.get(position);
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
    public void setDatas(List<Active> actives, boolean isMore)
    {
        // A null list with `isMore` false just empties the adapter; a null list with `isMore` true
        // leaves it unchanged.
        if (!isMore) {
            mActives.clear();
        }
        if (actives != null) {
            mActives.addAll(actives);
        }
        notifyDataSetChanged();
    }

    /**
     * Caps the viewer strip. Once this many viewers or more exist, one fewer avatar is drawn so
     * the count box still fits.
     */
    public static final int SIZE = 6;
    static class ViewHolder
    {
        LinearLayout llUserContainer;
        TextView tvActiveName;
        TextView tvSponsor;
        TextView tvTime;
        TextView tvAddress;
        TextView tvDistance;
        TextView tvSponsorLevel;
        ImageView tvSex;
        ImageView ivType;
        ImageView ivAvatar;
        ImageView tvActiveStatus;

        View line;
    }

    /**
     * Binds a single row, in order: text fields, distance, icons and sponsor, click handlers,
     * status badge, then schedules the viewer strip for after layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_loaction, null);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.llUserContainer = (LinearLayout) convertView.findViewById(R.id.ll_user_container);
            holder.tvActiveName = (TextView) convertView.findViewById(R.id.tv_active_name);
            holder.tvSponsor = (TextView) convertView.findViewById(R.id.tv_active_sponsor);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_active_time);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_active_address);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tvSponsorLevel = (TextView) convertView.findViewById(R.id.tv_sponsor_level);
            holder.tvSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.line = convertView.findViewById(R.id.line);
            holder.tvActiveStatus = (ImageView) convertView.findViewById(R.id.tv_active_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position != getCount() - 1) holder.line.setVisibility(View.GONE);

        // A click listener may run after this call has returned, so it captures the activity and
        // the item as final locals.
        final BaseActivity activity = (BaseActivity) mContext;
        final Active active = getItem(position);
        final ViewHolder tempHolder = holder;
        holder.tvActiveName.setText(active.getCallText());
        String address, distance;
        String beginTime, endTime, time;
        // Any exception while parsing or formatting the time is printed and swallowed, so the
        // remaining fields are still bound.
        try {
            time = active.getTime();
            beginTime = active.getBeginTime();
            endTime = active.getEndTime();
            time = Utils.getDateAndWeek(mContext, Utils.getDateByString(time), ("MM月dd日"));
            holder.tvTime.setText(time);
            // Begin times containing 1753 show the activity's time-slice label, looked up at
            // `getTimeSlice() - 1`. Any other begin time is shown as an `HH:mm~HH:mm` range after
            // the date.
            if (beginTime.contains("1753")) {
                holder.tvTime.append(" " + Utils.getTimeSlice(mContext, active.getTimeSlice() - 1));
            } else {
                holder.tvTime.append(" " + Utils.getDate(mContext, beginTime, "HH:mm"));
                holder.tvTime.append("~");
                holder.tvTime.append(Utils.getDate(mContext, endTime, "HH:mm"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        address = active.getPlace();
        // The place name takes priority. If it is null, empty or only whitespace, the plain
        // address is shown instead.
        if (address == null || address.isEmpty() || address.trim().equals("")) {
            address = active.getAddress();
        }
        holder.tvAddress.setText(address);

        double latitude, longitude;
        latitude = active.getLatitude();
        longitude = active.getLongitude();

        LocationUtils utils = GoApplication.getInstance().getLocationUtils();

        // The distance runs from the activity's coordinates to the device's current coordinates,
        // as held by the application's `LocationUtils`.
        distance = net.quanotec.app.base.utils.Utils.getDistance(activity,
                latitude, longitude, utils.getLatitude(), utils.getLongitude());
        holder.tvDistance.setText(distance);

        String imgurl = Utils.getSportTypeRes(active.getSport());
        activity.mImageLoader.displayImage(imgurl, holder.ivType, mOptionstype);

        Utils.getSport(active.getSport());
        String userName = "";
        // The sponsor is looked up in the cached friend map by username. The friend's stored name
        // is used when it is non-empty, and in every other case the activity's nickname is used.
        User userTemp = Constants.CACHES.FRIEND_MAP.get(active.getUsername());
        if (userTemp != null) {
            Friend f = userTemp.getFriend();
            if (f != null) {
                userName = f.getFtoUName();
                if (userName == null || userName.isEmpty()) {
                    userName = active.getNickname();
                }
            } else {
                userName = active.getNickname();
            }
        } else {
            userName = active.getNickname();
        }
        holder.tvSponsor.setText(userName);
        // `getSex` must hold an integer string. This parse sits outside the try block above.
        holder.tvSex.setImageDrawable(Utils.getSexDraw(mContext, Integer.parseInt(active.getSex())));
        activity.mImageLoader.displayImage(active.getMidAvatar(), holder.ivAvatar, mOptions);
        // Opens the sponsor's profile, only when logged in. The user is fetched by id first, then
        // passed to the profile screen as JSON with request code 1.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity.isLogin()) {
                    activity.getUserById(activity, active.getUserId(), new MRunnable<User>()
                    {
                        @Override
                        public void run(User user)
                        {
                            ((BaseActivity) mContext).intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user), 1);
                        }
                    });
                }
            }
        });

        int status = active.getStatus();

        // Status 4 and status 2 each get their own badge drawable. Any other status clears the
        // background, so a recycled row does not keep the previous row's badge.
        if (status == 4) {
            holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_status_cancel));
        } else if (status == 2) {
            holder.tvActiveStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_status_abort));
        } else {
            holder.tvActiveStatus.setBackgroundDrawable(null);
        }

        // Lay out the viewer avatars once the container width is known
        ViewTreeObserver vto = holder.llUserContainer.getViewTreeObserver();
        // A listener is added on every bind. Each one builds the strip once, on its first
        // pre-draw, and then unregisters itself.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            private boolean isMeasured;

            @Override
            public boolean onPreDraw()
            {
                if (!isMeasured) {
                    int width = tempHolder.llUserContainer.getMeasuredWidth();
                    // Ten avatar widths and nine gaps share the container width. For example, a
                    // width of 1000 and an interval of 10 give (1000 - 90) / 10 = 91.
                    mHeight = (width - mInterval * ( SIZE + 3 )) / ( SIZE + 4 );
                    // The container may hold avatars from a recycled row, so it is emptied before
                    // the new ones are added.
                    tempHolder.llUserContainer.removeAllViews();

                    List<User> users = active.getLookUsers();
                    if (users != null && users.size() > 0) {
                        ImageView iv;
                        int size = users.size();
                        // With 8 viewers only 5 avatars are drawn (`SIZE - 1`). With 3 viewers all
                        // 3 are drawn.
                        for (int i = 0; i < ( size >= SIZE ? ( SIZE - 1 ) : size ); i++) {
                            iv = new ImageView(mContext);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mHeight, mHeight);
                            if (mOptionsLook == null) {
                                mOptionsLook = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_cricle)
                                        .showImageOnFail(R.drawable.default_avatar_cricle).showImageOnLoading(R.drawable.default_avatar_cricle).cacheInMemory(true)
                                        .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(mHeight)).build();
                            }
                            // Only the first avatar sits flush left; each later one is spaced by
                            // `mInterval`.
                            if (i == 0) {
                                params.leftMargin = 0;
                            } else {
                                params.leftMargin = mInterval;
                            }
                            iv.setLayoutParams(params);
                            tempHolder.llUserContainer.addView(iv);
                            final User user = users.get(i);
                            activity.mImageLoader.displayImage(user.getSmallAvatar(), iv, mOptionsLook);
                            iv.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (activity.isLogin()) {
                                        activity.getUserById(activity, user.getId(), new MRunnable<User>()
                                        {
                                            @Override
                                            public void run(User user)
                                            {
                                                ((BaseActivity) mContext).intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(user) , 1);
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }
                    // Added after the avatars so the total count sits at the right end. It reads
                    // the `mHeight` value computed above in this pass.
                    tempHolder.llUserContainer.addView(getCountView(active.getLook()));
                    isMeasured = true;
                    tempHolder.llUserContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw, with the new children laid out on
                // the next pass.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Builds the count box, which is `mHeight` square. For counts above 99 it is 1.5 times wider,
     * so `mHeight` 91 gives a width of 136.
     */
    private View getCountView(int size)
    {
        TextView textView = new TextView(mContext);
        int width = mHeight;
        if (size > 99) {
            width = mHeight * 3 / 2;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, mHeight);
        // The left gap is added only for a positive count, whether or not any avatars came before
        // it.
        if (size > 0) {
            params.leftMargin = mInterval;
        }
        textView.setLayoutParams(params);
        textView.setText(String.valueOf(size));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(mTextSize);
        textView.setBackgroundResource(R.drawable.shape_location_look_number);
        textView.setGravity(Gravity.CENTER);
        return textView;

    }

}
