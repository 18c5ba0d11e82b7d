/*
 * Lays out the views produced by a SportAdapter as a grid of rows with five cells each. setAdapter
 * registers a hook so every notifyDataSetChanged on the adapter rebuilds the grid. A pre-draw
 * listener builds the grid the first time the view has been measured with an adapter set. Both
 * paths call addSportTypeDatas with the width captured at that first measurement; orientation is
 * fixed to vertical and setOrientation is blocked after construction.
 */
package com.torvaria.app.go.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvaria.app.go.R;
import com.torvaria.app.go.adapter.SportAdapter;

/**
 * fun：该类是多个SportButton的容器类 使用说明如下：
 * <p>
 * 1、在XML布局文件中，直接加入SportView
 * <p>
 * 2、声明java对象，调用方法setAdapter(SportAdapter s)，设置适配器
 * */
public class SportView extends LinearLayout {

    /**
     * Measured width of this view, not of the display; stays 0 until the first pre-draw with an
     * adapter set.
     */
    private int          mScreenWidth;
    private SportAdapter mSportAdapter;

    private Context mBaseActivity;

    /**
     * 获取自定义LinearLayout对象，该类主要用于管理SportButton按钮.
     * <p>
     * 如想使用该类，请求先在XML布局文件中添加该类，然后使用setAdapter(SportAdapter s)设置适配器
     * */
    public SportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SportView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 设置一个自定义的SportAdapter适配器
     * 
     * @param s
     */
    public void setAdapter(SportAdapter s) {
        mSportAdapter = s;

        s.setNotifyDataSetChanged(new SportAdapter.NotifyDataSetChanged() {

            @Override
            public void notifyDataSetChanged() {
                // Rebuilds with the stored width, so a notification before the first pre-draw uses
                // 0.
                addSportTypeDatas(SportView.this, mScreenWidth);
            }
        });
    }

    /**
     * 已不再使用，调用无任何效果
     * 
     * @param l
     */
    @Deprecated
    public void setOnItemClickListener(OnItemClickListener l) {
    }

    /**
     * 方返SportAdapter的实例化对象
     */
    public SportAdapter getAdapter() {
        return mSportAdapter;
    }

    @SuppressLint("NewApi")
    private void initViews(Context c) {

        Display display = ((Activity) c).getWindowManager().getDefaultDisplay();
        Point outSize = new Point();

        display.getSize(outSize);

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean isMeasured;

            @Override
            public boolean onPreDraw() {
                // Builds once the adapter exists; returning false cancels the current draw until
                // then, and the listener stays registered, returning true from then on.
                if (!isMeasured && mSportAdapter != null) {
                    mScreenWidth = getMeasuredWidth();
                    addSportTypeDatas(SportView.this, mScreenWidth);
                    isMeasured = true;
                }

                return isMeasured;
            }
        });

        mBaseActivity = c;
        // Calls the superclass directly because the override below rejects orientation changes.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 设置控件布进的方向<br>
     * 
     * @ <b>注意：</b> 此属性不支持，如需要此功能，请在XML布局文件里直接添加.
     * 
     */
    @Override
    public void setOrientation(int orientation) {
        // Calls made before initViews stores the context, such as during superclass construction,
        // return quietly; any later call throws.
        if (mBaseActivity == null) {
            return;
        }
        throw new UnsupportedOperationException("setOrientation(int) is not supported in SportView");
    }

    private LinearLayout addSportTypeDatas(LinearLayout container, int screenWidth) {
        container.removeAllViews();
        View btn = null;
        int margin = mSportAdapter.getInterval();
        int count = 5;
        int size = mSportAdapter.getCount();
        LinearLayout.LayoutParams wrapParams = null;
        LinearLayout.LayoutParams subParams = null;
        container.removeAllViews();
        // Row count is the ceiling of size over five: 12 sports give 2 + 1 = 3 rows, the last
        // holding 2.
        for (int i = 0; i < size / count + (size % count > 0 ? 1 : 0); i++) {
            wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout layout = new LinearLayout(mBaseActivity);

            // Only rows after the first get the adapter's interval as a top margin; columns after
            // the first get it as a left margin below.
            if (i == 0) {
                wrapParams.setMargins(0, 0, 0, 0);
            } else {
                wrapParams.setMargins(0, margin, 0, 0);
            }

            layout.setLayoutParams(wrapParams);
            container.addView(layout);

            // Four gaps share the row with five cells: a width of 1080 and an interval of 20 give
            // (1080 - 80) / 5 = 200 px per cell.
            int width = (screenWidth - margin * 4) / count;

            for (int j = 0; j < count; j++) {
                int tag = i * count + j;
                if (tag >= size) {
                    break;
                }

                // Cells are taller than wide by the margin_login_top dimension, while the icon
                // itself is set square.
                subParams = new LinearLayout.LayoutParams(width, width
                        + getResources().getDimensionPixelSize(R.dimen.margin_login_top));

                if (j == 0) {
                    subParams.setMargins(0, 0, 0, 0);
                } else {
                    subParams.setMargins(margin, 0, 0, 0);
                }

                // btn is always null, so the adapter creates a fresh view for every cell.
                View view = mSportAdapter.getView(tag, btn, layout);

                // Relies on getView having just set the adapter's holder to the holder of this
                // cell.
                mSportAdapter.holder.ivSport.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

                layout.addView(view, subParams);

            }

        }

        invalidate();

        return container;
    }

    /**
     * SportView自定义点击事件，返回参数SportAdapter adapter， SportView sportView，
     * int position， ViewGroup parent
     */
    public interface OnItemClickListener {
        void onItemClick(SportAdapter adapter, SportView sportView, int position, ViewGroup parent);
    }
}
