/*
 * A points screen that shows the cached user's level, points, avatar, share of users beaten and
 * points still needed for the next level, above a paged list of point log entries. initDatas fills
 * in placeholders, then starts two requests whose success callbacks overwrite the percentage and
 * the points values, and loads the first page of the list. The refresh and load-more callbacks
 * share mPage and call getUserLog with type 2. Results come back through getUserLogSuccess, which
 * feeds the adapter. With no cached user the screen closes at once.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.adapter.SportMoneyAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class IntegralActivity extends BaseActivity implements View.OnClickListener, RTPullListView.OnRefreshListener,
        RTPullListView.OnGetMoreListener {

    private RTPullListView mLvIntegral;
    private ImageView mIvAvatar;
    private TextView mTvLevel, mTvIntegral, mTvDefeat, mTvRangeIntegral;

    private SportMoneyAdapter mIntegralAdapter;
    /**
     * The page last requested: refresh resets it to 1 and each load-more adds one.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
    }

    @Override
    protected void initViews() {
        mLvIntegral = (RTPullListView) findViewById(R.id.lv_integral);
        mIntegralAdapter = new SportMoneyAdapter(mContext);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvLevel = (TextView) findViewById(R.id.tv_level);
        mTvIntegral = (TextView) findViewById(R.id.tv_integral);
        mTvDefeat = (TextView) findViewById(R.id.tv_defeat);
        mTvRangeIntegral = (TextView) findViewById(R.id.tv_range_integral);
        getResources().getDimensionPixelSize(R.dimen.radius_btn);
        // The default drawable stands in while loading, for an empty address and on failure.
        // Images are cached in memory and on disk and drawn with a corner radius of 100.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle)
                .showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100)).build();

    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_my_integral);
        getIbRight().setImageResource(R.drawable.btn_help);
        mIntegralAdapter.setType(2);// 1悦动钱 2积分
        mLvIntegral.setPageSize(12);
        mLvIntegral.setAdapter(mIntegralAdapter);
        User user = Constants.CACHES.USER;
        if (user == null) {
            finish();
        } else {
            mTvLevel.setText(Html
                    .fromHtml(this.getString(R.string.lable_sportsman_level, user.getLevel())));
            mTvIntegral.setText(Html.fromHtml(getString(R.string.lable_now_integral,
                    user.getScore())));
            mImageLoader.displayImage(user.getMidAvatar(), mIvAvatar, mOptions);
            // The placeholders "0%" and 0 stay until getRanking and getScore return.
            mTvDefeat.setText(Html.fromHtml(getString(R.string.lable_defeat_sport_user, "0%")));
            mTvRangeIntegral.setText(getString(R.string.lable_next_level_distance, 0));
            // Both requests are passed a null context; onRefresh below then requests page 1.
            getRanking(null, user.getId());
            getScore(null, user.getId());
            mLvIntegral.clickToRefresh();
            onRefresh();
        }

    }

    @Override
    protected void initListeners() {
        mLvIntegral.setOnRefreshListener(this);
        mLvIntegral.setOnGetMoreListener(this);
        getIbRight().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                intent(IntegralRuleActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        getUserLog(null, mPage, 2);// 1悦动钱 2积分
    }

    @Override
    public void onGetMore() {
        // Incremented before the request, so after pages 1 and 2 the next call asks for page 3.
        mPage++;
        getUserLog(null, mPage, 2);
    }

    @Override
    protected void getUserLogSuccess(List<UserLog> userLogs, int type, int page) {
        super.getUserLogSuccess(userLogs, type, page);
        // A null result reports zero rows to the list. Page 1 passes false to setDatas and later
        // pages pass true, which tells a fresh load apart from an appended page.
        if (userLogs != null) {
            mLvIntegral.sendHandle(userLogs.size());
        } else {
            mLvIntegral.sendHandle(0);
        }
        mIntegralAdapter.setDatas(userLogs, page == 1 ? false : true);
    }

    /**
     * 胜过的悦动网的人百分比
     */
    private void getRanking(Context context, int userId) {
        // The Ranking command answers with a plain string that replaces the "0%" placeholder. On
        // failure the loader is only hidden and the placeholder remains.
        showLoad(context);
        API<String> api = new API<String>(context) {

            @Override
            public void success(String result) {
                loadDismiss();
                mTvDefeat.setText(Html.fromHtml(IntegralActivity.this.getString(
                        R.string.lable_defeat_sport_user, result)));
            }

            @Override
            public void failure(HttpException exception, String message) {
                loadDismiss();

            }
        };
        // Both requests post to the "api" path with a command name and the user id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Ranking");
        params.put("userId", userId);
        api.request("api", params, String.class);
    }

    /**
     * 距离下一个级别的距离
     */
    private void getScore(Context context, int userId) {
        // The GetScore command returns a User. Its score is copied into the shared cached user,
        // and the points line is then redrawn from that cache. Its distance score fills the
        // next-level line. On failure the earlier values stay.
        showLoad(context);
        API<com.torvaria.app.go.entitys.User> api = new API<com.torvaria.app.go.entitys.User>(
                context) {
            @Override
            public void success(User user) {
                loadDismiss();
                Constants.CACHES.USER.setScore(user.getScore());
                mTvIntegral.setText(Html.fromHtml(IntegralActivity.this.getString(
                        R.string.lable_now_integral, Constants.CACHES.USER.getScore())));
                mTvRangeIntegral.setText(IntegralActivity.this.getString(
                        R.string.lable_next_level_distance, user.getDistanceScore()));
            }

            @Override
            public void failure(HttpException exception, String message) {
                loadDismiss();

            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "GetScore");
        params.put("userId", userId);
        api.request("api", params, User.class);
    }
}
