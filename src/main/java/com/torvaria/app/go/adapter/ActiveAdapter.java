/*
 * Binds activity entries to list rows for a BaseActivity host and wires each row's actions to
 * requests made through that host. The type set by setType decides how a row is read: type 1 uses
 * the activity's own status and cancels through abortApply, and any other type uses the current
 * user's Applicant record and cancels through apply with the cached user's id. A status of 4 shows
 * an abandon marker and blocks cancelling, while status 2 shows the marker but still allows it.
 * Success callbacks change the entry's status in place and call notifyDataSetChanged, so getView
 * redraws the row from the same list that setDatas fills.
 */
package com.torvaria.app.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.ApplyAdminActivity;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;
import com.torvaria.app.go.UploadPictureActivity;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Applicant;
import com.torvaria.app.go.entitys.Friend;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.IOSDialog;

/**
 * 活动适配器
 *
 */
public class ActiveAdapter extends BaseAdapter {

    /**
     * Defaults to 1; it is read while binding and again when a cancel button is clicked, so a
     * setType between the two changes which branch the click takes.
     */
    private int mType = 1;
    private Context mContext;
    private List<Active> mActives = new ArrayList<Active>();
    /**
     * Loaded once and shared by every row as the left drawable of the sponsor line.
     */
    private Drawable mDrawSponsor;
     /**
      * One dialog serves all rows; each cancel click resets its message and buttons before showing
      * it.
      */
     private IOSDialog mDialog;

    public ActiveAdapter(Context context) {
        mContext = context;
        mDrawSponsor = ViewDrawable.getDrawable(mContext, R.drawable.draw_sponsor);
        mDialog = new IOSDialog(context);

    }

    @Override
    public int getCount() {
        return mActives.size();
    }

    @Override
    public Active getItem(int position) {
        return mActives.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setDatas replaces the list.
        return position;
    }

