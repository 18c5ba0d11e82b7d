/*
 * Reuses UserAdapter's row for a list of followed users and then adjusts it: the content line
 * shows the user's latest dynamic formatted with lable_new_dynamic, or the signature when there is
 * no dynamic, while the distance, level and time views end hidden. Binding position 0 also stores
 * that user's username in the static MessageFragment.SYSTEM_USERNAME, which is shared with that
 * fragment.
 */
package com.torvaria.app.go.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.fragment.MessageFragment;
import com.torvaria.app.go.utils.Utils;

public class AttentionAdapter extends UserAdapter {
    public AttentionAdapter(Context context) {
        super(context);
    }

    public static final int PADDING = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = super.getView(position, convertView, parent);
        // Relies on UserAdapter.getView tagging the returned view with its ViewHolder.
        UserAdapter.ViewHolder holder = (UserAdapter.ViewHolder) v.getTag();
        User user = (User) getItem(position);
        boolean haveSamePlan = user.isHaveSamePlan();
        String signature = user.getDynamic();
        if (signature == null || signature.isEmpty()) {
            signature = Utils.getSignature(getBase(), user.getSignature());
        } else {
            signature = (String) getString(R.string.lable_new_dynamic, signature);
        }
        holder.tvContent.setText(signature);
        holder.tvDistance.setVisibility(View.GONE);
        holder.tvLevel.setVisibility(View.GONE);
        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvTime.setBackgroundResource(R.drawable.timestampe_bg);
        // tvTime ends GONE in both branches, so the text set for same-plan users stays on a hidden
        // view.
        if (haveSamePlan) {
            holder.tvTime.setText(R.string.lable_identical_plan);
            holder.tvTime.setVisibility(View.GONE);
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }
        holder.tvTime.setPadding(PADDING, 0, PADDING, 0);
        if (position == 0) {
            MessageFragment.SYSTEM_USERNAME = user.getUsername();
        }
        return v;
    }
}
