/*
 * Lets the current user send a request, with a free-text reason, to join a club passed in as JSON
 * through the intent. initDatas decodes the club and closes the screen at once if decoding fails.
 * Otherwise it sets the title, the send button and a hint containing the cached user's nickname.
 * Tapping send stores the reason in applyMsg, falling back to the hint, and joinClub posts it; the
 * screen closes whether the request succeeds or fails.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.UserClub;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class ApplyClubActivity extends BaseActivity implements View.OnClickListener {
	private Club mClub;
	private ImageButton btnLeft;
	private Button btnRight;
	private TextView tvTitle;

	/**
	 * Circular avatar options: the default avatar is used for empty, loading and failed images,
	 * cached in memory and on disk, with rounded corners of radius 100.
	 */
	private DisplayImageOptions AvatarmOptions;
	private ImageView ivClubImg;
	private TextView tvClubName;
	private EditText etApplyMsg;
	/**
	 * Set in onClick before joinClub runs, because joinClub reads this field into the request
	 * instead of taking it as a parameter.
	 */
	private String applyMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clubapply);
	}

	@Override
	protected void initViews() {
		tvTitle = getTvTitle();
		btnLeft = getIbLeft();
		btnRight = getBtnRight();
		etApplyMsg = (EditText) findViewById(R.id.et_apply_msg);
		tvClubName = (TextView) findViewById(R.id.tv_club_name);
		 AvatarmOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_cricle)
		 .showImageOnLoading(R.drawable.default_avatar_cricle).showImageOnFail(R.drawable.default_avatar_cricle)
		 .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100)).build();
	}

	@Override
	protected void initDatas() {
		// 获取从详情界面传递过来的club
		String json = getIntentData();
		mClub = JsonDecoder.jsonToObject(json, Club.class);
		if (mClub == null) {
			finish();
		} else {
			tvTitle.setText("申请验证");
			btnRight.setText("发送");
			// Needs a cached user; the same text becomes the message when the field is left empty.
			etApplyMsg.setHint("我是"+Constants.CACHES.USER.getNickname()+","+"运动无极限,新人求罩！");
			tvClubName.setText("申请理由");
		}
	}

	@Override
	protected void initListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left: // 返回
			finish();
			break;
		case R.id.btn_right: // 发送
			// 获取输入信息
			applyMsg = etApplyMsg.getText().toString();
			// An empty field sends the hint, which is the nickname greeting set in initDatas.
			if (applyMsg == null || (applyMsg.equals(""))) {
				applyMsg = etApplyMsg.getHint().toString();
			}
			// 发送申请
			joinClub(this, mClub.getId(), Constants.CACHES.USER.getId());
			break;
		}
	}

	private void joinClub(Context context, int clubId, int userId) {
		showLoad(context);
		// Both callbacks dismiss the loader and close the screen, so this screen shows nothing
		// more on success or failure.
		API<UserClub> api = new API<UserClub>(context) {
			@Override
			public void success(UserClub result) {
				loadDismiss();
				finish();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				finish();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Save");
		params.put("o", "UserClub");
		params.put("clubId", clubId);
		params.put("userId", userId);
		params.put("msg", applyMsg);
		api.request("api", params, UserClub.class);
	}

}
