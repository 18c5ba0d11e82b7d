/*
 * Presents a dialog of selectable sport icons laid out by SportView and tracks the picked sport.
 * init wires a single-check SportAdapter into the SportView, whose rebuild hook runs on every
 * notifyDataSetChanged, and preselects the first entry. Each pick shows the sport's selected
 * image, notifies an optional external listener, remembers the sport for getSelectSport and
 * re-sorts the adapter's list by tag. show waits for the sport cache to load when it is empty.
 */
package com.torvaria.app.go.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.SportAdapter;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 发布活动选择运动类型的Dialog
 * */
@SuppressLint("InflateParams")
public class SportTypeDialog extends Dialog implements SportView.OnItemClickListener {

    /**
     * Static and shared by all dialogs: set to 1 only when a pick reaches an external listener,
     * and never reset here.
     */
    public static int   Sporttag      = 0;

    private ScrollView  mSvContainer;

    private SportView   mSportView;
    private int         mSize;

    private SportAdapter     mSportAdapter;

    private ImageView   mIvSelectedSport;

    // 临时存放选中的运动项目实体
    private Sport       mTempSport;

    private BaseActivity    mActivity;

    private SportView.OnItemClickListener mClickListener;

    public SportTypeDialog(Context context) {
        super(context, R.style.TRANSDIALOG);
        init(context);
    }

    public SportTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public SportTypeDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * 初始化View.
     */
    private void init(Context context) {

        // context must be a BaseActivity, because its image loader displays the selected sport.
        mActivity = (BaseActivity) context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_pop_sport_type, null, false);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);

        mSportView = (SportView) view.findViewById(R.id.ll_container_sport);
        mIvSelectedSport = (ImageView) view.findViewById(R.id.iv_sel_sport);
        mSvContainer = (ScrollView) view.findViewById(R.id.sv_conatiner);

        mSize = context.getResources().getDimensionPixelSize(R.dimen.width_site_avatar);

        mSportAdapter = new SportAdapter((BaseActivity) context);

        mSportAdapter.setSingleCheck(true);
        mSportAdapter.setDefColor(0);
        mSportView.setAdapter(mSportAdapter);
        mSportAdapter.setOnItemClickListener(this);

        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The scroll area starts half an avatar width down; with an 80 px avatar width the top
        // margin is 40 px.
        scrollParams.topMargin = mSize / 2;
        mSvContainer.setLayoutParams(scrollParams);

        // Preselects the first sport during construction; no external listener can be set yet, so
        // only the image and mTempSport change and Sporttag stays as it was.
        if (mSportAdapter.getCount() > 0) {
            onItemClick(mSportAdapter, mSportView, 0, null);
        }

        // A tap landing on the root view closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 能够外部获取SportAdapter.
     */
    public SportAdapter getAdapter() {
        return mSportAdapter;
    }

    /**
     * 外部获取所选择的运动项目实体
     */
    public Sport getSelectSport() {
        return mTempSport;
    }

    @Override
    public void onItemClick(SportAdapter adapter, SportView sportView, int position, ViewGroup parent) {
        // The sport is read at the tapped position before sorting, so the position refers to the
        // order on screen at the time of the tap.
        List<Sport> list = adapter.getSports();
        // Through the hook SportView registered, this rebuilds the grid so the single-check state
        // is redrawn.
        mSportAdapter.notifyDataSetChanged();

        Sport s = list.get(position);

        mActivity.mImageLoader.displayImage(s.getSelectedImage(), mIvSelectedSport);

        if (mClickListener != null) {
            Sporttag = 1;
            mClickListener.onItemClick(adapter, sportView, position, parent);
        }

        mTempSport = s;

        // Reorders the list returned by getSports by ascending tag and rebuilds again, so
        // positions after this call follow the sorted order.
        Comparator<Object> cmp = new SortComparator();
        Collections.sort(list, cmp);
        mSportAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(SportView.OnItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public void show() {
        if (Constants.CACHES.SPORTS.size() == 0) {

            GoApplication.getInstance().getSportTypes(new Runnable() {

                @Override
                public void run() {

                    // Calls the inherited show directly; going through this.show would loop back
                    // into the cache check.
                    SportTypeDialog.super.show();
                }
            });

        } else {
            super.show();
        }
    }

    /** 用于排序的内部类 */
    public class SortComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            Sport s1 = (Sport) o1;
            Sport s2 = (Sport) o2;

            // Subtraction gives ascending tag order; tags 3 and 1 give 2, placing the second sport
            // first.
            return s1.getTag() - s2.getTag();
        }
    }
}
