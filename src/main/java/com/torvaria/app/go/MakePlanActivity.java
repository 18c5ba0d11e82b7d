/*
 * Collects height, weight, job, weekly sport days and goal, and sends them as a "Save" request for
 * a custom plan. The form is prefilled from a plan cached in shared preferences under the user id
 * plus "PLAN_USER_INFO", or from the cached user's run time and job if nothing decodes. Chosen
 * days live in three parallel collections: display names, index strings, and an index-keyed map
 * that addWeeks reads to rebuild the rows. Job and goal are picked on a wheel in a bottom panel.
 * On a successful save the values are cached and isSuccess is set, so dismissing mPlanDialog
 * closes the activity. initDatas depends on the views and arrays loaded in initViews.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quanotec.app.base.utils.JsonDecoder;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.PlanInfo;
import com.torvaria.app.go.time.ArrayWheelAdapter;
import com.torvaria.app.go.views.MakePlanDialog;
import com.torvaria.app.go.views.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.utils.exception.HttpException;

/**
 * 定制计划
 */
public class MakePlanActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    // 身高最小值
    public static final int HEIGHT_MIN = 100;
    // 身高最大值
    public static final int HEIGHT_MAX = 250;
    // 体重最小值
    public static final int WEIGHT_MIN = 30;
    // 体重最大值
    public static final int WEiGHT_MAX = 150;

    // 分隔符 逗号
    public static final String COMMA = ",";
    // 分隔符 空格
    public static final String BLANK = " ";
    /**
     * Dialog shown while the plan request runs; its dismissal goes to onDismiss, which either
     * finishes the activity or just closes the dialog.
     */
    private MakePlanDialog mPlanDialog;
    /**
     * One slide-in animation, reused for both the week panel and the wheel panel.
     */
    private Animation mAnimationShow;

    /**
     * Index strings of the chosen days, in click order. "0" is the first row, the unlimited
     * choice. Joined with commas, they become the "time" request parameter.
     */
    private List<String> mWeeks = new ArrayList<String>();
    /**
     * Display names of the chosen days, kept parallel to mWeeks. On complete they are joined with
     * spaces into the sport time label.
     */
    private List<String> mTempWeeks = new ArrayList<String>();
    /**
     * Chosen day indices, each mapped to itself; addWeeks checks this map to decide which rows
     * start checked.
     */
    private Map<String, String> mWeekMap = new HashMap<String, String>();
    private EditText mEtHeight;
    private EditText mEtWeight;
    private TextView mEtJob;
    private TextView mEtGoal;
    // 运动时间
    private TextView mTvSportTime;
    private TextView mTvPlanCount;
    private View mWeekView;
    private View mSportTimeView;
    /**
     * Check image of row 0 (the unlimited row), cleared when a specific day is picked while
     * unlimited is selected.
     */
    private ImageView mTempChecked;
    private LinearLayout mLLWeekContainer;
    private View mEmotionView;
    /**
     * The job or goal row that opened the wheel; the wheel's complete button reads its id to know
     * which field to fill.
     */
    private View mTempView;
    private LinearLayout mLLEmotionContainer;
    // 滚轮当前位置
    private int mWheelPosition;

    /**
     * Job options, indexed by the wheel position.
     */
    private String[] mJobs;
    private String[] mTargets;
    /**
     * Set by the createPlan callbacks; decides whether dismissing the dialog finishes the
     * activity.
     */
    private boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_plan);
    }

    @Override
    protected void initViews() {
        mPlanDialog = new MakePlanDialog(mContext);
        mLLWeekContainer = (LinearLayout) findViewById(R.id.ll_week);
        mWeekView = findViewById(R.id.ll_week_operation);

        mSportTimeView = findViewById(R.id.ll_sport_time);
        mTvSportTime = (TextView) findViewById(R.id.tv_sport_time);

        mEtHeight = (EditText) findViewById(R.id.et_height);
        mEtWeight = (EditText) findViewById(R.id.et_weight);
        mEtJob = (TextView) findViewById(R.id.et_job);
        mEtGoal = (TextView) findViewById(R.id.et_goal);
        // Both option arrays are loaded here, before addEmotion can index into them.
        mJobs = getResources().getStringArray(R.array.occupations);
        mLLEmotionContainer = (LinearLayout) findViewById(R.id.ll_emotion_container);
        mEmotionView = findViewById(R.id.ll_emotion_operation);
        mTargets = getResources().getStringArray(R.array.targets);

        mTvPlanCount = (TextView) findViewById(R.id.tv_plan_count);

        mAnimationShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_make_plan);
        mWeekView.setVisibility(View.GONE);
        // Gives the week panel the full screen width and half the screen height, pinned to the
        // bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight / 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mWeekView.setLayoutParams(params);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        // 获取用户定制计划
        String json = mPreferences.getString(Constants.CACHES.USER.getId() + "PLAN_USER_INFO", null);
        // If decoding yields no PlanInfo, the else branch falls back to the cached user's run time
        // and job.
        PlanInfo planInfo = JsonDecoder.jsonToObject(json, PlanInfo.class);
        String weeksIndex = null;
        String userJob = null;
        if (planInfo != null) {
            mEtHeight.setText(planInfo.getHeight());
            mEtWeight.setText(planInfo.getWeight());
            mEtGoal.setText(planInfo.getTarget());
            weeksIndex = planInfo.getSportTime();
            userJob = planInfo.getJob();
        } else {
            weeksIndex = Constants.CACHES.USER.getRunTime();
            userJob = Constants.CACHES.USER.getJob();
        }
        mEtJob.setText(userJob);
        StringBuffer sbWeeks = new StringBuffer();
        // The stored sport time is a comma-separated list of day indices. For example, "1,3" puts
        // keys "1" and "3" into mWeekMap and builds the label weeks[1] + " " + weeks[3]. Each
        // non-empty part must be a decimal index within the weeks array.
        if (weeksIndex != null && !weeksIndex.isEmpty()) {
            String[] selWeeks = weeksIndex.split(COMMA);
            for (String string : selWeeks) {
                // An empty part is still stored as a key, but it matches no row index in addWeeks.
                mWeekMap.put(string, string);
                if (string != null && !string.isEmpty()) {
                    String week = weeks[Integer.valueOf(string)];
                    sbWeeks.append(week);
                    sbWeeks.append(BLANK);
                }
            }
            if (sbWeeks.length() > 0) {
                // Drops the trailing space left after the last name.
                sbWeeks.deleteCharAt(sbWeeks.length() - 1);
            }
        }
        mEmotionView.setVisibility(View.GONE);
        mTvSportTime.setText(sbWeeks);
        // Runs after mWeekMap is filled, so the saved days start checked and are added to mWeeks
        // and mTempWeeks.
        addWeeks(mLLWeekContainer, weeks);
        // Shows 0 until the getPlanCount response replaces it.
        mTvPlanCount.setText(getString(R.string.lable_make_plan_count, 0));
        getPlanCount();
    }

    @Override
    protected void initListeners() {
        mSportTimeView.setOnClickListener(this);
        mPlanDialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sport_time:
                mWeekView.setVisibility(View.VISIBLE);
                mWeekView.startAnimation(mAnimationShow);
                break;
            // Closes the week panel and writes the chosen names to the label. For example, names A
            // then B give "A B". Row clicks alone do not change the label.
            case R.id.btn_complete:
                mWeekView.setVisibility(View.GONE);
                StringBuffer sbWeeks = new StringBuffer();
                for (String week : mTempWeeks) {
                    sbWeeks.append(week);
                    sbWeeks.append(BLANK);
                }
                if (sbWeeks.length() > 0) {
                    sbWeeks.deleteCharAt(sbWeeks.length() - 1);
                }
                mTvSportTime.setText(sbWeeks);
                break;
            // Fields are checked in this order: height, weight, job, sport time, goal. The first
            // failure shows its toast and returns before the dialog opens or any request is sent.
            case R.id.btn_make_plan:
                String height = getText(mEtHeight);
                String weight = getText(mEtWeight);
                String job = getText(mEtJob);
                String goal = getText(mEtGoal);
                StringBuffer sbTimes = new StringBuffer();
                // Indices keep click order. For example, tapping row 3 and then row 1 yields
                // "3,1".
                for (String str : mWeeks) {
                    sbTimes.append(str);
                    sbTimes.append(COMMA);
                }
                if (sbTimes.length() > 0) {
                    sbTimes.deleteCharAt(sbTimes.length() - 1);
                }
                String sportTime = sbTimes.toString();
                if (height == null || height.isEmpty()) {
                    showText(R.string.toast_input_height);
                    return;
                }
                // Both bounds are inclusive. Text that is not a number gets the same toast.
                try {
                    // For example, "99.5" is rejected and "250" passes.
                    if (Double.valueOf(height) < HEIGHT_MIN || Double.valueOf(height) > HEIGHT_MAX) {
                        showText(R.string.toast_height);
                        return;
                    }
                } catch (NumberFormatException e) {
                    showText(R.string.toast_height);
                    return;
                }
                if (weight == null || weight.isEmpty()) {
                    showText(R.string.toast_input_weight);
                    return;
                }
                try {
                    // The weight range is 30 to 150 inclusive. For example, "150.5" is rejected,
                    // and non-numeric text also shows the weight toast.
                    if (Double.valueOf(weight) < WEIGHT_MIN || Double.valueOf(weight) > WEiGHT_MAX) {
                        showText(R.string.toast_weight);
                        return;
                    }
                } catch (NumberFormatException e) {
                    showText(R.string.toast_weight);
                    return;
                }
                if (job == null || job.isEmpty()) {
                    showText(R.string.toast_input_job);
                    return;
                }
                // Empty means no day row is currently chosen.
                if (sportTime == null || sportTime.isEmpty()) {
                    showText(R.string.toast_choose_sport_time);
                    return;
                }
                if (goal == null || goal.isEmpty()) {
                    showText(R.string.toast_input_goal);
                    return;
                }
                // The sure button stays disabled while the request runs; only the failure callback
                // enables it again.
                mPlanDialog.setSureBtnEnable(false);
                mPlanDialog.setTitle(R.string.lable_makeing_plan);
                mPlanDialog.setMessage(R.string.lable_makeing_plan_prompt);
                mPlanDialog.show();
                createPlan(null, height, weight, job, sportTime, goal);
                break;
            case R.id.ll_job:
                // Rebuilds the wheel with the job list and records v, so the complete button knows
                // to fill the job field.
                addEmotion(v, mLLEmotionContainer, mJobs);
                mEmotionView.setVisibility(View.VISIBLE);
                mEmotionView.startAnimation(mAnimationShow);
                break;
            case R.id.ll_goal:
                addEmotion(v, mLLEmotionContainer, mTargets);
                mEmotionView.setVisibility(View.VISIBLE);
                mEmotionView.startAnimation(mAnimationShow);
                break;
            case R.id.btn_emotion_complete:
                mEmotionView.setVisibility(View.GONE);
                // Writes the item at mWheelPosition. addEmotion resets it to 0, so completing
                // without scrolling picks the first entry.
                switch (mTempView.getId()) {
                    case R.id.ll_job:
                        mEtJob.setText(mJobs[mWheelPosition]);
                        break;
                    case R.id.ll_goal:
                        mEtGoal.setText(mTargets[mWheelPosition]);
                        break;
                }
                break;
        }
    }

    /**
     * 添加星期
     *
     * @param weeks
     */
    private void addWeeks(LinearLayout container, final String[] weeks) {
        // Rebuilds every row from mWeekMap. Each checked row re-adds its name and index to
        // mTempWeeks and mWeeks, so those lists must be empty before a rebuild; the row-0 branch
        // clears them first.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < weeks.length; i++) {
            final String week = weeks[i];
            final View view = inflater.inflate(R.layout.item_week, container, false);
            container.addView(view);
            TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);
            tvWeek.setText(week);
            final String tempIndex = String.valueOf(i);
            final int tempPosition = i;
            final ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            if (mWeekMap.containsKey(tempIndex)) {
                ivCheck.setBackgroundResource(R.drawable.img_week_checked);
                mTempWeeks.add(week);
                mWeeks.add(tempIndex);
            } else {
                ivCheck.setBackgroundResource(0);
            }
            // Row 0 is the unlimited choice; its check image is kept so that picking a specific
            // day can clear it.
            if (i == 0) {
                mTempChecked = ivCheck;
            }
            final LinearLayout parent = container;
            view.setOnClickListener(new View.OnClickListener() {
                private String unlimited = getString(R.string.lable_unlimited);
                private static final String NO = "0";

                @Override
                public void onClick(View v) {
                    // Tapping row 0 toggles unlimited. If unlimited was not selected, every choice
                    // is cleared and only "0" stays in the map. Otherwise "0" is removed. Either
                    // way the lists are cleared and all rows are rebuilt from the map.
                    if (tempPosition == 0) {
                        mTempWeeks.clear();
                        mWeeks.clear();
                        if (!mWeekMap.containsKey(NO)) {
                            mWeekMap.clear();
                            mWeekMap.put(NO, NO);// 选择不限
                        } else {
                            mWeekMap.remove(NO);
                            mTempWeeks.remove(unlimited);
                            mWeeks.remove(NO);
                        }
                        addWeeks(parent, weeks);
                    } else {
                        // If unlimited is currently selected, it is removed from all three
                        // collections and row 0 is unchecked before this day is toggled.
                        if (mTempWeeks.contains(mWeeks) || mWeeks.contains(NO) || mWeekMap.containsKey(NO)) {
                            mTempWeeks.remove(unlimited);
                            mWeeks.remove(NO);
                            mWeekMap.remove(NO);
                            if (mTempChecked != null) {
                                mTempChecked.setBackgroundResource(0);
                            }
                        }
                        // Toggles the day in all three collections together so they stay parallel.
                        // For example, tapping unchecked row 2 adds its name, "2" and key "2";
                        // tapping it again removes all three.
                        if (!mTempWeeks.contains(week)) {
                            ivCheck.setBackgroundResource(R.drawable.img_week_checked);
                            mTempWeeks.add(week);
                            mWeeks.add(tempIndex);
                            mWeekMap.put(tempIndex, tempIndex);// 添加到选择框
                        } else {
                            ivCheck.setBackgroundResource(0);
                            mTempWeeks.remove(week);
                            mWeeks.remove(tempIndex);
                            mWeekMap.remove(tempIndex);// 从选择框移出
                        }
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back closes the week panel first if it is open, and only leaves the activity when it is
        // hidden.
        if (mWeekView.getVisibility() == View.VISIBLE) {
            mWeekView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 创建计划
     *
     * @param context
     */
    private void createPlan(Context context, final String height, final String weight, final String job, final String sportTime, final String goal) {
        showLoad(context);
        API<String> api = new API<String>(context) {
            @Override
            public void success(String result) {
                // Caches the submitted values as JSON under the same key initDatas reads, so the
                // next visit starts prefilled with them.
                loadDismiss();
                PlanInfo ttPlanInfo = new PlanInfo();
                ttPlanInfo.setHeight(height);
                ttPlanInfo.setWeight(weight);
                ttPlanInfo.setJob(job);
                ttPlanInfo.setSportTime(sportTime);
                ttPlanInfo.setTarget(goal);

                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putString(Constants.CACHES.USER.getId() + "PLAN_USER_INFO", JsonDecoder.objectToJson(ttPlanInfo));
                edit.commit();
                // Set before the dialog can be dismissed, so onDismiss then finishes the activity.
                isSuccess = true;
                mPlanDialog.serProgress(100);
            }

            @Override
            public void onProgress(int t, int count, int progress) {
                super.onProgress(t, count, progress);
            }

            @Override
            public void failure(HttpException error, String msg) {
                loadDismiss();
                // Clears the success flag and re-enables the sure button with failure text;
                // dismissing then only closes the dialog and keeps the form.
                isSuccess = false;
                mPlanDialog.setSureBtnEnable(true);
                mPlanDialog.setTitle(R.string.lable_make_plan_failure);
                mPlanDialog.setMessage(R.string.lable_make_plan_failure_prompt);
            }
        };
        // The request carries command "Save", o "Plan", the user id and the validated fields;
        // "time" is the comma-separated day index list.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "Save");
        params.put("o", "Plan");
        params.put("userId", Constants.CACHES.USER.getId());
        params.put("height", height);
        params.put("weight", weight);
        params.put("job", job);
        params.put("time", sportTime);
        params.put("goal", goal);
        api.request("api", params, String.class);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After a successful save, dismissing the dialog ends the activity; otherwise the dialog
        // is closed and the form stays open for another try.
        if (isSuccess) {
            finish();
        } else {
            mPlanDialog.dismiss();
        }
    }

    /**
     * 添加滚轮选择项
     *
     * @param emotions
     */
    private void addEmotion(final View v, LinearLayout container, final String[] emotions) {
        // Records the opening row and resets the position to 0, matching the wheel's initial item
        // set below.
        mTempView = v;
        mWheelPosition = 0;
        container.removeAllViews();

        // Non-cyclic wheel showing 7 items at a time, as wide as the screen.
        final WheelView emotionLeft = new WheelView(MakePlanActivity.this);
        emotionLeft.setVisibleItems(7);
        emotionLeft.setCyclic(false);
        emotionLeft.setAdapter(new ArrayWheelAdapter<String>(emotions));
        emotionLeft.setCurrentItem(0);
        emotionLeft.setBackgroundColor(getResources().getColor(R.color.background_weeks));
        LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(emotionLeft, layoutParamsRight);

        // 添加变化监听器
        emotionLeft.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Every wheel change writes the current item into the job or goal field at once,
                // so the field follows the scrolling before complete is pressed.
                mWheelPosition = emotionLeft.getCurrentItem();
                switch (v.getId()) {
                    case R.id.ll_job:
                        mEtJob.setText(emotions[mWheelPosition]);
                        break;
                    case R.id.ll_goal:
                        mEtGoal.setText(emotions[mWheelPosition]);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fetches the plan count for the label; on failure the label keeps the 0 set in initDatas.
     */
    private void getPlanCount() {
        API<Integer> api = new API<Integer>(null) {
            @Override
            public void success(Integer result) {
                mTvPlanCount.setText(getString(R.string.lable_make_plan_count, result));
            }

            @Override
            public void failure(HttpException exception, String msg) {
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "PlanCount");
        api.request("api", params, Integer.class);
    }

}
