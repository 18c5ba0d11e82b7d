/*
 * Bottom-sheet popup that lets the user take a photo or pick one from the gallery. It crops the
 * chosen image to a square and saves it as a PNG on external storage. A click launches the camera
 * or the picker for a result, and the host must pass each result back through getStartPhotoZoom.
 * That method starts the crop activity for camera and gallery results. The crop result is written
 * to disk, its path goes into Constants.IMAGE_PATH, and the path is handed to the OnSaveListener.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvaria.app.go.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.quanotec.app.base.ApplocationBasePopup;
import net.quanotec.app.base.common.Constants;

public class IconPopup extends ApplocationBasePopup implements
		View.OnClickListener {
	private View mLLContent;
	private static final int CROP = 350;
	private OnSaveListener mSaveListener;
	/**
	 * Static, so the name and the camera Uri are shared by all instances and outlive this popup
	 * for the life of the process.
	 */
	private static String mImageName;
	public static final int REQUEST_CODE_1 = 1111;
	public static final int REQUEST_CODE_2 = 2222;
	public static final int REQUEST_CODE_3 = 3333;
	/**
	 * Set just before the camera launches; the camera result carries no Uri, so the crop step
	 * reads this field instead.
	 */
	private static Uri mUri = null;

	public IconPopup(Context context) {
		super(context);
		setContentView(R.layout.pop_icon);
		setStyle(0);
		setCancelable(true);
		setBackground(0);
		Button btnCamera = (Button) findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(this);
		Button btnPhoto = (Button) findViewById(R.id.btn_photo);
		btnPhoto.setOnClickListener(this);
		final Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		FrameLayout containerView = this.getContainerView();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				SREEN_WIDTH, SREEN_HEIGHT);
		layoutParams.gravity = Gravity.BOTTOM;
		containerView.setLayoutParams(layoutParams);
		// A tap on the container outside the content acts like Cancel and slides the sheet out.
		containerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IconPopup.this.onClick(btnCancel);
			}
		});
		mLLContent = findViewById(R.id.ll_content);
	}

	/**
	 * Dispatches on the request code of a forwarded activity result; unknown codes are ignored.
	 */
	public void getStartPhotoZoom(int requestCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_1:
			try {
				startPhotoZoom(mUri);
			} catch (Exception e) {
				showToast(R.string.toast_no_sdcard);
				e.printStackTrace();
			}
			break;
		case REQUEST_CODE_2:
			try {
				// The gallery result carries the chosen image's Uri in its data.
				startPhotoZoom(data.getData());
			} catch (Exception e) {
				showToast(R.string.toast_no_sdcard);
				e.printStackTrace();
			}
			break;
		case REQUEST_CODE_3:
			try {
				// A cancelled crop returns null data, and then nothing is saved.
				if (data != null) {
					setPicToView(data);
				}
			} catch (Exception e) {
				showToast(R.string.toast_no_sdcard);
				e.printStackTrace();
			}
			break;
		}
	}

	public void setOnSaveListener(OnSaveListener saveListener) {
		mSaveListener = saveListener;
	}

	/**
	 * Requests a 1:1 crop of 350 by 350 px, returned inline as a bitmap extra under "data", with
	 * the result coming back as REQUEST_CODE_3.
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			Intent intentPic = new Intent("com.android.camera.action.CROP");
			intentPic.setDataAndType(uri, "image/*");
			// 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
			intentPic.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intentPic.putExtra("aspectX", 1);
			intentPic.putExtra("aspectY", 1);
			// outputX,outputY 是剪裁图片的宽高
			intentPic.putExtra("outputX", CROP);
			intentPic.putExtra("outputY", CROP);
			intentPic.putExtra("return-data", true);
			startActivityForResult(intentPic, REQUEST_CODE_3);
		} catch (Exception e) {
			showToast(R.string.toast_no_sdcard);
			e.printStackTrace();
		}
	}

	private void setPicToView(Intent picdata) {
		try {
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				// write returns null on failure, and then IMAGE_PATH and the listener both receive
				// null.
				Constants.IMAGE_PATH = write(photo);

				if (mSaveListener != null) {
					mSaveListener.onSave(Constants.IMAGE_PATH);
				}
			}
		} catch (Exception e) {
			showToast(R.string.toast_no_sdcard);
			e.printStackTrace();
		}
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Creates the storage directory if needed and writes to the file named on the most recent
	 * click.
	 */
	private String write(Bitmap bm) {
		try {
			File file = new File(Constants.getSDPath());
			if (!file.exists()) {
				file.mkdirs();
			}
			File file1 = new File(Constants.getSDPath(), mImageName);
			try {
				FileOutputStream out = new FileOutputStream(file1);
				out.write(Bitmap2Bytes(bm));
				out.flush();
				out.close();
				return file1.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			showToast(R.string.toast_no_sdcard);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void showAtLocation(View anchor) {
		super.showAtLocation(anchor);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_bottom);
		mLLContent.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		try {
			// A new timestamped name is made on every click, Cancel included, so the saved file
			// takes the name from the last click.
			mImageName = "UQIGO_ICON_" + System.currentTimeMillis() + ".png";
			String savePath = Constants.getSDPath();
			super.onClick(v);
			switch (v.getId()) {
			case R.id.btn_camera:
				if (!Constants.isExistSD()) {
					showToast(R.string.toast_no_sdcard);
					return;
				}
				File sdcardTempFile = new File(savePath, mImageName);

				// The camera writes its full-size image to this file, which later becomes the crop
				// source.
				mUri = Uri.fromFile(sdcardTempFile);
				Intent intentImage = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentImage.addCategory(Intent.CATEGORY_DEFAULT);
				intentImage.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				startActivityForResult(intentImage, REQUEST_CODE_1);
				break;
			case R.id.btn_photo:
				if (!Constants.isExistSD()) {
					showToast(R.string.toast_no_sdcard);
					return;
				}
				// Picks from external-storage images; the choice returns as REQUEST_CODE_2.
				Intent intentPick = new Intent(Intent.ACTION_PICK, null);
				intentPick.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intentPick, REQUEST_CODE_2);
				break;
			case R.id.btn_cancel:
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_out_to_bottom);
				mLLContent.startAnimation(animation);
				// The listener is attached right after start, before the first animation frame
				// runs, so dismiss still fires at the end of the slide-out.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						dismiss();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dismiss();
					}
				});
				break;
			}
		} catch (Exception e) {
			showToast(R.string.toast_no_sdcard);
			e.printStackTrace();
		}
	}

	/**
	 * Receives the saved file path, or null when writing failed.
	 */
	public interface OnSaveListener {
		public void onSave(String objects);
	}
}
