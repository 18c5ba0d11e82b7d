/*
 * Shows the applicants of one activity, passed in as JSON through the intent, and lets the viewer
 * stop or resume registration for it. initDatas decodes the activity and starts a count request
 * that fills the applied, confirmed and signed-in summary. It then sets the button from the
 * activity status and whether its reference time has passed, and loads page 1 of the applicant
 * list. Pull-to-refresh and load-more both go through getUserActiveDatas using the page counter
 * mPage, and applySuccess recomputes the summary from the adapter rows. The button handler
 * re-checks the time on every click before showing a confirmation dialog.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.adapter.ApplyAdminAdapter;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.ActiveUserTotal;
import com.torvaria.app.go.entitys.Applicant;
import com.torvaria.app.go.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.views.IOSDialog;
import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class ApplyAdminActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		RTPullListView.OnRefreshListener, RTPullListView.OnGetMoreListener, View.OnClickListener {
	private RTPullListView mLvApply;
	private ApplyAdminAdapter mApplyAdapter;
	private TextView mTvLimitedPeople;
	public TextView mTvApplyMumber;
	private Button mBtnAort;
	/**
	 * Page last requested: onRefresh resets it to 1 and onGetMore increments it, and each request
	 * captures its own value so the callback knows which page it answers.
	 */
	private int mPage;
	/**
	 * Decoded from the intent in initDatas; the button handler also changes its status locally
	 * after a confirmed dialog.
	 */
	private Active mActive;
	private IOSDialog mIosDialog;
	// 活动是否超时
	private boolean timeout;
	// 当前活动状态
	private int status;
	// 已签到人数
	private int signcount;
	private boolean isSelf;
	/**
	 * Last result of the participant count request; stays null until that request succeeds.
	 */
	public ActiveUserTotal activeUserTotal;

	/**
	 * Passed to abortApply; its callback handles no message itself and returns false.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_admin);
	}

	@Override
	protected void initViews() {
		mLvApply = (RTPullListView) findViewById(R.id.lv_apply_admin);
		mApplyAdapter = new ApplyAdminAdapter(mContext, this);
		mTvLimitedPeople = (TextView) findViewById(R.id.tv_limit_member);
		mTvApplyMumber = (TextView) findViewById(R.id.tv_apply_number);
		mBtnAort = (Button) findViewById(R.id.btn_abort);
		mIosDialog = new IOSDialog(mContext);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_apply_admin);
		mLvApply.setPageSize(12);
		mLvApply.setAdapter(mApplyAdapter);
		// 获取当前活动信息
		mActive = JsonDecoder.jsonToObject(getIntentData(), Active.class);

		if (mActive == null) {
			finish();
		} else {
			// This local flag is read only by the button setup below, while onClick recomputes the
			// field of the same name.
			boolean timeout = false;
			// Runs asynchronously; the summary is first set to zeros further down and is replaced
			// when this request succeeds.
			GetActiveUserCount(mContext, mActive.getId());
			try {
				String time, beginTime;
				time = mActive.getTime();
				beginTime = mActive.getBeginTime();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date da = new Date();
				// Formatting now and parsing it back drops the milliseconds, so the comparison
				// works in whole seconds: 10:00:00.750 becomes 10:00:00.
				String db = df.format(da);
				Date now = df.parse(db), date;
				// When beginTime contains 1753, the activity's time field is the reference
				// instead; a null or unparseable value throws into the catch and leaves timeout
				// false.
				if (beginTime.contains("1753")) {
					date = df.parse(time);
				} else {
					date = df.parse(beginTime);
				}
				// A positive difference means the reference time has passed: reference 09:00:00
				// and now 09:00:01 give 1000 ms and timeout true, while an exactly equal time does
				// not count as timed out.
				long diff = now.getTime() - date.getTime();
				if (diff > 0) {
					timeout = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// True only when a cached user exists and its id equals the activity's user id.
			isSelf = Constants.CACHES.USER == null ? false
					: (mActive.getUserId() == Constants.CACHES.USER.getId() ? true : false);
			status = mActive.getStatus();
			// Status 2 shows the resume label, enabled only before the reference time; 3 and 4 use
			// their own labels, and every other status gets the abort label in green.
			if (status == 2) {
				if (!timeout) {
					mBtnAort.setEnabled(true);
					mBtnAort.setBackgroundColor(getResources().getColor(R.color.color_45_green));
				} else {
					mBtnAort.setEnabled(false);
					mBtnAort.setBackgroundColor(getResources().getColor(R.color.background_true));
				}
				mBtnAort.setText("恢复报名");
			} else if (status == 3) {
				mBtnAort.setEnabled(true);
				mBtnAort.setText(R.string.btn_apply_full);
			} else if (status == 4) {
				mBtnAort.setEnabled(false);
				mBtnAort.setText(R.string.btn_active_cancel);
			} else {
				mBtnAort.setEnabled(true);
				mBtnAort.setText(R.string.btn_abort_apply);
				mBtnAort.setBackgroundColor(getResources().getColor(R.color.color_45_green));
			}
			mApplyAdapter.setStatus(status);
			mTvLimitedPeople.setText(getString(R.string.test_active_number_astrict,
					Utils.getLimitedPeople(mContext, mActive.getLimitPeople())));
			mTvApplyMumber.setText(getString(R.string.test_active_apply_number, 0, 0, 0));

			mLvApply.clickToRefresh();
			onRefresh(); // 下拉获取所有列表
		}
	}

	@Override
	protected void initListeners() {
		mLvApply.setOnItemClickListener(this);
		mLvApply.setOnRefreshListener(this);
		mLvApply.setOnGetMoreListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRefresh() {
		// Page 1 makes the callback pass false as the adapter's second flag; every later page
		// passes true.
		mPage = 1;
		getUserActiveDatas(null, mActive.getId(), mPage);
	}

	@Override
	public void onGetMore() {
		// Incremented before the request and not rolled back if it fails.
		mPage++;
		getUserActiveDatas(null, mActive.getId(), mPage);
	}

	/**
	 * Requests one page of 12 applicants on behalf of the cached user. Both callbacks dismiss the
	 * loader. Success hands the rows and their count to the list, and failure hands null rows and
	 * a count of 0.
	 */
	private void getUserActiveDatas(Context context, int activeId, final int page) {
		showLoad(context);
		API<List<Applicant>> api = new API<List<Applicant>>(context) {
			@Override
			public void success(List<Applicant> applicants) {
				loadDismiss();
				mApplyAdapter.setDatas(applicants, page == 1 ? false : true);
				mLvApply.sendHandle(applicants.size());

			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mApplyAdapter.setDatas(null, page == 1 ? false : true);
				mLvApply.sendHandle(0);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "List");
		params.put("o", "UserActive");
		params.put("page", page);
		params.put("pageSize", 12);
		params.put("activeId", activeId);
		// Reads the cached user without a null check, so this request needs Constants.CACHES.USER
		// to be set.
		params.put("userId", Constants.CACHES.USER.getId());
		api.request("api", params, new TypeToken<List<Applicant>>() {
		}.getType());
	}

	// 获取参与人数
	private void GetActiveUserCount(Context context, int activeId) {
		showLoad(context);
		API<ActiveUserTotal> api = new API<ActiveUserTotal>(context) {
			@Override
			public void success(ActiveUserTotal total) {
				loadDismiss();
				mTvApplyMumber.setText(getString(R.string.test_active_apply_number, total.getApplycount(),
						total.getConfirmcount(), total.getSigncount()));
				// Stored so that applySuccess can reuse the signed-in count without another
				// request.
				activeUserTotal = total;
				signcount = total.getSigncount();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				// On failure the summary keeps its previous text.
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "GetActiveUserCount");
		params.put("activeId", activeId);
		api.request("api", params, new TypeToken<ActiveUserTotal>() {
		}.getType());
	}

	@Override
	protected void applySuccess(Context context, int activeId, int userId, final int status) {
		final int count = mApplyAdapter.getCount();
		super.applySuccess(context, activeId, userId, status);
		int countNew = 0;
		// Recomputes the summary from the loaded rows: the total row count, the rows at status 2,
		// and the signed-in count from the last count request. For example, 5 rows with three at
		// status 2 and signcount 1 show 5, 3, 1.
		for (int i = 0; i < count; i++) {
			Applicant applicant = mApplyAdapter.getItem(i);
			int statusNew = applicant.getStatus();
			if (statusNew == 2) {
				countNew += 1;
			}
		}
		mTvApplyMumber.setText(getString(R.string.test_active_apply_number, count, countNew, signcount));
	}

	@Override
	public void onClick(View v) {
		// Recomputed on each click with the same rules as initDatas, so a dialog opened after the
		// reference time sees the current value.
		timeout = false;
		try {
			String time, beginTime;
			time = mActive.getTime();
			beginTime = mActive.getBeginTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date da = new Date();
			String db = df.format(da);
			Date now = df.parse(db), date;
			if (beginTime.contains("1753")) {
				date = df.parse(time);
			} else {
				date = df.parse(beginTime);
			}
			long diff = now.getTime() - date.getTime();
			if (diff > 0) {
				timeout = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.btn_abort:
			// 判断当前活动状态
			if (mActive.getStatus() == 1) {// 取消报名
				mIosDialog.setMessage(R.string.toast_sure_abort_apply);
				mIosDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						abortApply(mContext, mActive.getId(), 2, mHandler);
						mBtnAort.setText("恢复报名");
						mActive.setStatus(4);
						if (!timeout) {
							mBtnAort.setBackgroundColor(getResources().getColor(R.color.color_45_green));
						} else {
							mBtnAort.setBackgroundColor(getResources().getColor(R.color.background_true));
						}
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();

			} else {// 恢复报名
				// Resume is offered only before the reference time; after it, a click shows no
				// dialog.
				if (!timeout) {
					mIosDialog.setMessage(R.string.toast_recover_abort_apply);
					mIosDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends 1 and sets the local status back to 1, so the next click
							// offers stopping again.
							abortApply(mContext, mActive.getId(), 1, mHandler);
							mActive.setStatus(1);
							mBtnAort.setText(R.string.btn_abort_apply);
							mBtnAort.setBackgroundColor(getResources().getColor(R.color.background_true));

						}
					}).setNegativeButton(R.string.btn_cancel, null).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through finish so the back key also returns RESULT_OK.
		finish();
	}

	@Override
	public void finish() {
		// Every exit, including the early finish when the intent carries no activity, reports
		// RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}
}
