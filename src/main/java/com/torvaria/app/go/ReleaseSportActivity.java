/*
 * Builds and submits the form for publishing a sport activity: the user picks a sport type, enters
 * a call text, participant count and host message, chooses a date and start/end times through
 * nested dialogs, picks a venue from SiteActivity, and selects a cost mode and required sex. The
 * chosen date and times live in the mTemp* Date fields and are rewritten by the time-dialog
 * callbacks. mSportTime, mTimeSlice and mPosition are derived from those fields. initDatas relies
 * on the views and colours that initViews assigns. When a Plan JSON arrives as intent data, the
 * sport, sex and weekday are prefilled from it. The publish button validates every field and sends
 * a "Save" request for an "Active", finishing on success.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvaria.app.go.adapter.SportAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Plan;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.Zone;
import com.torvaria.app.go.time.WheelMain;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.SportActiveTimeDialog;
import com.torvaria.app.go.views.SportTypeDialog;
import com.torvaria.app.go.views.SportView;
import com.torvaria.app.go.views.StartEndTimeDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * Acts as its own listener for clicks, sport-list item clicks, participant-count text changes and
 * scroll-view touches, so one onClick switch handles most of the form's buttons.
 */
public class ReleaseSportActivity extends BaseActivity implements View.OnClickListener, SportView.OnItemClickListener, TextWatcher, View.OnTouchListener {

	
	private ImageButton mIbSportType;
	private EditText mEtNumber, mEtCall, mEtAaPrice,mEtContent;
	private TextView mTvSportTime, mTvSportAddress;
	
	private SportTypeDialog mSportTypePop;
	private StartEndTimeDialog mStartEndDialog;
	private ScrollView mSvRelease;
	private LinearLayout mLlAaPrice;
		
	private int mColorGray, mColorGreen;
	
	/**
	 * Time-of-day band sent as timeSlice: 1 for hours before AM, 2 from AM up to PM, 3 from PM on,
	 * as computed by getOldTimeSlice or taken from a Plan.
	 */
	private int mTimeSlice;																	//开始的时间段 (用于判断)
	/**
	 * Wheel position handed to each SportActiveTimeDialog; a Plan sets it to timeSlice minus one,
	 * and each dialog callback overwrites it with the picked index.
	 */
	private int mPosition;																	// 用于记录转到哪里
	public static final long 	ONE_DAY  					= 24 * 60 * 60 * 1000L;			// 一天的毫秒数
	public static final int 	WEEK_OF_DAY 				= 7;							// 一周的天数
	public static final long 	HOUR						= 60 * 60 * 1000L;
	/**
	 * Hour thresholds compared with Date.getHours in getOldTimeSlice; NI is inclusive there, but
	 * getHours never exceeds 23.
	 */
	public static final int	AM							= 12;			
	public static final int 	PM							= 19;		
	public static final int 	NI							= 24;				
	public static final int 	CALL_MIN_LENGTH				= 4;		// 暗号最小值
	public static final int 	CALL_MAX_LENGTH				= 32;		// 暗号最大值
	private Zone			mTempZone;									// 临时选择的场馆	
	
	private Date			mTempDate 		= new Date();				// 临时获取时间（日期）
	/**
	 * Date the current start/end times were last shifted against; the date-title dialog moves both
	 * times by mTempDate minus this value.
	 */
	private Date			mTempOldDate	= new Date();
	private Date 			mTempStartTime	= new Date();				// 临时获取时间（开始时间）
	private Date			mTempEndTime	= new Date(); 	
	
	/**
	 * Text copied into mTvSportTime when the time dialog is confirmed; an empty sport-time label
	 * blocks publishing.
	 */
	private String 			mSportTime;									// 日期时间的 组合查看
	private Sport			mTempSport;									// 选择的运动类型
	
