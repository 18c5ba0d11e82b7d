/*
 * Hosts the club centre: a ViewPager with a my-clubs page and a search page under a
 * PagerSlidingTabStrip, a title-bar button to create a club, and a filter popup for the search
 * page. Each fragment records its page index, and that index drives both the tab text and the
 * arrow drawable beside mTab. Choosing a sport in the popup passes it to the search fragment as
 * its key. getClubDatas runs the paged club-list request and reports to a caller-supplied Handler,
 * either with the result list as JSON or with a failure code.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.ResetAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.fragment.MyClubFragment;
import com.torvaria.app.go.fragment.SearchClubFragment;
import com.torvaria.app.go.views.FilterClubPopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.ViewDrawable;
import net.quanotec.app.base.views.PagerSlidingTabStrip;
import net.quanotec.utils.exception.HttpException;

/***
 * 俱乐部中心
 */
public class ClubActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PagerSlidingTabStrip.OnItemClickListener, FilterClubPopup.OnItemClickListener {

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private MyClubFragment mMyClubFragment;
    private SearchClubFragment mSearchClubFragment;
    private FilterClubPopup mFilterPopup;
    /**
     * The arrow beside mTab is gray while the my-clubs page is selected and green otherwise.
     */
    private Drawable mDrawableGray, mDrawableGreen;
    private int mPadding;
    private TextView mTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);
    }

    @Override
    protected void initViews() {
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.club_tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_club);
        mMyClubFragment = new MyClubFragment();
        mSearchClubFragment = new SearchClubFragment();
        mFilterPopup = new FilterClubPopup(mContext);
        mPadding = getResources().getDimensionPixelSize(R.dimen.padding_edit);
        // setCompoundDrawables draws with each drawable's existing bounds, so these drawables must
        // come back with bounds already set.
        mDrawableGray = ViewDrawable.getDrawable(mContext, R.drawable.draw_club_arrows_down_gray);
        mDrawableGreen = ViewDrawable.getDrawable(mContext, R.drawable.draw_club_arrows_down_green);
        mTab = (TextView) findViewById(R.id.tv_search_club);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_club);
        getIbRight().setImageResource(R.drawable.draw_create_club);

        List<Fragment> fragments = new ArrayList<>();
        // setPage receives the list size before each add, so my clubs gets page 0 and search gets
        // page 1, matching the tab order and the page test in onItemClick.
        fragments.add(mMyClubFragment.setPage(fragments.size()));
        fragments.add(mSearchClubFragment.setPage(fragments.size()));
        ResetAdapter adapter = new ResetAdapter(fragments, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Titles come from the club_tabs array, in the same order as the fragments.
        String[] tabs = getResources().getStringArray(R.array.club_tabs);
        adapter.setPageTitle(tabs);
        setPagerSlidingTabStripValue(mViewPager);
        // mTab shows the search tab's title and starts with the gray arrow, matching the initial
        // page 0.
        mTab.setText(tabs[mSearchClubFragment.getPage()]);
        mTab.setCompoundDrawables(null, null, mDrawableGray, null);
    }

    @Override
    protected void initListeners() {
        // The page listener is set on the tab strip, which setViewPager has already attached to
        // the pager.
        mTabStrip.setOnPageChangeListener(this);
        getIbRight().setOnClickListener(this);
        mTabStrip.setOnItemClickListener(this);
        mFilterPopup.setOnItemClickListener(this);
    }

    private void setPagerSlidingTabStripValue(ViewPager viewPager) {
        mTabStrip.setViewPager(viewPager);
        // Tabs expand to share the strip width, dividers are transparent, and the selected tab
        // text uses the same green as the indicator.
        mTabStrip.setShouldExpand(true);
        mTabStrip.setDividerColor(Color.TRANSPARENT);
        mTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.height_line));
        mTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.height_indicator));
        mTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.et_text_size));
        int textSelectColor = getResources().getColor(R.color.background_btn_green);
        int textNotSelectColor = getResources().getColor(R.color.text_color_describe);
        mTabStrip.setIndicatorColor(textSelectColor);
        mTabStrip.setSelectedTextColor(textSelectColor);
        mTabStrip.setTextColor(textNotSelectColor);
        mTabStrip.setTabBackground(0);
        mTabStrip.setUnderlineColorResource(R.color.background_line);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Gray arrow for the my-clubs page, green for any other page.
        if (position == mMyClubFragment.getPage()) {
            mTab.setCompoundDrawables(null, null, mDrawableGray, null);
        } else {
            mTab.setCompoundDrawables(null, null, mDrawableGreen, null);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click on the view with id iv_right opens CreateClubActivity; other ids fall
            // through to default and do nothing.
            case R.id.iv_right:
                intent(CreateClubActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading indicator on the given context and dismisses it on both success and
     * failure before telling the handler. A null handler still sends the request but drops the
     * outcome.
     */
    public void getClubDatas(Context context, int page, Object userId, String key, final Handler handler) {
        showLoad(context);
        API<List<Club>> api = new API<List<Club>>(context) {

            @Override
            public void success(List<Club> data) {
                ClubActivity.this.loadDismiss();
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = Constants.WHAT.WHAT_CLUB_SUCCESS;
                    // On success the club list is re-serialized as a JSON string in msg.obj, so
                    // the receiver must decode it again.
                    msg.obj = JsonDecoder.objectToJson(data);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void failure(HttpException e, String content) {
                ClubActivity.this.loadDismiss();
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = Constants.WHAT.WHAT_CLUB_FAILURE;
                    // A failure message carries only the what code and no obj.
                    handler.sendMessage(msg);
                }
            }
        };

        // The request sends command List on object Club, the caller's userId and search key, the
        // page number, a fixed page size of 12, and the current longitude and latitude from
        // LocationUtils.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("command", "List");
        map.put("o", "Club");
        map.put("userId", userId);
        map.put("key", key);
        map.put("page", page);
        map.put("pageSize", 12);
        double longitude = GoApplication.getInstance().getLocationUtils().getLongitude();
        double latitude = GoApplication.getInstance().getLocationUtils().getLatitude();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // An anonymous TypeToken subclass keeps the generic List<Club> type, so the response can
        // be decoded into that type.
        Type type = new TypeToken<List<Club>>() {
        }.getType();
        api.request("api", map, type);
    }

    @Override
    public void onItemClick(int position, View tab) {
        // Filtering applies only while the search page (index 1) is showing: tapping the search
        // tab there opens the popup under the title bar, while tapping tab 0 does not.
        if (mViewPager.getCurrentItem() == 1) {
            if (position != 0) {
                mFilterPopup.showAsDropDown(getTitleBar());
            }
        }
    }

    @Override
    public void onItemClick(Map<String, Object> value) {
        // The popup's map must hold the sport under "sport" as a String; the cast throws for any
        // other type, and a missing key passes null to setKey.
        String sport = (String) value.get("sport");
        mSearchClubFragment.setKey(sport);
    }
}
