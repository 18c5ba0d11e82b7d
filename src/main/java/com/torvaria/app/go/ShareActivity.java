/*
 * Displays a user's sport summary decoded from the JSON passed in the intent: nickname, score,
 * level description, counts of published and joined activities, calories burned, a ranking image
 * and a rounded avatar. The score is turned into a percentage of the maximum score, which drives
 * the SeekCircle together with its ProgressView. The share icon hands the window's top view to
 * showShare. initViews must run before initDatas because it builds the image options and binds the
 * views that initDatas fills.
 */
package com.torvaria.app.go;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.entitys.MyShare;
import com.torvaria.app.go.proview.ProgressView;
import com.torvaria.app.go.proview.SeekCircle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.quanotec.app.base.utils.JsonDecoder;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvAvatar;
    private TextView mTvNickname;
    private TextView mTvSportValue;
    private DisplayImageOptions mOptionsAvatar;
    private DisplayImageOptions mOptions;
    private TextView mTvExerciseExplain;
    private TextView mTvRelease;
    private TextView mTvJoin;
    private TextView mTvCalorie;
    private TextView tvRelease;
    private ImageView mIvRanking;
    private MyShare myShare;
    private SeekCircle seekCircle;
    private ProgressView progress1;
    private ImageView mivFrdMore;
    private LinearLayout mLlBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshare);
    }

    @Override
    protected void initViews() {
        // This dimension in pixels becomes the corner radius of the avatar displayer, so the
        // avatar is drawn rounded to its own size.
        int radius = getResources().getDimensionPixelOffset(R.dimen.width_site_avatar);

        // Avatar options use the same circular placeholder for loading, empty URI and failure,
        // cache bitmaps in memory, and stretch them exactly to the view.
        mOptionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle)
                .showImageOnFail(R.drawable.default_avatar_cricle)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();

        // Ranking image options lower memory use: RGB_565 stores two bytes per pixel instead of
        // four, and IN_SAMPLE_INT decodes at a power-of-two reduced size. Results are cached on
        // disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar_rect)
                .showImageForEmptyUri(R.drawable.default_avatar_rect)
                .showImageOnFail(R.drawable.default_avatar_rect)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();

        seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
        progress1 = (ProgressView) findViewById(R.id.progress1);

        mTvRelease = (TextView) findViewById(R.id.tv_release);    //我发布的次数
        mTvJoin = (TextView) findViewById(R.id.tv_join);       //我参加的次数
        mTvCalorie = (TextView) findViewById(R.id.tv_calorie);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mTvSportValue = (TextView) findViewById(R.id.tv_sport_value);
        mTvExerciseExplain = (TextView) findViewById(R.id.tv_exercise_explain);
        tvRelease = (TextView) findViewById(R.id.tv_release);
        mIvRanking = (ImageView) findViewById(R.id.iv_ranking);
        mivFrdMore = (ImageView) findViewById(R.id.iv_frd_more);
        mLlBottom = (LinearLayout) findViewById(R.id.share_bottom);

    }

    @Override
    protected void initDatas() {
        // Every field shown below comes from this decoded object, so the intent must carry MyShare
        // JSON.
        myShare = JsonDecoder.jsonToObject(getIntentData(), MyShare.class);

        mTvNickname.setText(myShare.getNickname());
        // Appending "" turns the numeric score into a String, so the CharSequence overload of
        // setText is used instead of the one that takes a resource id.
        mTvSportValue.setText(myShare.getScore() + "");
        mTvExerciseExplain.setText(myShare.getLvDescribe() + "");
        // Each count is wrapped in a fixed Chinese prefix and suffix, so only the number changes
        // between users.
        mTvRelease.setText("我发布" + myShare.getPub_count() + "次运动");
        mTvJoin.setText("我参加" + myShare.getJoin_count() + "次运动");
        mTvCalorie.setText("共消耗了" + myShare.getCalorie() + "千卡");

        mImageLoader.displayImage(myShare.getImage(), mIvRanking, mOptions);
        mImageLoader.displayImage(myShare.getMidAvatar(), mIvAvatar, mOptionsAvatar);

        // This gives an integer percent of the maximum, truncated. For example, a score of 37 with
        // a maximum of 200 gives 3700 / 200 = 18. Multiplying before dividing keeps the precision;
        // dividing first would give 0 for any score below the maximum.
        int p = myShare.getScore() * 100 / myShare.getMaxscore();
        // A small score such as 1 of 200 gives 100 / 200 = 0, so a zero result is raised to 1 and
        // the circle never starts fully empty.
        if (p == 0)
            p = 1;
        seekCircle.setProgress(p, true, progress1);

        updateText();

    }

    @Override
    protected void initListeners() {
        // Only the share icon gets this listener, so onClick handles just that id.
        mivFrdMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_frd_more:
                // 分享个人成绩
                String txtFrd = "";

                // getRootView returns the top of the view hierarchy that holds the icon, which is
                // the whole window content, and it is passed with the message text.
                showShare(txtFrd, view.getRootView());
                break;
        }
    }

    private void updateText() {
        SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
        TextView textProgress = (TextView) findViewById(R.id.tv_sport_value);
    }

    /**
     * 截取 Activity 界面为图片
     *
     * @return Bitmap
     */
    private static Bitmap takeScreenShot(Activity activity, Context context) {
        View view = activity.getWindow().getDecorView();

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // 去掉状态栏
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width,
                height - statusBarHeight);

        view.destroyDrawingCache();

        return bmp;
    }
}
