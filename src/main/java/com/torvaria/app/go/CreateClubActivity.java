/*
 * Creates a club using the same layout as club editing. onClick checks the name length and the
 * intro, then createClub posts a multipart request with the creator, the join mode, the first
 * sport, the current location and an optional poster. The poster comes back from IconPopup through
 * onActivityResult and onSave.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.views.IconPopup;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/** 创建社团：与UpdateClub同一布局，创建者为当前用户 */
public class CreateClubActivity extends BaseActivity implements View.OnClickListener, IconPopup.OnSaveListener {
	/**
	 * mIvApplyOpen and mIvApplyClose act as one toggle: exactly one is visible, matching
	 * mJoinType.
	 */
	private ImageView mIvPoster, mIvApplyClose, mIvApplyOpen;
	private IconPopup mIconPopup;
	private EditText mClubName, mEtIntro;
	/**
	 * Null until onSave delivers a cropped image. In that case the request carries no image.
	 */
	private File mPoster;
	/** 1 直接加入，2 需要验证 */
	private int mJoinType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with club editing, which is why initDatas relabels the submit
		// button.
		setContentView(R.layout.activity_update);
	}

	@Override
	protected void initViews() {
		mIvPoster = (ImageView) findViewById(R.id.iv_poster);
		mClubName = (EditText) findViewById(R.id.et_club_name);
		mEtIntro = (EditText) findViewById(R.id.et_intro);
		mIvApplyOpen = (ImageView) findViewById(R.id.btn_apply_open);
		mIvApplyClose = (ImageView) findViewById(R.id.btn_apply_close);
		mIconPopup = new IconPopup(mContext);
	}

	@Override
	protected void initDatas() {
		((TextView) findViewById(R.id.tv_update)).setText(R.string.btn_create_club);
		// Hiding the close button leaves the open button showing. That matches the starting
		// mJoinType of 2.
		mIvApplyClose.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.iv_left_back).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
		mIvPoster.setOnClickListener(this);
		mIvApplyOpen.setOnClickListener(this);
		mIvApplyClose.setOnClickListener(this);
		mIconPopup.setOnSaveListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fields are read on every click, even for back or the poster, but only the tv_update
		// branch uses them.
		String name = getText(mClubName);
		String intro = getText(mEtIntro);
		int length = Utils.chineseLength(name);
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.iv_poster:
			mIconPopup.showAtLocation(v);
			break;
		// Tapping the visible open button swaps it for the close button and sets the join type to
		// 1. The next case reverses both.
		case R.id.btn_apply_open:
			mIvApplyOpen.setVisibility(View.GONE);
			mIvApplyClose.setVisibility(View.VISIBLE);
			mJoinType = 1;
			break;
		case R.id.btn_apply_close:
			mIvApplyOpen.setVisibility(View.VISIBLE);
			mIvApplyClose.setVisibility(View.GONE);
			mJoinType = 2;
			break;
		case R.id.tv_update:
			// Checks run in order and only the first failure shows a toast. The length is measured
			// with Utils.chineseLength, not String.length().
			if (name.isEmpty()) {
				showText(R.string.toast_input_clun_name);
			} else if (length < UpdateClub.CALL_MIN_LENGTH || length > UpdateClub.CALL_MAX_LENGTH) {
				showText(R.string.toast_club_length_error);
			} else if (intro.isEmpty()) {
				showText(R.string.toast_input_club_intro);
			} else if (isLogin()) {
				createClub(mContext, name, intro);
			}
			break;
		default:
			break;
		}
	}

	private void createClub(Context context, String name, String intro) {
		showLoad(context);
		API<Club> api = new API<Club>(context) {
			@Override
			public void success(Club club) {
				loadDismiss();
				finish();
			}

			@Override
			public void failure(HttpException e, String msg) {
				loadDismiss();
			}
		};
		RequestParams params = new RequestParams();
		params.put("command", Constants.KEY.SAVE);
		params.put("o", Constants.KEY.O_CLUB);
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("name", name);
		params.put("intro", intro);
		params.put("joinType", mJoinType);
		// 社团的运动为创建者关注的第一项运动，地点为当前位置
		params.put("sportType", Constants.CACHES.USER.getSportType().split(",")[0]);
		params.put("address", GoApplication.city);
		params.put("longitude", GoApplication.getInstance().getLocationUtils().getLongitude());
		params.put("latitude", GoApplication.getInstance().getLocationUtils().getLatitude());
		// If the file cannot be opened, the exception is only printed. The club is still created
		// without an image.
		if (mPoster != null) {
			try {
				params.put("image", mPoster);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		api.request("api", params, Club.class);
	}

	@Override
	public void onSave(String path) {
		// The picked image is shown right away, and the same File is later uploaded by createClub.
		mPoster = new File(path);
		Picasso.with(mContext).load(mPoster).into(mIvPoster);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results reach the popup. Any exception while cropping is shown as the
		// no-SD-card toast.
		if (resultCode == RESULT_OK) {
			try {
				mIconPopup.getStartPhotoZoom(requestCode, data);
			} catch (Exception e) {
				showText(R.string.toast_no_sdcard);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
