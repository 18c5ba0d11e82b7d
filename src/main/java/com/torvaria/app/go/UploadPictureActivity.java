/*
 * Composes and uploads a post of up to nine pictures, with a text, an optional location and
 * topics. The picture screen returns two JSON path lists, originals and compressed, stored newest
 * first in mPaths and mPathsTemp, each followed by a plus tile. addPictures lays these out three
 * to a row and fills mImageMap, whose files are what get uploaded. Location and topics come back
 * from other screens by request code. The upload button checks the text and pictures and fills
 * missing coordinates from the device location. It then builds the parameters on a worker thread
 * and sends the request from the UI thread.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Zone;
import com.torvaria.app.go.utils.BitmapCropUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.reader.picture.OpenType;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.utils.exception.HttpException;

/** 用户发表状态 */
public class UploadPictureActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Passed to the API constructor for the upload request.
	 */
	public static final int	TIME_OUT		= 50000;
	public static final int							COL_NUM							= 3;
	public static final int							MAX_COUNT						= 9;
	/**
	 * Plus-tile entry: an empty path plus a drawable id as a string, which addPictures parses back
	 * with Integer.valueOf. Chosen pictures use the form {path, null} instead.
	 */
	public static final String[]					ADD_IMAGE						= { null,
			String.valueOf(R.drawable.btn_plus_picture) };

	private EditText								mEtIdea;
	private Button									mBtnLocation, mBtnTopic;
	private List<String>							mImages							= new ArrayList<String>();
	/**
	 * Original paths in display order, ending with the plus tile unless nine pictures are chosen.
	 */
	private List<String[]>							mPaths							= new ArrayList<String[]>();
	private LinearLayout							mLLPictureContainer;
	/**
	 * Compressed paths from the "temppic" extra, in the same order as mImages and mPaths.
	 */
	private List<String>							mImagesTemp                     = new ArrayList<String>();
	private List<String[]> 							mPathsTemp                      = new ArrayList<String[]>();
	private int										mInterval;
	private RelativeLayout mRelTopic;
	private String									mLongitude, mLatitude;
	private Zone									mTempZone;
	/**
	 * Maps each shown path to its File. It is rebuilt on each layout, and its files are the ones
	 * uploaded.
	 */
	private Map<String, File>						mImageMap						= new HashMap<String, File>();
	private ImageButton								mImBtnClean;
	/**
	 * Comma-joined topics for the upload, built from the topic result.
	 */
	private String									uploadTopic						= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_picture);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides any loading indicator left showing when the screen comes back to the front.
		loadDismiss();
	}

	@Override
	protected void initViews() {
		mLLPictureContainer = (LinearLayout) findViewById(R.id.ll_picture_container);
		mInterval = getResources().getDimensionPixelOffset(
				R.dimen.padding_edit);
		mEtIdea = (EditText) findViewById(R.id.et_idea);
		mBtnLocation = (Button) findViewById(R.id.btn_location);
		mImBtnClean = (ImageButton) findViewById(R.id.imbtn_clean);
		mBtnTopic = (Button) findViewById(R.id.btn_topic);
		mRelTopic = (RelativeLayout) findViewById(R.id.rel_topic);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.title_upload_sport_picture);
		getBtnRight().setText(getString(R.string.btn_upload));
		// The grid starts with only the plus tile.
		mPaths.add(ADD_IMAGE);
		addPictures(mPaths, mLLPictureContainer);
	}

	@Override
	protected void initListeners() {
		getBtnRight().setOnClickListener(this);
		mImBtnClean.setOnClickListener(this);
		mBtnLocation.setOnClickListener(this);
		mBtnTopic.setOnClickListener(this);
		mRelTopic.setOnClickListener(this);
	}

	/** 动态加载图片 */
	private void addPictures(final List<String[]> pictures,
			final LinearLayout parent) {
		// A null or empty list returns at once, leaving the container as it is.
		if (parent == null || pictures == null || pictures.size() == 0) {
			return;
		}
		parent.removeAllViews();
		parent.setOrientation(LinearLayout.VERTICAL);
		final int size = pictures.size();
		final int w = mScreenWidth;
		// Row count is the ceiling of size / 3. For example, 4 entries give 1 + 1 = 2 rows.
		for (int i = 0; i < size / COL_NUM + ((size % COL_NUM > 0) ? 1 : 0); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			final LinearLayout ll = new LinearLayout(mContext);
			if (i == 0) {
				params.setMargins(0, 0, 0, 0);
			} else {
				params.setMargins(0, mInterval, 0, 0);
			}
			ll.setLayoutParams(params);

			parent.addView(ll);

			// Tile side for three columns with four gaps. For example, width 1080 and gap 30 give
			// (1080 - 120) / 3 = 320 pixels.
			final int ww = (w - (mInterval * (COL_NUM + 1))) / COL_NUM;
			for (int j = 0; j < COL_NUM; j++) {
				final int position = i * COL_NUM + j;
				// Past the last entry the whole method returns, which only happens in the final
				// row.
				if (position >= size) {
					return;
				}
				final String[] paths = pictures.get(position);
				String path = paths[0];
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ww, ww);
				if (j == 0) {
					itemParams.setMargins(0, 0, 0, 0);
				} else {
					itemParams.setMargins(mInterval, 0, 0, 0);
				}

				final ImageView ivAvatar = new ImageView(mContext);
				ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (path == null || path.isEmpty()) {
					ivAvatar.setImageResource(Integer.valueOf(paths[1]));
				} else {
					// The tile shows the file at the same position in mPaths, while mImageMap
					// records the file from the list passed in. So mPaths must be at least as long
					// as pictures.
					String localhostPath = mPaths.get(position)[0];
					
					Log.i("UploadPicture",localhostPath);
					File file1 = new File(path);
					File file2 = new File(localhostPath);
					
					mImageMap.put(path,file1);
					Picasso.with(mContext).load(file2).resize(w/2, w/2).into(ivAvatar);
					
				}
				ll.addView(ivAvatar, itemParams);

				ivAvatar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onItemClick(v, position, paths);
					}
				});
			}
		}
	}

	/** 图片选择 */
	private void onItemClick(View target, int position, Object item) {
		// The plus tile sits at index mImages.size(), and with nine pictures every tap reopens the
		// picker. Otherwise the viewer gets an index into mImages, reversed from the display
		// order. For example, with 3 images, tile 0 maps to index 2.
		if (position == mImages.size() || mImages.size() == MAX_COUNT) {
			intentForPicture(JsonDecoder.objectToJson(mImages), MAX_COUNT);
		} else { 
			intentForPicture(OpenType.Type.EXAMINE.toInteger(), mImages, new ArrayList<String>(),
					mImages.size() - 1 - position, MAX_COUNT);
		}

	}

	/** 图片上传返回结果处理函数 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == REQUSET_CODE.REQUSET_PICTURE && data != null) {
			String json = data.getStringExtra("picture");
			mImages = JsonDecoder.jsonToObject(json,
					new TypeToken<List<String>>() {
					}.getType());
			// The old selection and file map are dropped before the new lists are built.
			mPaths.clear();
			mImageMap.clear();
			mPaths.add(ADD_IMAGE);
			addPictures(null, mLLPictureContainer);
			for (String path : mImages) {
				// Inserting at the front reverses the order. Chosen [a, b] gives [b, a, plus].
				mPaths.add(0, new String[] { path, null });
			}
			// Nine pictures plus the tile make 10 entries, so the tile is dropped. remove matches
			// the same ADD_IMAGE array instance.
			if(mPaths.size()>9){
				mPaths.remove(ADD_IMAGE);
			}
			/** 压缩的图 */
			String jsonTemp = data.getStringExtra("temppic");
			mImagesTemp = JsonDecoder.jsonToObject(jsonTemp,
					new TypeToken<List<String>>() {
					}.getType());
			mPathsTemp.clear();
			mPathsTemp.add(ADD_IMAGE);
			addPictures(null, mLLPictureContainer);
			for (String path : mImagesTemp) {
				mPathsTemp.add(0, new String[] { path, null });
			}
			if(mPaths.size()>9){
				mPathsTemp.remove(ADD_IMAGE);
			}
			// Only the compressed list is laid out, and this fills mImageMap with the compressed
			// files.
			addPictures(mPathsTemp, mLLPictureContainer);
		} else if (resultCode == RESULT_OK && data != null && requestCode == REQUSET_CODE.REQUSET_SITE) {
			String json = data.getStringExtra("Zone");
			if (json != null) {
				mTempZone = JsonDecoder.jsonToObject(json, Zone.class);
				// Coordinates are kept as strings for the request parameters.
				mLatitude = "" + mTempZone.getLatitude();
				mLongitude = "" + mTempZone.getLongitude();
				mBtnLocation.setText(mTempZone.getName());
			} else {
				mBtnLocation
						.setText(getString(R.string.btn_select_location));
			}

		} else if (resultCode == RESULT_OK && data != null && requestCode == REQUSET_CODE.REQUSET_TOPIC) {
			String json = data.getStringExtra("Topic");
			String strTopic = "";
			// Splits on '#' and re-wraps each non-empty piece. For "#a##b#" the pieces are "",
			// "a", "", "b": the label gets "#a#\n#b#\n" and uploadTopic becomes "#a#,#b#".
			uploadTopic = "";
			String[] strArray = json.split("#");
			for (int i = 0; i < strArray.length; i++) {
				if (strArray[i] != null && !strArray[i].isEmpty()) {
					String str = "#" + strArray[i] + "#\n";
					if (i != strArray.length - 1) {
						uploadTopic = uploadTopic + "#" + strArray[i] + "#,";
					} else {
						uploadTopic = uploadTopic + "#" + strArray[i] + "#";
					}

					strTopic = strTopic + str;
				}
			}
			mBtnTopic.setText(strTopic);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rel_topic:
			case R.id.btn_topic:
				// Sends the label with newlines removed, so "#a#\n#b#\n" goes back as "#a##b#",
				// the form the topic result parsing splits.
				intentDataForResult(AddTopicListActivity.class, mBtnTopic.getText().toString().replace("\n", ""),
						REQUSET_CODE.REQUSET_TOPIC);
				break;
			case R.id.imbtn_clean:
				// Clearing the coordinates makes the upload fall back to the device location.
				mLatitude = null;
				mLongitude = null;
				mBtnLocation
						.setText(getString(R.string.btn_select_location));
				break;
			case R.id.btn_location:
				intentDataForResult(SiteChooseActivity.class,
						JsonDecoder.objectToJson(null), REQUSET_CODE.REQUSET_SITE);
				break;
			case R.id.btn_right:
				String content = getText(mEtIdea);
				// Missing coordinates are filled from the application's LocationUtils before
				// validation, so this happens even when validation then fails.
				if(mLatitude==null || mLongitude==null){
				LocationUtils	location = GoApplication.getInstance().getLocationUtils();
				mLatitude = String.valueOf(location.getLatitude());
				mLongitude = String.valueOf(location.getLongitude());
				}
				
				// Checks run in order: empty text, then an empty mImageMap, which is the case when
				// no picture has been laid out.
				if (content == null || content.isEmpty()) {
					showText(R.string.toast_input_idea);
				} else if (mImageMap.size() == 0) {
					showText(R.string.toast_choose_sport_picture);
				} else {
					int type = getIntentType();
					// An intent type of -1 sends activeId as null.
					if(type==-1){
						uploadPictures(mContext, null, content, uploadTopic);
					} else {
						uploadPictures(mContext, type, content, uploadTopic);
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Temporary cropped pictures are deleted when the user backs out.
		BitmapCropUtil.cleanTempPic();
	}

	/** 上传图片 */
	private void uploadPictures(Context context, final Object type4Id,
			final String content, final String topic) {
		showLoad(context);
		final API<String> api = new API<String>(context,TIME_OUT) {
			@Override
			public void success(String arg0) {
				// On success, it also finishes the activity held in appointActivity.mInstance,
				// clears the temporary pictures and closes this screen with RESULT_OK.
				loadDismiss();
				setResult(RESULT_OK);
				appointActivity.mInstance.finish();
				BitmapCropUtil.cleanTempPic();
				showText("上传成功");
				finish();
			}

			@Override
			public void failure(HttpException arg0, String arg1) {
				loadDismiss();
			}
		};
		new Thread(new Runnable() {
			RequestParams params;
			private static final String HEAD = "command=Save&o=Invitation&idea=%s&address=%s&nameList=%s";
			{
				params = new RequestParams();
			}

			@Override
			public void run() {
				int count = 0;
				// Files are named image1, image2 and so on in HashMap key order, which is not tied
				// to display order.
				for (String key : mImageMap.keySet()) {
					try {
						File file = mImageMap.get(key);
						count++;
						params.put("image" + count,file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				params.put("command", "Save");
				params.put("o", "Invitation");
				params.put("userId", Constants.CACHES.USER.getId());
				params.put("activeId", type4Id);
				params.put("longitude", mLongitude);
				params.put("latitude", mLatitude);
				params.put("nameList", topic);
				String str = getText(mBtnLocation);
				String text = "";
				// The location label counts as an address only when it differs from the
				// placeholder text. Otherwise the address is empty.
				if(str!=null && !str.equals(getString(R.string.btn_select_location))){
					text = str;
				}
				// Text, address and topics go URL-encoded into the query string. The topics are
				// also sent as the nameList parameter.
				final String url = net.quanotec.app.base.common.Constants.URL.getAPI("api", null)+ String.format(HEAD,
						api.getURLEncoder(content),api.getURLEncoder(text) ,api.getURLEncoder(topic));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						api.request(url, params, String.class);
					}
				});
			}
		}).start();
	}
}
