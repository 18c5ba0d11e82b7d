/*
 * An Android screen for editing an existing activity. initDatas decodes the activity from the
 * intent's JSON and fills the form: call text, time, address, content, cost, sex and people limit.
 * The start/end dialog and the wheel pickers it opens share four Date fields plus a prepared
 * summary string; the summary reaches the screen only when the dialog's positive button is
 * pressed. The right-hand button checks the call text's length and sends an EditActiveDetail
 * request built from those dates. When the request succeeds the screen closes.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.Zone;
import com.torvaria.app.go.time.WheelMain;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.SportActiveTimeDialog;
import com.torvaria.app.go.views.SportTypeDialog;
import com.torvaria.app.go.views.StartEndTimeDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 编辑活动信息界面
 */
public class UpdateActive extends BaseActivity implements View.OnClickListener {
    /**
     * 小时
     */
    public static final long HOUR = 60 * 60 * 1000;
    /**
     * 一天
     */
    public static final long ONE_DAY = 24 * HOUR;
    /**
     * 活动呼叫最小长度
     */
    public static final int CALL_MIN_LENGTH = 4;
    /**
     * 活动呼叫最大长度
     */
    public static final int CALL_MAX_LENGTH = 32;
    /**
     * 一星期几天
     */
    public static final int WEEK_OF_DAY = 7;
    /**
     * 上午
     */
    public static final int AM = 12;
    /**
     * 下午
     */
    public static final int PM = 19;
    /**
     * 凌晨
     */
    public static final int NI = 24;
    private TextView mTvCancle, mTvPositive, mTvTimeDialogTitle;
    /**
     * 开始时间布局
     */
    private LinearLayout mLlStartTime, mLlEndTime;
    /**
     * mBtnTempCost and mBtnTempSex remember the button currently highlighted in each group, so
     * that selectCost and selectSex can turn the previous one gray before marking the new one.
     */
    private Button mBtnFree, mBtnright, mBtnAa, mBtnMeOut, mBtnYouOut,
            mBtnTempCost, mBtnTempSex, mBtnMan, mBtnWomen, mBtnSexUnlimited,
            mBtnUnlimited;
    private LinearLayout mLlAaPrice, mLlTimeDialogTitle;
    private EditText mEtNumber, mEtCall, mEtContent, mEtAaPrice;
    private ImageButton mIbSportType;
    private TextView mTvSportTime, mTvSportAddress;
    private ScrollView mSvRelease;
    /**
     * All four start at the moment the screen is built. initDatas replaces them, and
     * mTempOldDate follows each accepted date, so date shifts are measured from the previous date.
     */
    private Date mTempDate = new Date(), mTempOldDate = new Date(),
            mTempStartTime = new Date(), mTempEndTime = new Date();
    /**
     * Both colors are loaded in initViews. Green marks the selected option and gray the unselected
     * ones.
     */
    private int mColorGreen, mColorGray;
    private StartEndTimeDialog mStartEndDialog;
    private SportTypeDialog mSportTypePop;
    /**
     * Last wheel position reported by a picker. It is handed to every newly built
     * SportActiveTimeDialog through setSportTimePosition, so each picker opens where the previous
     * one left off.
     */
    private int mPosition;
    /**
     * Derived from the start time's hour by getOldTimeSlice after each accepted date, start or end
     * change.
     */
    private int mTimeSlice;
    /**
     * Summary text of the form date-with-week, start and end as "HH:mm~HH:mm". It is rebuilt on
     * every accepted change, but only the dialog's positive button copies it to mTvSportTime.
     */
    private String mSportTime;
    private Sport mTempSport;
    private Zone mTempZone;
    private Active mactive;
    /**
     * Each picker branch replaces this with a freshly configured instance before showing it.
     */
    private SportActiveTimeDialog mTimeDialog = new SportActiveTimeDialog()
            .setHasTime(true).setSportHasTime(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_active);
    }

    @Override
    protected void initViews() {
        // activeDialogListener is an instance-field initializer, so it is already assigned when
        // initViews runs and the dialog gets a non-null listener.
        mStartEndDialog = new StartEndTimeDialog(mContext, R.style.MyAlertDialog,
                activeDialogListener);
        mSportTypePop = new SportTypeDialog(mContext);
        // Static field shared by every SportTypeDialog; it is reset to 0 each time this screen
        // builds its views.
        SportTypeDialog.Sporttag = 0;
        mIbSportType = (ImageButton) findViewById(R.id.iv_sport_type);
        Resources res = getResources();
        mColorGray = res.getColor(R.color.text_color_release_normal);
        mColorGreen = res.getColor(R.color.background_btn_green);
        mEtNumber = (EditText) findViewById(R.id.et_number);
        mBtnUnlimited = (Button) findViewById(R.id.btn_number_unlimited);
        mEtCall = (EditText) findViewById(R.id.et_call);
        mTvSportTime = (TextView) findViewById(R.id.tv_sport_time);
        mTvSportAddress = (TextView) findViewById(R.id.tv_sport_address);
        mEtContent = (EditText) findViewById(R.id.et_idea);
        mSvRelease = (ScrollView) findViewById(R.id.sv_release);
        mBtnright = (Button) findViewById(R.id.btn_right);
        // The right button becomes the "update" action. Its clicks reach onClick under
        // R.id.btn_right through the listener set in initListeners.
        mBtnright.setSelected(true);
        mBtnright.setText(R.string.update);
        mBtnright.setVisibility(View.VISIBLE);
        mBtnright.setClickable(true);

        mLlAaPrice = (LinearLayout) findViewById(R.id.ll_aa_price);
        mEtAaPrice = (EditText) findViewById(R.id.et_aa_price);
        mBtnFree = (Button) findViewById(R.id.btn_free);
        mBtnMeOut = (Button) findViewById(R.id.btn_me_out);
        mBtnYouOut = (Button) findViewById(R.id.btn_you_out);
        mBtnAa = (Button) findViewById(R.id.btn_aa);
        mBtnSexUnlimited = (Button) findViewById(R.id.btn_sex_unlimited);
        mBtnMan = (Button) findViewById(R.id.btn_man);
        mBtnWomen = (Button) findViewById(R.id.btn_women);
    }

    @Override
    protected void initDatas() {
        setTitle("编辑活动详情");
        String json = getIntentData();
        if ((json != null) && (!json.isEmpty())) {

            // The decoded Active is held in mactive and read by initDatas, setCost, selectCost and
            // the submit branch of onClick.
            mactive = JsonDecoder.jsonToObject(json, Active.class);
        }
        mEtCall.setText(mactive.getCallText());
        mTvSportTime.setText(mactive.getEndTime());
        mTvSportAddress.setText(mactive.getAddress());
        mEtContent.setText(mactive.getContent());
        setCost();
        // The sex arrives as a string and is parsed to an int: 1 highlights man, 2 women, 3
        // unlimited, and any other number highlights nothing. Non-numeric text makes parseInt
        // throw NumberFormatException.
        setSex(Integer.parseInt(mactive.getSex()));
        // A positive limit is shown in the number field with "unlimited" gray. Zero or a negative
        // limit leaves the field empty and turns "unlimited" green.
        if (mactive.getLimitPeople() > 0) {
            mBtnUnlimited.setTextColor(mColorGray);
            mEtNumber.setText(String.valueOf(mactive.getLimitPeople()));
        } else {
            mBtnUnlimited.setTextColor(mColorGreen);
            mEtNumber.setText(null);
        }
        String filePath = Utils.getSportTypeRes(mactive.getSport());
        mImageLoader.displayImage(filePath, mIbSportType, mOptions);
        // The three stored date strings become the working Dates. mTempOldDate starts as the same
        // date so that the first date change shifts start and end relative to the original day.
        mTempStartTime = Utils.getDateByString(mactive.getBeginTime());
        mTempEndTime = Utils.getDateByString(mactive.getEndTime());
        mTempDate = Utils.getDateByString(mactive.getTime());
        mTempOldDate = mTempDate;
    }

    @Override
    protected void initListeners() {
        getBtnRight().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		 // Opens the start/end dialog filled with the current values. It also prebuilds mSportTime
		 // so that confirming without changes writes the current range.
		 case R.id.ll_time:
                 mStartEndDialog.show();
                 mStartEndDialog.setTitleTime(Utils.getDateAndWeek(mContext,
                         mTempDate, "yyyy年MM月dd日"));
                 mStartEndDialog.setStartTime(Utils.getDate(mContext,
                         mTempStartTime, "HH:mm"));
                 mStartEndDialog.setEndTime(Utils.getDate(mContext,
                         mTempEndTime, "HH:mm"));
                 mSportTime = Utils.getDateAndWeek(mContext, mTempDate,
                         "yyyy年MM月dd日")
                         + " "
                         + Utils.getDate(mContext, mTempStartTime, "HH:mm")
                         + "~"
                         + Utils.getDate(mContext, mTempEndTime, "HH:mm");
                 break;
		 
            case R.id.btn_right:
                // Only the day part of mTempDate is sent, with the clock forced to 00:00:00. Begin
                // and end are sent as full "yyyy-MM-dd HH:mm:ss" timestamps.
                String time = Utils.getDate(mContext, mTempDate, "yyyy-MM-dd") + " 00:00:00";
                String beginTime = Utils.getDate(mContext, mTempStartTime, "yyyy-MM-dd HH:mm:ss");
                String endTime = Utils.getDate(mContext, mTempEndTime, "yyyy-MM-dd HH:mm:ss");
                String call = getText(mEtCall);
                String content = getText(mEtContent);

                // Length is measured by the library's chineseLength helper rather than
                // String.length.
                int length = net.quanotec.app.base.utils.Utils.chineseLength(call);

                // An empty call text only triggers a toast; otherwise the measured length must lie
                // between 4 and 32 inclusive before the request is sent.
                if (null == call || call.isEmpty())
                    showText(R.string.toast_input_call);
                else {
                    if (length >= CALL_MIN_LENGTH && length <= CALL_MAX_LENGTH) {
                        updateActive(mContext, mactive.getId(), call, time,
                                beginTime, endTime, content);
                    } else {
                        showText(R.string.toast_call_length_error);
                    }
                }
                break;
        }
    }

    /**
     * Handles every click inside the start/end dialog: the title opens a date picker, the two time
     * rows open time pickers, and cancel and positive close the dialog.
     */
    private StartEndTimeDialog.StartEndDialogListener activeDialogListener = new StartEndTimeDialog.StartEndDialogListener() {

        @Override
        public void onClick(View v) {
            // Hides the soft keyboard first so that it does not cover the wheel picker.
            hideKeyboard();
            switch (v.getId()) {
                case R.id.ll_sd_dialog_title:
                    // Date-only picker opened on mTempDate. Its callback checks the new day and
                    // moves start and end along with it.
                    mTimeDialog = new SportActiveTimeDialog().setHasTime(false)
                            .setSportHasTime(false).setIsStartEnd(false);
                    mTimeDialog.setSportTimePosition(mPosition);
                    mTimeDialog
                            .show(mContext, mTempDate,
                                    new SportActiveTimeDialog.onSTimeTextShow() {
                                        @Override
                                        public void onText(WheelMain wheel) {

                                        }

                                        @Override
                                        public void onText(WheelMain wheel, String txt,
                                                           int position) {
                                            mTempDate = wheel.getTime();
                                            mPosition = position;
                                            long timeNow = new Date().getTime();
                                            long timeSelect = mTempDate.getTime();
                                            // A date is rejected only if it lies more than an hour
                                            // in the past. With now at 10:30, a pick of 09:00
                                            // gives 09:00 + 1h = 10:00 < 10:30, which is rejected.
                                            // A pick of 09:45 gives 10:45, which is accepted.
                                            if (timeNow > timeSelect + HOUR) {
                                                showText(R.string.toast_active_connt_min);
                                                mTimeDialog.setSportTimePosition(mPosition);
                                                // After a rejection the picker reopens at the next
                                                // whole hour, reusing this same callback, so the
                                                // user can pick again.
                                                mTempDate = new Date(getTempTime(new Date()));
                                                mTimeDialog.show(mContext, mTempDate, this);
                                            } else {
                                                mStartEndDialog
                                                        .setTitleTime(Utils.getDateAndWeek(
                                                                mContext, mTempDate,
                                                                "yyyy年MM月dd日"));
                                                // 选择新日期后，开始活动时间和结束时间改为原来时间上加上两次日期之间的时间差
                                                mTempStartTime = new Date(mTempDate.getTime()
                                                        - mTempOldDate.getTime()
                                                        + mTempStartTime.getTime());
                                                mTempEndTime = new Date(mTempDate.getTime()
                                                        - mTempOldDate.getTime()
                                                        + mTempEndTime.getTime());
                                                // The new date becomes the base for the next shift;
                                                // without this, a second date change would add the
                                                // first gap again.
                                                mTempOldDate = mTempDate;

                                                mStartEndDialog.setStartTime(Utils.getDate(
                                                        mContext, mTempStartTime, "HH:mm"));
                                                mStartEndDialog.setEndTime(Utils.getDate(mContext,
                                                        mTempEndTime, "HH:mm"));
                                                mTimeSlice = getOldTimeSlice(mTempStartTime);
                                                mSportTime = Utils.getDateAndWeek(mContext,
                                                        mTempDate, "yyyy年MM月dd日")
                                                        + " "
                                                        + Utils.getDate(mContext, mTempStartTime,
                                                        "HH:mm")
                                                        + "~"
                                                        + Utils.getDate(mContext, mTempEndTime,
                                                        "HH:mm");
                                            }

                                        }
                                    });
                    break;

                case R.id.ll_start_time:
                    mTimeDialog = new SportActiveTimeDialog().setHasTime(true)
                            .setSportHasTime(false).setIsStartEnd(true);
                    mTimeDialog.setSportTimePosition(mPosition);

                    // A start at or before the chosen date is replaced by the date itself, so the
                    // picker opens on the chosen day rather than an earlier one.
                    if (mTempStartTime.getTime() <= mTempDate.getTime()) {
                        mTempStartTime = mTempDate;
                    }
                    mTimeDialog.show(mContext, mTempStartTime,
                            new SportActiveTimeDialog.onSTimeTextShow() {

                                @Override
                                public void onText(WheelMain wheel) {

                                }

                                @Override
                                public void onText(WheelMain wheel, String txt,
                                                   int position) {
                                    Date pickedStart = wheel.getTime();
                                    mPosition = position;
                                    long timeNow = new Date().getTime();

                                    long timeSelect = pickedStart.getTime();
                                    // A start time already in the past is rejected. The picker
                                    // then reopens at mTempDate and keeps the previous start.
                                    if (timeNow > timeSelect) {
                                        showText(R.string.toast_active_start_min);
                                        mTimeDialog.setSportTimePosition(mPosition);
                                        mTimeDialog.show(mContext, mTempDate, this);
                                    } else {
                                        mTempStartTime = pickedStart;
                                        mStartEndDialog.setStartTime(Utils
                                                .getDate(mContext, mTempStartTime,
                                                        "HH:mm"));
                                        // An end at or before the new start is moved to start + 30
                                        // minutes. For example, start 18:00 with end 17:00 gives
                                        // end 18:30, and the dialog's end label is refreshed. A
                                        // later end is kept.
                                        if (mTempEndTime.getTime() <= mTempStartTime
                                                .getTime()) {
                                            mTempEndTime = new Date(
                                                    mTempStartTime.getTime()
                                                            + HOUR / 2);
                                            mStartEndDialog.setEndTime(Utils.getDate(
                                                    mContext, mTempEndTime, "HH:mm"));
                                        }
                                        mTimeSlice = getOldTimeSlice(mTempStartTime);
                                        mSportTime = Utils.getDateAndWeek(mContext,
                                                mTempDate, "yyyy年MM月dd日")
                                                + " "
                                                + Utils.getDate(mContext,
                                                mTempStartTime, "HH:mm") + "~"
                                                + Utils.getDate(mContext, mTempEndTime,
                                                "HH:mm");
                                    }
                                }
                            });
                    break;

                case R.id.ll_end_time:
                    mTimeDialog = new SportActiveTimeDialog().setHasTime(true)
                            .setSportHasTime(false).setIsStartEnd(true);
                    mTimeDialog.setSportTimePosition(mPosition);
                    // As with the start, an end at or before the chosen date opens the picker at
                    // the date itself.
                    if (mTempEndTime.getTime() <= mTempDate.getTime()) {
                        mTempEndTime = mTempDate;
                    }
                    mTimeDialog.show(mContext, mTempEndTime,
                            new SportActiveTimeDialog.onSTimeTextShow() {

                                @Override
                                public void onText(WheelMain wheel) {

                                }

                                @Override
                                public void onText(WheelMain wheel, String txt,
                                                   int position) {
                                    Date pickedEnd = wheel.getTime();
                                    mPosition = position;
                                    long timeStart = mTempStartTime.getTime();
                                    long timeSelect = pickedEnd.getTime();
                                    // Only an end strictly earlier than the start is rejected, so
                                    // an end equal to the start is accepted. On rejection the
                                    // picker reopens at start + 30 minutes.
                                    if (timeStart > timeSelect) {
                                        showText(R.string.toast_active_end_min);
                                        mTimeDialog.setSportTimePosition(mPosition);
                                        mTimeDialog.show(mContext, new Date(
                                                mTempStartTime.getTime()
                                                        + (HOUR / 2)), this);
                                    } else {
                                        mTempEndTime = pickedEnd;
                                        mStartEndDialog.setEndTime(Utils.getDate(mContext,
                                                mTempEndTime, "HH:mm"));
                                        mTimeSlice = getOldTimeSlice(mTempStartTime);
                                        mSportTime = Utils.getDateAndWeek(mContext,
                                                mTempDate, "yyyy年MM月dd日")
                                                + " "
                                                + Utils.getDate(mContext,
                                                mTempStartTime, "HH:mm") + "~"
                                                + Utils.getDate(mContext, mTempEndTime,
                                                "HH:mm");
                                    }
                                }
                            });
                    break;
                // Cancel only closes the dialog. The date fields keep any accepted picks, but the
                // summary on screen is left as it was.
                case R.id.tv_sdt_cancle:
                    mStartEndDialog.dismiss();
                    break;
                case R.id.tv_sdt_positive:
                    // The only place the prepared summary reaches the screen.
                    mTvSportTime.setText(mSportTime);
                    mStartEndDialog.dismiss();
                    break;
            }

        }
    };

    private void setSex(int sex) {
        switch (sex) {
            case 1:
                selectSex(mBtnMan);
                break;
            case 2:
                selectSex(mBtnWomen);
                break;
            case 3:
                selectSex(mBtnSexUnlimited);
                break;
        }
    }

    /**
     * Highlights the cost option stored in mactive: 0 free, 1 mBtnMeOut, 2 mBtnYouOut, 3 AA. Any
     * other value highlights nothing. The stored cost is returned unchanged.
     */
    private int setCost() {
        int cost = mactive.getCost();
        switch (cost) {
            case 0:
                selectCost(mBtnFree);
                break;
            case 1:
                selectCost(mBtnMeOut);
                break;
            case 2:
                selectCost(mBtnYouOut);
                break;
            case 3:
                selectCost(mBtnAa);
                break;
        }
        return cost;
    }

    /**
     * Grays the previously selected sex button, if any, and makes this one green and current.
     * There is one highlight per group at most.
     */
    private void selectSex(View v) {
        if (mBtnTempSex != null)
            mBtnTempSex.setTextColor(mColorGray);
        Button btn = (Button) v;
        btn.setTextColor(mColorGreen);
        mBtnTempSex = btn;
    }

    private void selectCost(View v) {
        if (mBtnTempCost != null)
            mBtnTempCost.setTextColor(mColorGray);
        Button btn = (Button) v;
        btn.setTextColor(mColorGreen);
        // Only the AA option shows the price row, filled with mactive's price converted to text.
        // Every other option hides the row.
        if (v.getId() == R.id.btn_aa) {
            mLlAaPrice.setVisibility(View.VISIBLE);
            mEtAaPrice.setText(mactive.getPrice() + "");
        } else {
            mLlAaPrice.setVisibility(View.GONE);
        }

        mBtnTempCost = btn;

    }

    /**
     * 时段：1 上午，2 下午，3 晚上，其他为 0
     */
    private int getOldTimeSlice(Date mTempTime) {
        // getHours gives the local hour 0–23. Hours 0–11 map to 1, 12–18 to 2 and 19 upward to 3.
        // For example, 18:59 gives 2 and 19:00 gives 3.
        int timeTemp = mTempTime.getHours();
        if (timeTemp >= 0 && timeTemp < AM) {
            return 1;
        } else if (timeTemp >= AM && timeTemp < PM) {
            return 2;
        } else if (timeTemp >= PM && timeTemp <= NI) {
            return 3;
        } else {
            return 0;
        }

    }

    private long getTempTime(Date mTempTime) {
        // Truncates the millisecond count to whole hours since the epoch and adds one hour. For
        // example, 10:30:15 becomes 11:00:00 in zones whose offset is a whole number of hours.
        return ((mTempTime.getTime() / 60 / 60 / 1000) + 1) * 60 * 60 * 1000;
    }

    public void updateActive(Context mContext, int activeId, String callText,
                             String time, String beginTime, String endTime, String content) {
        // A loading indicator is shown before the request, and both callbacks dismiss it.
        showLoad(mContext);
        API<String> api = new API<String>(mContext) {
            @Override
            public void success(String result) {
                UpdateActive.this.loadDismiss();
                showText(result);
                UpdateActive.this.finish();
            }

            @Override
            public void failure(HttpException e, String errMsg) {
                UpdateActive.this.loadDismiss();
                showText(errMsg);
            }
        };
        // Request parameters: the command name selects the server action. activeId comes from the
        // decoded activity and the rest from the form.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("command", "EditActiveDetail");
        params.put("activeId", activeId);
        params.put("callText", callText);
        params.put("time", time);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("content", content);
        // Sent to the "api" endpoint, with the reply decoded as a String and passed to success.
        api.request("api", params, String.class);
    }

}
