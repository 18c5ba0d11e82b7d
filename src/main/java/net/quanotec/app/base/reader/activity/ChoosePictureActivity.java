/*
 * Lets the user pick up to a given number of device images from a grid and returns the picked
 * paths together with compressed JPEG copies. initDatas reads the limit and the preselected paths
 * from the intent, and relies on initViews having already found the views. It lists the
 * preselected paths first, then every media store image newest first, skipping duplicates. Item
 * clicks toggle the selection. The done button compresses each pick into the cache directory and
 * returns both lists as JSON, while back returns RESULT_CANCELED.
 */
package net.quanotec.app.base.reader.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 从设备图片中多选
 * <p>
 * intent_data：已选图片路径的json，intent_type：最多选择张数<br>
 * 返回RESULT_OK，picture：所选路径的json，temppic：压缩后图片路径的json
 */
public class ChoosePictureActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 压缩图的最大边长 */
	private static final int MAX_SIDE = 1280;

	private GridView mGvPictures;
	private Button mBtnBack;
	private Button mBtnComplete;
	private PictureAdapter mAdapter;

	/**
	 * Paths in grid order; grid positions index into this list.
	 */
	private List<String> mPictures = new ArrayList<String>();
	/**
	 * Paths in the order they were picked, which sets the order of both returned lists.
	 */
	private List<String> mSelected = new ArrayList<String>();
	/**
	 * Compared with >=, so a limit of 0 blocks every new pick.
	 */
	private int mMaxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_choose_picture);
	}

	@Override
	protected void initViews() {
		mGvPictures = (GridView) findViewById(R.id.reader_gv_pictures);
		mBtnBack = (Button) findViewById(R.id.reader_btn_back);
		mBtnComplete = (Button) findViewById(R.id.reader_btn_complete);
	}

	@Override
	protected void initDatas() {
		// The limit comes from the intent type, and the preselected paths come from the intent
		// data as a JSON list of strings.
		mMaxCount = getIntentType();
		List<String> selected = JsonDecoder.jsonToObject(getIntentData(),
				new TypeToken<List<String>>() {
				}.getType());
		// A null result leaves the selection empty.
		if (selected != null) {
			mSelected.addAll(selected);
		}
		// 已选但不在媒体库中的图片也列出
		for (String path : mSelected) {
			// Preselected paths go first, so they stay listed even when the media store does not
			// return them.
			mPictures.add(path);
		}
		// Reads only the file path column, newest images first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips paths already listed and rows with no path. Preselected paths found here
				// are not added twice.
				if (path != null && !mPictures.contains(path)) {
					mPictures.add(path);
				}
			}
			cursor.close();
		}
		mAdapter = new PictureAdapter();
		mGvPictures.setAdapter(mAdapter);
		// Shows the starting count, e.g. "2/9" when two pictures come preselected and the limit is
		// 9.
		updateComplete();
	}

	@Override
	protected void initListeners() {
		mBtnBack.setOnClickListener(this);
		mBtnComplete.setOnClickListener(this);
		mGvPictures.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == mBtnComplete) {
			List<String> temps = new ArrayList<String>();
			for (int i = 0; i < mSelected.size(); i++) {
				// Compresses each pick in turn on the click thread; the index keeps file names
				// apart within one click.
				temps.add(compress(mSelected.get(i), i));
			}
			Intent data = new Intent();
			// The two lists line up by position. A pick that could not be compressed appears as
			// the same path in both.
			data.putExtra(Constants.KEY.PICTURE, JsonDecoder.objectToJson(mSelected));
			data.putExtra(Constants.KEY.TEMPPIC, JsonDecoder.objectToJson(temps));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mPictures.get(position);
		// Deselecting always works, even at the limit.
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxCount) {
			showText("最多选择" + mMaxCount + "张图片");
			return;
		} else {
			mSelected.add(path);
		}
		// Redraws the grid so the check boxes follow the selection.
		mAdapter.notifyDataSetChanged();
		updateComplete();
	}

	private void updateComplete() {
		mBtnComplete.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
	}

	/**
	 * 压缩成jpg存入缓存目录，不能解码时用原图
	 */
	private String compress(String path, int index) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample until both sides fit within MAX_SIDE, e.g. 4000x3000 needs 4,
			// giving 1000x750.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			// New options, so inJustDecodeBounds is off and pixels are decoded.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return path;
			}
			// The timestamp and index keep names unique across calls and within one call.
			File file = new File(getCacheDir(), "temppic_" + System.currentTimeMillis() + "_" + index
					+ ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// The quality is Constants.CLARITY scaled to the 0-100 range.
			bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (Constants.CLARITY * 100), out);
			out.close();
			// Recycled right after writing, since only the file path is returned.
			bitmap.recycle();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public String getItem(int position) {
			return mPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and the image and check state are set again on every call.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.reader_item_picture, null);
			}
			ImageView ivPicture = (ImageView) convertView.findViewById(R.id.reader_iv_picture);
			CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.reader_cb_check);
			String path = getItem(position);
			mImageLoader.displayImage("file://" + path, ivPicture, mContentOptions);
			// The check state is rebuilt from mSelected each time the row is bound.
			cbCheck.setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
