/*
 * Lets the user edit an existing club's name, intro, poster and join type, then submits the
 * change. initDatas decodes the club JSON from the intent and fills the form, and it needs the
 * views found in initViews. If decoding yields null, the screen closes instead. Clicks switch the
 * join type between 1 and 2 by swapping which of two images is visible, open the poster popup, or
 * check the form and submit it. On submit, the request parameters are built on a worker thread and
 * the request is sent from the UI thread. A picture result sets isimg to "1", which decides
 * whether the poster file is attached.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.views.IconPopup;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/** 更新社团信息 */
public class UpdateClub extends BaseActivity implements View.OnClickListener,IconPopup.OnSaveListener {
	private ImageView	mIvPoster, mIvLeftBack, mIvApplyClose, mIvApplyOpen;
	private TextView	mTvUpdate;
	private IconPopup	mIconPopup;
	private EditText	mClubName, mEtIntro;
	private RelativeLayout mRlJoinNeed;
	private Club		mClub;
	private File		mPoster;
	private int			mInterval;
	/**
	 * Join type sent to the server: 1 when the close image shows, 2 when the open image shows. It
	 * stays 0 if the club's join type is neither value.
	 */
	private int			isApply;
	private DisplayImageOptions mOptions;
	/**
	 * Inclusive bounds on the name length, as measured by Utils.chineseLength.
	 */
	public static final int			CALL_MIN_LENGTH = 4;
	public static final int			CALL_MAX_LENGTH = 24;
	/**
	 * Becomes "1" once a picture result arrives; until then it is empty. It is sent as isimage,
	 * and only "1" causes mPoster to be attached.
	 */
	private String isimg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update, menu);
		return true;
	}
	
	@Override
	protected void initViews() {
		// Uses the default rectangle drawable while loading, for an empty URI and on failure. A
		// corner radius of 0 keeps the poster square.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar_rect)
		.showImageOnLoading(R.drawable.default_avatar_rect)
		.showImageOnFail(R.drawable.default_avatar_rect)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		mIvPoster = (ImageView) findViewById(R.id.iv_poster);
		mClubName = (EditText) findViewById(R.id.et_club_name);
		mIvLeftBack = (ImageView) findViewById(R.id.iv_left_back);
		mIconPopup = new IconPopup(mContext);
		mEtIntro = (EditText) findViewById(R.id.et_intro);
		mTvUpdate = (TextView) findViewById(R.id.tv_update);
		mRlJoinNeed = (RelativeLayout) findViewById(R.id.rel_join_need);
		mIvApplyOpen = (ImageView) findViewById(R.id.btn_apply_open);
		mIvApplyClose = (ImageView) findViewById(R.id.btn_apply_close);
		
	}

	@Override
	protected void initDatas() {
		String data = getIntentData();
		mClub = JsonDecoder.jsonToObject(data, Club.class);
		// A missing or undecodable club ends the screen here, so no field or toggle is filled from
		// it.
		if (mClub == null) {
			finish();
		} else {
			mInterval = getResources().getDimensionPixelOffset(
					R.dimen.line_spacing_extra_favour);
			mClubName.setText(mClub.getName());
			mEtIntro.setText(mClub.getIntro());
			mImageLoader.displayImage(mClub.getImage(), mIvPoster, mOptions);
			// A join type of 1 shows the close image and 2 shows the open image. Any other value
			// leaves both images as the layout sets them.
			if(mClub.getJoinType()==1){
				isApply = 1;
				mIvApplyOpen.setVisibility(View.GONE);
				mIvApplyClose.setVisibility(View.VISIBLE);
			}else if(mClub.getJoinType()==2){
				isApply = 2;
				mIvApplyOpen.setVisibility(View.VISIBLE);
				mIvApplyClose.setVisibility(View.GONE);
			}
		
		}
	}


	@Override
	protected void initListeners() {
		mIvLeftBack.setOnClickListener(this);
		mIconPopup.setOnSaveListener(this);

		mIvPoster.setOnClickListener(this);
		mTvUpdate.setOnClickListener(this);
		mIvApplyClose.setOnClickListener(this);
		mIvApplyOpen.setOnClickListener(this);
	    mRlJoinNeed.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Name and intro are read on every click, although only the update button uses them.
		String name = mClubName.getText().toString();
		String intro = getText(mEtIntro);
		int length = Utils.chineseLength(name);
		switch (v.getId()) {
			case R.id.iv_left_back:
				finish();
				break;
			case R.id.iv_poster:
				mIconPopup.showAtLocation(v);
				break;
			case R.id.btn_apply_open:{
				// Acts only when this image is visible, so a tap on the hidden one does nothing.
				// The two cases mirror each other: open to close sets 1, close to open sets 2.
				if (mIvApplyOpen.getVisibility()==View.VISIBLE) {
					mIvApplyOpen.setVisibility(View.GONE);
					mIvApplyClose.setVisibility(View.VISIBLE);
					isApply = 1;
					
				}
                break;  
             }
			case R.id.btn_apply_close:{
				if (mIvApplyClose.getVisibility()==View.VISIBLE) {
					mIvApplyOpen.setVisibility(View.VISIBLE);
					mIvApplyClose.setVisibility(View.GONE);
					isApply = 2;
				}
                break;  
             }
			case R.id.tv_update:
				// Checks run in order: empty name, then length outside 4..24 (3 is rejected, 24 is
				// accepted), then empty intro. The first failure shows its toast and stops.
				if (name == null || name.isEmpty()) {
					showText(R.string.toast_input_clun_name);
				} else if (length < CALL_MIN_LENGTH || length > CALL_MAX_LENGTH) {
					showText(R.string.toast_club_length_error);
				} else if (intro == null
						|| intro.isEmpty()) {
					showText(R.string.toast_input_club_intro);
				} else {
					// mPoster may still be null here; updateClub only puts it in the request when
					// isimg is "1".
					updateClub(mContext, mPoster, mClubName.getText().toString(),
							mEtIntro.getText().toString(),isApply);
				}
				break;
		}
	}


	private void updateClub(Context context, final File image,final String name, final String intro, final int joinType) {
		showLoad(context);
		// Success hides the loader and closes the screen. Failure only hides the loader, so the
		// form stays open for another try.
		final API<String>	api	= new API<String>(context) {
			@Override
			public void success(String arg0) {
				loadDismiss();
				finish();
			}

			@Override
			public void failure(HttpException arg0, String arg1) {
				loadDismiss();
			}
		};
		new Thread(new Runnable() {
			RequestParams params;
			private static final String HEAD = "command=%s&o=%s&isimage=%s";
			{
				params = new RequestParams();
			}

			@Override
			public void run() {
				params.put("command", "Edit");
				params.put("o", "Club");
				params.put("club_id", mClub.getId());
				// RequestParams.put with a File throws FileNotFoundException when the file is
				// absent. That is caught here, and the request still goes out, only without the
				// image.
				try {
					if(isimg.equals("1")){
						params.put("image",image);
						params.put("isimage","1");
					}else{
						params.put("isimage","");
					}
				} catch (FileNotFoundException e) {
				    e.printStackTrace();
				}
				params.put("name", name);
				params.put("intro", intro);
				params.put("joinType",joinType);
				// Appends the query to the API base. With isimg "1" this is
				// "command=Edit&o=Club&isimage=1"; with it empty it ends in "isimage=".
				final String url = Constants.URL.getAPI("api", null)
						+ String.format(HEAD, "Edit", "Club",isimg);
				// The parameters are built on the worker thread, but api.request is posted back to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						api.request(url, params, String.class);
					}
				});
			}
		}).start();
	}


	@Override
	public void onSave(String path) {
		mPoster = new File(path);
		Picasso.with(mContext).load(mPoster).into(mIvPoster);
	}
	
	/** 图片选择返回结果处理函数 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each returned path overwrites mPoster in turn, so the last path in the list becomes the
		// poster.
		if (resultCode == RESULT_OK && requestCode == Constants.REQUSET_CODE.REQUSET_PICTURE
				&& data != null) {
			
			String json = data.getStringExtra("picture");
			List<String> mImages = JsonDecoder.jsonToObject(json,
					new TypeToken<List<String>>() {
					}.getType());
			for (String path : mImages) {

				isimg = "1";
				mPoster = new File(path);
				Picasso.with(mContext)
						.load(mPoster).into(mIvPoster);
			}
		}
		
		/** 切割图片返回结果处理 */
		if(resultCode == RESULT_OK){
			try {
			    isimg = "1";
				mIconPopup.getStartPhotoZoom(requestCode, data);
			} catch (Exception e) {
				showText(R.string.toast_no_sdcard);
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