    /**
     * 设置活动类型
     *
     * @param type
     */
    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled: a view is inflated and its child views cached in a ViewHolder
        // tag only when convertView is null; otherwise the cached holder is reused and every field
        // below is rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_active, null);
            convertView.setBackgroundResource(R.drawable.tv_click);
            holder = new ViewHolder();
            holder.tvApplyPeople = (TextView) convertView.findViewById(R.id.tv_apply_people);
            holder.btnUpload = (Button) convertView.findViewById(R.id.btn_upload);
            holder.ivAbandon = (ImageView) convertView.findViewById(R.id.iv_is_abandon_join);
            holder.ivWeather = (ImageView) convertView.findViewById(R.id.iv_weather);
            holder.tvActiveName = (TextView) convertView.findViewById(R.id.tv_active_name);
            holder.tvSponsor = (TextView) convertView.findViewById(R.id.tv_active_sponsor);
            holder.tvMumber = (TextView) convertView.findViewById(R.id.tv_apply_people);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_active_address);
            holder.tvCost = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.tvYear = (TextView) convertView.findViewById(R.id.tv_year);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Active active = getItem(position);
        final int status = active.getStatus();
        // temp ends false only when the relevant status is 4, and it later decides whether cancel
        // is refused with a toast or confirmed through the dialog.
        boolean temp = true;

        // Example: for type 1, an activity with status 2 shows the marker and keeps temp true,
        // status 4 shows it and sets temp false, and any other status hides it.
        if (getType() == 1) {
            if (status == 4) {
                holder.ivAbandon.setVisibility(View.VISIBLE);
                temp = false;

            } else if (status == 2) {
                holder.ivAbandon.setVisibility(View.VISIBLE);

            } else {
                holder.ivAbandon.setVisibility(View.GONE);
            }
        } else {
            // For other types the user's Applicant decides: its status 4 shows the marker and
            // blocks cancel, otherwise the activity's own status 2 still shows the marker; a
            // missing Applicant hides it.
            Applicant userActive = active.getUserActive();
            if (userActive != null) {

                if (userActive.getStatus() == 4) {
                    holder.ivAbandon.setVisibility(View.VISIBLE);
                    temp = false;

                } else if (status == 2) {
                    holder.ivAbandon.setVisibility(View.VISIBLE);
                } else {
                    holder.ivAbandon.setVisibility(View.GONE);
                }
            } else {
                holder.ivAbandon.setVisibility(View.GONE);
            }
        }
        // The display name prefers the friend remark from the cached friend map; a missing friend
        // record, or a null or empty remark, falls back to the nickname on the activity.
        User userTemp = Constants.CACHES.FRIEND_MAP.get(active.getUsername());
        String nickname = "";
        if (userTemp!=null){
            Friend friend = userTemp.getFriend();
            if (friend!=null) {
                nickname = friend.getFtoUName();
            } if (nickname==null || nickname.isEmpty()){
                nickname = active.getNickname();
            }
        }else{
            nickname = active.getNickname();
        }
        holder.tvSponsor.setText(Utils.getUnkownByContent(mContext, nickname ));
        holder.tvSponsor.setCompoundDrawables(mDrawSponsor, null,
                Utils.getSexDraw(mContext, Integer.parseInt(active.getSex())), null);
        holder.ivWeather.setImageResource(Utils.getDateResId(active.getTimeSlice()));
        holder.tvActiveName.setText(active.getCallText());

        holder.tvAddress.setText(active.getAddress());

        holder.tvCost.setText(Utils.getCost(mContext, active.getCost()));

        holder.tvMumber.setText(mContext.getString(R.string.lable_apply_people_number,
                active.getPart()));
        // The adapter requires its context to be a BaseActivity; this cast and the click handlers
        // below throw ClassCastException otherwise.
        BaseActivity activity = (BaseActivity) mContext;
        String sportTypeRes = Utils.getSportTypeRes(active.getSport());
        activity.mImageLoader.displayImage(sportTypeRes, holder.ivType, activity.mOptions);
        String time = active.getTime();
        holder.tvYear.setText(Utils.getYear(time));
        holder.tvDate.setText(Utils.getTimeAndWeek(mContext, time));
        // 申请人数
        holder.tvApplyPeople.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only type 1 rows open the applicant admin screen, passing the activity as JSON;
                // for other types the tap does nothing.
                if (getType() == 1) {
                    ((BaseActivity) mContext).intentData(ApplyAdminActivity.class,
                            JsonDecoder.objectToJson(active));
                }
            }
        });

        // Listeners are set on every bind and replace those of the row's previous entry, so each
        // click acts on the active captured for this position.
        holder.btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) mContext).intent(UploadPictureActivity.class,
                        JsonDecoder.objectToJson(active), active.getId());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) mContext).getActiveDetail(mContext, active.getId(), 0);
            }
        });
    // A final copy lets the anonymous listener read temp; the value is fixed at bind time and
    // changes only when the row is rebound.
    final boolean  temp2 = temp;
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final BaseActivity activity = (BaseActivity) mContext;

                if (mType == 1) {
                    if (!temp2) {
                        activity.showText(R.string.toast_active_lifted);
                    } else {
                        mDialog.setMessage(R.string.toast_cancel_release_active);
                        // The positive button carries the cancel label and no listener, while the
                        // negative button carries the confirm label and sends the request.
                        mDialog.setPositiveButton(R.string.btn_cancel, null);
                        mDialog.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Handler is created on the UI thread during the click, so its
                                // callback runs there; marking the activity status 4 and redrawing
                                // shows the marker and makes the next cancel click show the toast.
                                activity.abortApply(mContext, active.getId(), 4,
                                        new Handler(new Handler.Callback() {
                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                active.setStatus(4);
                                                notifyDataSetChanged();

                                                return false;

                                            }
                                        }));
                            }
                        });
                        mDialog.show();
                    }

                } else {
                    if (!temp2){
                        activity.showText(R.string.toast_active_forgo);
                    }else{
                        mDialog.setMessage(R.string.toast_cancel_join_active);
                        mDialog.setPositiveButton(R.string.btn_cancel, null);
                        mDialog.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            // Sends the cached current user's id with status 4, so
                            // Constants.CACHES.USER must be set by the time of the click; on reply
                            // the user's Applicant, if present, becomes status 4, so the rebound
                            // row shows the marker and blocks cancel.
                            activity.apply(mContext, active.getId(), Constants.CACHES.USER.getId(),4,
                                    new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        Applicant applicant = active.getUserActive();
                                        if (applicant != null) {
                                            applicant.setStatus(4);
                                        }
                                        notifyDataSetChanged();
                                        return false;
                                    }
                                })
                                );
                            }
                        });
                        mDialog.show();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * When isMore is true, the new items are appended. Otherwise the list is cleared first. A
     * refresh is posted in either case.
     */
    public void setDatas(List<Active> actives, boolean isMore) {
        if (!isMore) {
            mActives.clear();
        }
        // A null list adds nothing, so setDatas(null, false) just empties the adapter.
        if (actives != null) {
            mActives.addAll(actives);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; tvMumber and tvApplyPeople
     * are looked up with the same view id.
     */
    static class ViewHolder {
        TextView tvDate;
        TextView tvCost;
        Button btnUpload;
        Button btnCancel;
        TextView tvActiveName;
        ImageView ivWeather;
        TextView tvAddress;
        TextView tvYear;
        TextView tvMumber;
        TextView tvSponsor;
        ImageView ivType;
        ImageView ivAbandon;
        TextView tvApplyPeople;
    }

}
