/*
 * Shows a drop-down filter list that switches between the cached sports and the cached districts,
 * and reports the picked code to a listener. The constructor builds both name lists from
 * Constants.CACHES, wires the two category buttons and opens on the sport list. setShowCate swaps
 * the adapter, arrow icons and the mode that onItemClick reads. A tap turns the list position back
 * into a cache entry, stores its code in a shared map and closes the popup before notifying.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.District;
import com.torvaria.app.go.entitys.Sport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.ApplocationBasePopup;
import net.quanotec.app.base.utils.ViewDrawable;

/**
 * 场地筛选弹出框
 */
public class SiteScreenPopup extends ApplocationBasePopup implements AdapterView.OnItemClickListener {
    /**
     * Category codes for setShowCate; any value other than CATE_SPORT shows the district list.
     */
    public static final int CATE_SPORT  = 0;
    public static final int CATE_FACTOR = 1;

    /**
     * Decides both which list is shown and which map key onItemClick writes, so it must change
     * together with the adapter, as setShowCate does.
     */
    private int mCate = CATE_SPORT;

    /**
     * Names in the same order as the cached sports plus one trailing "all" entry; a tapped
     * position indexes the cache directly, so this order must match it.
     */
    private List<String> mSports;
    private List<String> mFactors;

    /**
     * One map reused across selections: "sport" and "code" each keep their latest value, so the
     * listener gets both choices made so far, in the same map instance every time.
     */
    private Map<String, Object> mSelectorMap = new HashMap<String, Object>();

    private ListView mLvSreen;
    private Button mBtnSport;
    private Button mBtnFactor;

    private Drawable mUpDrawable;
    private Drawable mDownDrawable;

    private ScreenPopup.OnItemClickListener mItemClickListener;

    public SiteScreenPopup(Context context) {
        super(context);

        setContentView(R.layout.view_site_screen_pop);
        setStyle(0);
        setDirection(1);
        setBackground(0x66000000);

        mLvSreen = (ListView) findViewById(R.id.lv_site_sreen);
        mBtnSport = (Button) findViewById(R.id.btn_sport_type);
        mBtnFactor = (Button) findViewById(R.id.btn_hot_factor);
        mUpDrawable = ViewDrawable.getDrawable(getActivity(), R.drawable.draw_arrows_up_small_gray);
        mDownDrawable = ViewDrawable.getDrawable(getActivity(), R.drawable.draw_arrows_down_small_gray);

        mSports = new ArrayList<String>();
        for (Sport sport : Constants.CACHES.SPORTS) {
            mSports.add(sport.getName());
        }

        // The "all" entry sits at index SPORTS.size(), which onItemClick maps to an empty sport
        // code; with 8 cached sports it is position 8.
        mSports.add(getString(R.string.lable_all_sport));

        mFactors = new ArrayList<String>();
        for (District district : Constants.CACHES.DISTRICTS) {
            mFactors.add(district.getName());
        }

        mBtnSport.setOnClickListener(mClickListener);
        mBtnFactor.setOnClickListener(mClickListener);
        // Builds the first adapter and arrows, so it must run after both lists are filled.
        setShowCate(CATE_SPORT);

        mLvSreen.setOnItemClickListener(this);
    }

    /**
     * Swapping adapters also re-shows the popup under its anchor when the base class reports one,
     * so switching category repositions it and replays the scale animation.
     */
    private void setAdapter(List<String> sreen) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_sreen, R.id.tv_name, sreen);
        mLvSreen.setAdapter(adapter);
        View parent = getParent();
        if (parent != null) {
            showAsDropDown(parent);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        int top = getResources().getDimensionPixelSize(R.dimen.padding_edit);
        // Pulls the popup up by twice the padding minus 6 px; with a padding of 10 px the y offset
        // is -14.
        super.showAsDropDown(anchor, 0, -2 * top + 6);
        Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_sreen);
        // The scale plays once on the list each time the popup opens.
        scale.setRepeatCount(0);
        mLvSreen.startAnimation(scale);
    }

    public void setShowCate(int what) {
        mCate = what;
        if (mCate == CATE_SPORT) {
            setAdapter(mSports);
            // The active category's button gets the up arrow and the other the down arrow.
            mBtnSport.setCompoundDrawables(null, null, mUpDrawable, null);
            mBtnFactor.setCompoundDrawables(null, null, mDownDrawable, null);
        } else {
            setAdapter(mFactors);
            mBtnFactor.setCompoundDrawables(null, null, mUpDrawable, null);
            mBtnSport.setCompoundDrawables(null, null, mDownDrawable, null);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_sport_type:
                    setShowCate(CATE_SPORT);
                    break;

                case R.id.btn_hot_factor:
                    setShowCate(CATE_FACTOR);
                    break;

                default:
                    break;
            }
        }
    };

    public void setOnItemClickListener(ScreenPopup.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mCate == CATE_SPORT) {
            // Positions past the cached sports, that is the trailing "all" entry, store an empty
            // sport code.
            if (position < Constants.CACHES.SPORTS.size()) {
                Sport sport = Constants.CACHES.SPORTS.get(position);
                mSelectorMap.put("sport", sport.getCode());
            } else {
                mSelectorMap.put("sport", "");
            }
        } else {
            // Districts have no extra entry, so the empty code is stored only if the position runs
            // past the cached districts.
            if (position < Constants.CACHES.DISTRICTS.size()) {
                District district = Constants.CACHES.DISTRICTS.get(position);
                mSelectorMap.put("code", district.getCode());
            } else {
                mSelectorMap.put("code", "");
            }
        }

        // Dismisses before notifying, so the listener sees the popup closed; with no listener the
        // choice is still kept in the map.
        dismiss();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mSelectorMap);
        }
    }
}