	/**
	 * Replaced by a freshly configured instance each time a time row or the date title is tapped.
	 */
	private SportActiveTimeDialog mTimeDialog = new SportActiveTimeDialog().setHasTime(true).setSportHasTime(true);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_sport);
	}
	
	@Override
	protected void initViews() {
		// 创建对话框
		mStartEndDialog	= new StartEndTimeDialog(mContext, R.style.MyAlertDialog, activeDialogListener);
		mSportTypePop	= new SportTypeDialog(mContext);
		// Static flag shared by every instance and reset here; publishing is refused while it is
		// 0, and loading a Plan sets it to 1.
		SportTypeDialog.Sporttag = 0;
		
		mIbSportType 	= (ImageButton) findViewById(R.id.iv_sport_type);						// 运动类型列表
		
		Resources res	= getResources();
		mColorGray		= res.getColor(R.color.text_color_release_normal);						// 未选中文字颜色
		mColorGreen		= res.getColor(R.color.background_btn_green);							// 选中文字颜色
		
		mEtNumber 		= (EditText) findViewById(R.id.et_number);								// 输入人数
		mBtnUnlimited	= (Button) findViewById(R.id.btn_number_unlimited);						// 人数不限
		mEtCall			= (EditText) findViewById(R.id.et_call);								// 输入暗号
		mTvSportTime	= (TextView) findViewById(R.id.tv_sport_time);							// 选择运动时间
		mTvSportAddress	= (TextView) findViewById(R.id.tv_sport_address);						// 选择场馆
		mEtContent		= (EditText) findViewById(R.id.et_idea);						// 主办人寄语
		
		// 滚动条
		mSvRelease		= (ScrollView) findViewById(R.id.sv_release);
		
		mBtnright		= (Button) findViewById(R.id.btn_right);
		// The right title-bar button doubles as the publish button, handled under R.id.btn_right
		// in onClick.
		mBtnright.setSelected(true);
		mBtnright.setText(R.string.btn_release);
		mBtnright.setVisibility(View.VISIBLE);
		mBtnright.setClickable(true);
		
		mLlAaPrice		= (LinearLayout) findViewById(R.id.ll_aa_price);
		mEtAaPrice		= (EditText) findViewById(R.id.et_aa_price);							// 输入人均费用
	}
	
	@Override
	protected void initDatas() {
		//设置默认费用为免费，性别不限
		setTitle(R.string.title_release_sport_plan);
		
		View v_free		= findViewById(R.id.btn_free);
		// Routing the defaults through onClick makes selectCost and selectSex colour the buttons
		// and record them, so getCost and getSex have a button to read; this needs the colours
		// from initViews.
		onClick(v_free);
		View v_unlimited= findViewById(R.id.btn_sex_unlimited);
		onClick(v_unlimited);
		
		// 获取当前时间
		long tempTime 	= getTempTime(mTempDate);												// 获取时间，并且计算出下一个小时的时间
		mTempDate  		= new Date(tempTime);													// 默认下一个小时的时间
		mTempOldDate	= mTempDate;							
		mTempStartTime	= new Date(tempTime);													// 默认下一个小时的时间
		mTempEndTime	= new Date(tempTime + HOUR / 2); 										// 默认半小时后的时间
			
		mTempSport		= mSportTypePop.getSelectSport();
		String json 	= getIntentData();
		
		// Intent data is expected to be a Plan in JSON; without it the sport type comes from the
		// dialog's current selection.
		if (json != null && !json.isEmpty()) {													//规划约运动 部分数据的获取
			
			Plan plan	= JsonDecoder.jsonToObject(json, Plan.class);
			if (plan != null) {
				SportTypeDialog.Sporttag = 1;
				int sex = plan.getSex();															//设置性别
				setSex(sex);
					
				mTempSport = plan.getSport();
				
				//设置时间
				mTimeSlice = plan.getTimeSlice();
				// Plan time slices count from 1 while wheel positions count from 0.
				mPosition = mTimeSlice - 1;
				
				int timeNow = Utils.getWeekIndex(new Date());										//获取当前时间 周几
				int timePlan = plan.getTime();													//获取规划时间 周几
				String date = Utils.getDate(mContext, new Date(), "yyyy-MM-dd");
				long nowTime = new Date().getTime();
				// Moves the date to the plan's weekday within the coming week, e.g. today index 5
				// and plan index 2 gives (2 - 5 + 7) = 4 days ahead, while today 2 and plan 5
				// gives 3 days ahead.
				if (timeNow > timePlan) {														//如果当前周的下周 	（如果当前时间大于规划时间  timePlan<timeNow）
					mTempDate = new Date((timePlan - timeNow + WEEK_OF_DAY) * ONE_DAY + nowTime);	
				} else if(timeNow == timePlan){ 												//  如果等于 当前周 此时的 字段 timePlan == timeNow 
					mTempDate = new Date();
				}else{																			//(如果当前时间小于规划时间  timePlan>timeNow）
					mTempDate = new Date((timePlan - timeNow) * ONE_DAY + nowTime);	
				}
				// Rounds the offset down to whole days so start and end keep their next-hour clock
				// time; with the same weekday the offset is under a day and dayShift is 0.
				long dayShift = (mTempDate.getTime() - nowTime) / ONE_DAY * ONE_DAY;
				mTempStartTime = new Date(mTempStartTime.getTime() + dayShift);
				mTempEndTime = new Date(mTempEndTime.getTime() + dayShift);
				mTempOldDate = mTempDate;
				mTvSportTime.setText(Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日"));
				mTvSportTime.append(" ");
				mTvSportTime.append(Utils.getTimeSlice(mContext, mPosition));
				mSportTime = Utils.getDate(mContext, mTempDate, "yyyy-MM-dd HH:mm:ss");
						
			}else{
				mTempSport = mSportTypePop.getSelectSport();
			}
			
			// Shows the selected-state image of the prefilled sport on the type button.
			mImageLoader.displayImage(mTempSport.getSelectedImage(), mIbSportType, mOptions);
		}else{
			mTempSport = mSportTypePop.getSelectSport(); 
		}
				
	}

	/**
	 * Truncates the epoch milliseconds to whole hours and adds one, so the result is always
	 * strictly later, e.g. 10:25 gives 11:00 and exactly 10:00 also gives 11:00.
	 */
	private long getTempTime(Date mTempTime) {
		
		long timeTemp = mTempTime.getTime();													// 获取日期的 毫秒数 1970 年至今的毫秒数
		timeTemp 	/= 60;
		timeTemp 	/= 60;
		timeTemp 	/= 1000;
		timeTemp	+= 1;																		// 小时数进位
		timeTemp 	*= 60;																		// 转换为毫秒数
		timeTemp 	*= 60;
		timeTemp 	*= 1000; 
		
		return timeTemp;
	}
	
	@Override
	protected void initListeners() {
		// 选择运动类型的弹出框事件监听
		mSportTypePop.setOnItemClickListener(this);

		// 选择运动类型
		mIbSportType.setOnClickListener(this);
		// 输入运动人数监听
		mEtNumber.addTextChangedListener(this);
		// 人数不限按钮点击事件
		mBtnUnlimited.setOnClickListener(this);

		// Touching the scroll area hides the keyboard; onTouch returns false so scrolling still
		// works.
		mSvRelease.setOnTouchListener(this);
		mBtnright.setOnClickListener(this);
		
	}
	/**
	 * 根据开始时间 获取时间分类对应的编号
	 * @param startTime
	 * @return
	 */
	private int getOldTimeSlice(Date startTime){
		
		// getHours yields 0–23, so one of the three bands always matches; 11:59 gives 1, 12:00
		// gives 2, 19:00 gives 3.
		int timeTemp = startTime.getHours();
		
		if( timeTemp >= 0 && timeTemp < AM){//上午
			return 1;
		}else if(timeTemp >= AM && timeTemp < PM){//下午
			return 2;
		}else if(timeTemp >= PM && timeTemp <= NI){//晚上
			return 3;
		}else{
			return 0;
		}
	}
	/**
	 * 点击事件回调
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard();
		
		switch (v.getId()) {

		case R.id.iv_sport_type:																// 运动类型按钮
			// When the sport cache is empty, the list is fetched first and the dialog is shown
			// from the callback, so it never opens with no items.
			if (Constants.CACHES.SPORTS.size() == 0) {
				GoApplication.getInstance().getSportTypes(new Runnable() {
					@Override
					public void run() {
						mSportTypePop.show();
					}
				});
			}else{
				mSportTypePop.show();
			}
			
			break;
		case R.id.ll_time:		// 选择运动时间
			mStartEndDialog.show();
			mStartEndDialog.setTitleTime(Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日"));
			mStartEndDialog.setStartTime(Utils.getDate(mContext, mTempStartTime, "HH:mm"));
			mStartEndDialog.setEndTime(Utils.getDate(mContext, mTempEndTime, "HH:mm"));
			
			// Prebuilds the label from the current date and times so that confirming without
			// changes still fills mTvSportTime.
			mSportTime = Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日") + " "
					+ Utils.getDate(mContext, mTempStartTime, "HH:mm") + "~" 
					+ Utils.getDate(mContext, mTempEndTime, "HH:mm");
		
			break;
		case R.id.ll_site:		// 选择运动场馆
			if (mTempSport != null) {
				String sport = JsonDecoder.objectToJson(mTempSport);								// 选择场馆 传参为运动类型
				intentDataForResult(SiteActivity.class, sport, REQUEST_SITE);
			}
			break;
		case R.id.btn_free:	// 选择运动费用为 免费
			selectCost(v);
			break;
		case R.id.btn_me_out: // 选择运动费用为 我请你去
			selectCost(v);
			break;
		case R.id.btn_you_out:// 选择运动费用为 你请我去
			selectCost(v);
			break;
		case R.id.btn_aa: // 选择运动费用为 AA费用 弹出输入框
			selectCost(v);
			break;

		case R.id.btn_number_unlimited:	// 人数不限按钮
			Button btn 	= (Button) v;
			btn.setTextColor(mColorGreen);
			mEtNumber.setText(null);
			break;
		case R.id.btn_sex_unlimited: // 选择要求的性别 不限
			selectSex(v);
			break;
		case R.id.btn_man: 	// 男
			selectSex(v);
			break;
			
		case R.id.btn_women: // 女
			selectSex(v);
			break;

		case R.id.btn_right: // 发布按钮
			String call	= getText(mEtCall);
			String sportTime 	= getText(mTvSportTime);
			String sportAddress = getText(mTvSportAddress);
			String price	 	= getText(mEtAaPrice);
			// Cost, sex and people are read from the currently highlighted buttons and the number
			// field before validation.
			int cost		= getCost();
			int sex			= getSex();
			int people		= getPeople();
			int length 		= net.quanotec.app.base.utils.Utils.chineseLength(call);
			
			// Checks run in a fixed order, and only the first failing one shows its toast: sport
			// type, call text present, call length, time, then address and zone.
			if (SportTypeDialog.Sporttag == 0) {
				showText(R.string.toast_choose_sport_type);
				return;
			}
			
			if (call == null || call.isEmpty()) {
				showText(R.string.toast_input_call);
				return;
			}
			
			// Call length is measured with chineseLength and must fall within 4 to 32 inclusive.
			if(length< CALL_MIN_LENGTH ||length>CALL_MAX_LENGTH){
				showText(R.string.toast_call_length_error);
				return ;
			}
			
			if (sportTime == null || sportTime.isEmpty()) {
				showText(R.string.toast_choose_sport_time);
				return;
			}
			
			// A non-empty address label is not enough; mTempZone, set only by the venue result,
			// supplies the name and coordinates sent.
			if (sportAddress == null || sportAddress.isEmpty() || mTempZone == null) {
				showText(R.string.toast_choose_sport_address);
				return;
			}
			
			String content = getText(mEtContent);//主办者留言
			
			String sportPlace = mTempZone.getName();												// 运动地址
			// The date is sent as midnight of the chosen day, while beginTime and endTime carry
			// full timestamps.
			String time = Utils.getDate(mContext, mTempDate, "yyyy-MM-dd") + " 00:00:00";
			String beginTime = Utils.getDate(mContext, mTempStartTime, "yyyy-MM-dd HH:mm:ss");
			String endTime = Utils.getDate(mContext, mTempEndTime, "yyyy-MM-dd HH:mm:ss");
			
			releaseSport(mContext, mTempSport.getCode(),
					call, time,beginTime,endTime, sportPlace, sportAddress,
					cost, people, sex, mTimeSlice, content, price);
			break;
			
		default:
			break;
		}
		
	}
	
	private Button mBtnUnlimited, mBtnright, mBtnTempCost, mBtnTempSex;				// 不限人数 	发布按钮  	临时选择费用费用 临时选择的性别按钮
	private LinearLayout mLlStartTime, mLlEndTime, mLlTimeDialogTitle;				// 开始时间的父控件 结束时间的父控件 选择时间的标题局
	private TextView mTvTimeDialogTitle, mTvCancle, mTvPositive;					// 对话框标题控件 	取消按钮 	确定按钮
	
	
	/**
	 * Maps the highlighted cost button to 0 free, 1 me-pays, 2 you-pays, 3 AA; releaseSport sends
	 * the AA price only for 3.
	 */
	private int getCost() {
		int cost = 0;
		switch (mBtnTempCost.getId()) {
		case R.id.btn_free:
			cost = 0;
			break;
		case R.id.btn_me_out:
			cost = 1;
			break;
		case R.id.btn_you_out:
			cost = 2;
			break;
		case R.id.btn_aa:
			cost = 3;
			break;
		default:
			break;
		}
		
		return cost;
	}

	/**
	 * 获取性别
	 * 
	 * @return 1男 2女 3不限
	 */
	private int getSex() {
		
		// Defaults to 3 (unlimited) when the highlighted button is none of the three sex buttons.
		int sex = 3;
		switch (mBtnTempSex.getId()) {
		case R.id.btn_sex_unlimited:
			sex = 3;
			break;
		case R.id.btn_man:
			sex = 1;
			break;
		case R.id.btn_women:
			sex = 2;
			break;
		default:
			break;
		}
		return sex;
	}

	/**
	 * 设置默认的性别
	 * 
	 * @param sex
	 */
	private void setSex(int sex) {
		// Any value other than 1 or 2 falls back to the unlimited button.
		int btnId = R.id.btn_sex_unlimited;
		switch (sex) {
		case 1:
			btnId = R.id.btn_man;
			break;
		case 2:
			btnId = R.id.btn_women;
			break;
		case 3:
			btnId = R.id.btn_sex_unlimited;
			break;

		default:
			break;
		}
		// Goes through onClick so selectSex recolours the previous choice and records the new one.
		onClick(findViewById(btnId));
	}

	/**
	 * 获得预计参与人数
	 * @return  0 为人数不限
	 */
	private int getPeople() {
		
		// An empty field means unlimited and is sent as 0 participants.
		String number 	= getText(mEtNumber);
		if (number != null && !number.isEmpty()) {
			return Integer.valueOf(number);
		} 
		return 0;
	}

	/**
	 * 运动类型列表点击事件
	 */
	@Override
	public void onItemClick(SportAdapter adapter, SportView item, int position, ViewGroup parent) {
		
		Sport sport 	= (Sport) adapter.getItem(position);										// 获取对应的 sport 对象
		
		mImageLoader.displayImage(sport.getSelectedImage(), mIbSportType, mOptions); 		// 根据运动类型改变
		mTempSport 		= sport;
		
		mSportTypePop.dismiss();															// 关闭弹出框
	}
	

	/**
	 * 选择运动花费的金钱
	 * 
	 * @param v 选择运动花费的按钮视图
	 */
	private void selectCost(View v) {
		if (mBtnTempCost != null) {
			mBtnTempCost.setTextColor(mColorGray);
		}
		
		Button btn 	= (Button) v;
		btn.setTextColor(mColorGreen);
		
		// Only AA reveals the per-person price input; any other cost hides it again.
		if (v.getId() == R.id.btn_aa) {
			mLlAaPrice.setVisibility(View.VISIBLE);
		} else {
			mLlAaPrice.setVisibility(View.GONE);
		}
		
		// Remembered so the next selection can grey it out and getCost can read its id.
		mBtnTempCost 	= btn;
	}
	
	/**
	 * 选择要求的性别
	 * 
	 * @param v 选择性别的按钮视图
	 */
	private void selectSex(View v) {
		if (mBtnTempSex != null) {
			mBtnTempSex.setTextColor(mColorGray);
		}
		
		Button btn 	= (Button) v;
		btn.setTextColor(mColorGreen);
		
		mBtnTempSex 	= btn;
	}
	
	/**
	 * 输入人数监听器 - 输入事件前 
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	/**
	 * 输入人数监听器 - 正在输入 
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	/**
	 * 输入人数监听器 - 输出完成 
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The unlimited button shows green exactly while the participant field is empty, which
		// keeps it in step with getPeople returning 0.
		String number = getText(mEtNumber);
		if (number != null && !number.isEmpty()) {								// 当人数不为空的时候
			mBtnUnlimited.setTextColor(mColorGray);								// 修改颜色
		} else {
			mBtnUnlimited.setTextColor(mColorGreen);							// 否则改为不限颜色
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or data-less results leave the previous venue untouched.
		if(data!=null && resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_SITE:
				String json = data.getStringExtra("Zone");
				mTempZone  	=  JsonDecoder.jsonToObject(json, Zone.class);
				// The venue JSON arrives under the "Zone" extra; its name and address fill the
				// label that publishing checks.
				mTvSportAddress.setText(getString(R.string.lable_address_format, mTempZone.getName(), mTempZone.getAddress()));
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * 发布运动计划
	 * @param context
	 * @param sport  						运动类型（代码）
	 * @param callText						暗号
	 * @param time 							运动时间
	 * @param beginTime 					开始时间
	 * @param endTime 						结束时间
	 * @param place 						运动场馆
	 * @param address 						运动地址
	 * @param cost 							费用情况
	 * @param limitPeople 					限制人数
	 * @param limitSex 						限制性别
	 * @param timeSlice 					运动时间段
	 * @param content 						用户留言
	 * @param price 						运动价格
	 */
	private void releaseSport(Context context, String sport, String callText,
			String time, String beginTime,String endTime, String place,
			String address, int cost, int limitPeople, int limitSex,
			int timeSlice, String content, String price) {
		
		// Disabled while the request runs so the form cannot be submitted twice; failure
		// re-enables it.
		getBtnRight().setEnabled(false);
		showLoad(context, R.string.lable_release_active_loading);
	
		API<Active> api = new API<Active>(context) {

			@Override
			public void success(Active t) {
				loadDismiss();
				// On success the new activity is looked up by its group id, the appointActivity
				// instance is finished, and this screen returns RESULT_OK.
				GoApplication.getInstance().getActiveByEasemobGroupId(t.getGroupId(), null);
				appointActivity.mInstance.finish();
				
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void failure(HttpException e, String result) {
				getBtnRight().setEnabled(true);
				loadDismiss();
			}
		};

		int userId 				= Constants.CACHES.USER.getId();
		Map<String, Object> params  = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "Active");
		params.put("userId", userId);
		params.put("sport", sport);
		params.put("callText", callText);
		params.put("time", time);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("address", address);
		params.put("place", place);
		params.put("cost", cost);
		params.put("limitPeople", limitPeople);
		params.put("limitSex", limitSex);
		params.put("longitude", mTempZone.getLongitude());
		params.put("latitude", mTempZone.getLatitude());
		params.put("city", mTempZone.getCity());
		params.put("timeSlice", timeSlice);
		params.put("content", content);
		// Price is included only for AA cost (3); the other cost modes send no price field.
		if (cost == 3) {
			params.put("price", price);
		}
		
		api.request("api", params, Active.class);
		
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		return false;
	}
	
	/**
	 * Request code for the venue picker, matched in onActivityResult.
	 */
	private static final int REQUEST_SITE 	= 0x104;									// 请求场馆列表
	
	
	private StartEndTimeDialog.StartEndDialogListener activeDialogListener = new StartEndTimeDialog.StartEndDialogListener() {
		
		@Override
		public void onClick(View v) { 
			
			hideKeyboard();
			
			switch (v.getId()) {
			
			case R.id.ll_sd_dialog_title		:															// 选择对话框的标题布局的点击方法		
					// The date-title dialog picks only a date (time wheels off), starting at
					// mPosition.
					mTimeDialog = new SportActiveTimeDialog().setHasTime(false).setSportHasTime(false).setIsStartEnd(false);
					mTimeDialog.setSportTimePosition(mPosition);
					mTimeDialog.show(mContext, mTempDate, new SportActiveTimeDialog.onSTimeTextShow(){			
						@Override
						public void onText(WheelMain wMain) {
						}
						@Override
						public void onText(WheelMain wMain, String sportTime, int object) {
							mTempDate = wMain.getTime();
							mPosition = object;
							
							// 判断选择时间是否大于当前时间一个小时以上
							long timeNow 	= new Date().getTime();
							long timeSelect = mTempDate.getTime();
							
							// Dates more than one hour in the past are rejected; the dialog
							// reopens at the next whole hour.
							if(timeNow > timeSelect + HOUR){
								showText(R.string.toast_active_connt_min);
								mTimeDialog.setSportTimePosition(mPosition);								//移动到当前选中时间 
								mTempDate	= new Date(getTempTime(new Date()));						//当前时间偏移到下一个小时
								mTimeDialog.show(mContext, mTempDate, this);
								return ;
							}
							//标题
							mStartEndDialog.setTitleTime(Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日"));
							// 偏移后的 开始 和结束时间
							mTempStartTime = new Date(mTempDate.getTime() - mTempOldDate.getTime() + mTempStartTime.getTime());
							// Start and end move by the same offset as the date, keeping their
							// clock times, e.g. moving the date from Monday to Wednesday shifts a
							// Monday 10:00 start to Wednesday 10:00.
							mTempEndTime = new Date(mTempDate.getTime() - mTempOldDate.getTime() + mTempEndTime.getTime());
							// 记录当前偏移所基于的日期
							mTempOldDate = mTempDate;
							
							mStartEndDialog.setStartTime(Utils.getDate(mContext, mTempStartTime, "HH:mm"));
							mStartEndDialog.setEndTime(Utils.getDate(mContext, mTempEndTime, "HH:mm"));

							mTimeSlice = getOldTimeSlice(mTempStartTime);
							
							mSportTime = Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日") + " "
									+ Utils.getDate(mContext, mTempStartTime, "HH:mm") + "~" 
									+ Utils.getDate(mContext, mTempEndTime, "HH:mm");
						}
					});
					
					break;

			case R.id.tv_sdt_cancle				:							//取消按钮的点击方法
						mStartEndDialog.dismiss();
						break;
						
			case R.id.ll_start_time				:															// 开始时间的点计方法
					mTimeDialog = new SportActiveTimeDialog().setHasTime(true).setSportHasTime(false).setIsStartEnd(true);
					mTimeDialog.setSportTimePosition(mPosition);
					
					// A start at or before the chosen date is replaced by the date itself as the
					// wheel's initial value.
					if(mTempStartTime.getTime() <= mTempDate.getTime()){			// 跟制定日期的比较
						mTempStartTime = mTempDate;
					}
					
					mTimeDialog.show(mContext, mTempStartTime, new SportActiveTimeDialog.onSTimeTextShow(){			
						@Override
						public void onText(WheelMain wMain) {
						}
						@Override
						public void onText(WheelMain wMain, String sportTime, int object) {

							Date pickedStart 	= wMain.getTime();
							mPosition 		= object;
							
							long timeNow 	= new Date().getTime();
							long timeSelect = pickedStart.getTime();
							// A start earlier than now reopens the dialog at mTempDate without
							// changing mTempStartTime.
							if(timeNow > timeSelect ){
								showText(R.string.toast_active_start_min);
								mTimeDialog.setSportTimePosition(mPosition);			//移动到当前选中时间 
								mTimeDialog.show(mContext, mTempDate, this);
								return ;
							}
							
							mTempStartTime 	= pickedStart;
							mStartEndDialog.setStartTime(Utils.getDate(mContext, mTempStartTime, "HH:mm"));
							// An end at or before the new start is pushed to half an hour after
							// it, e.g. start 14:00 with end 13:30 gives 14:30.
							if(mTempEndTime.getTime() <= mTempStartTime.getTime()){		// 跟开始时间进行比较
								mTempEndTime = new Date(mTempStartTime.getTime() + HOUR / 2);
								mStartEndDialog.setEndTime(Utils.getDate(mContext, mTempEndTime, "HH:mm"));
							}
							mTimeSlice = getOldTimeSlice(mTempStartTime);  		//根据时间 转时间段
							mSportTime = Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日") + " "
									+ Utils.getDate(mContext, mTempStartTime, "HH:mm") + "~" 
									+ Utils.getDate(mContext, mTempEndTime, "HH:mm");
						}
					});
					break;
					
			case R.id.ll_end_time				:
					mTimeDialog = new SportActiveTimeDialog().setHasTime(true).setSportHasTime(false).setIsStartEnd(true);
					mTimeDialog.setSportTimePosition(mPosition);
					if(mTempEndTime.getTime() <= mTempDate.getTime()){			// 跟制定日期比较判断
						mTempEndTime = mTempDate;
					}
					mTimeDialog.show(mContext, mTempEndTime, new SportActiveTimeDialog.onSTimeTextShow(){			
						@Override
						public void onText(WheelMain wMain) {
						}
						@Override
						public void onText(WheelMain wMain, String sportTime, int object) {
							mTempEndTime 	= wMain.getTime();
							mPosition 		= object;
							
							long timeStart 	= mTempStartTime.getTime();
							long timeSelect = mTempEndTime.getTime();
							
							// Only an end strictly before the start is rejected; an equal start
							// and end is accepted.
							if(timeStart > timeSelect ){						 //开始时间	大于 结束时间
								showText(R.string.toast_active_end_min);
								mTimeDialog.setSportTimePosition(mPosition);//移动到当前选中时间 
								// The reopened dialog suggests start plus half an hour as the end.
								mTimeDialog.show(mContext, new Date(mTempStartTime.getTime() + HOUR / 2), this);
								return ;
							}
							
							mStartEndDialog.setEndTime(Utils.getDate(mContext, mTempEndTime, "HH:mm"));
							mTimeSlice = getOldTimeSlice(mTempStartTime); // 开始时间数据
							mSportTime = Utils.getDateAndWeek(mContext, mTempDate, "yyyy年MM月dd日") + " "
									+ Utils.getDate(mContext, mTempStartTime, "HH:mm") + "~" 
									+ Utils.getDate(mContext, mTempEndTime, "HH:mm");
						}
					});
					break;
					
			case R.id.tv_sdt_positive			:							//选择时间确定按钮的点击方法
					// Confirming copies the prepared label into the form and recomputes the band
					// from the final start time.
					mTvSportTime.setText(mSportTime);
					mTimeSlice = getOldTimeSlice(mTempStartTime);
					mStartEndDialog.dismiss();
					break;

			default:
				break;
			}
		}
	};
}
