/*
 * Shows one banner image at full size and, when tapped, opens a picture viewer over the whole
 * banner list. newInstance sets the banner, setDatas supplies the list, and setPosition sets the
 * index to open at. Only the banner and the last-picture flag survive recreation, saved as JSON
 * and a boolean. The image view is built in code: a local resource is shown when the banner has
 * one and no URL; otherwise the URL is loaded through Universal Image Loader, whose listener
 * switches the scale type as loading proceeds.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.entitys.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.reader.picture.OpenType;
import net.quanotec.app.base.utils.JsonDecoder;

public class InvitationFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String KEY_CONTENT = "BannerFragment:Content";
	private static final String KEY_ISLASTPIC = "BannerFragment:IsLastPic";
	private Banner mContent;
	private boolean mIsLastPic;
	private DisplayImageOptions mOptions;
	private ImageView mImageView;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Starts empty, so a tap before setDatas passes an empty URL list to the picture viewer.
	 */
	private List<Banner> mBanners = new ArrayList<Banner>();
	/**
	 * Index handed to the picture viewer, which stays 0 unless setPosition is called.
	 */
	private int mPosition;

	/**
	 * Fields are set directly rather than through arguments, so after the system recreates the
	 * fragment they come only from the saved state restored in onCreateView.
	 */
	public static InvitationFragment newInstance(Banner content,
			boolean isLastPic) {
		InvitationFragment f = new InvitationFragment();
		f.mContent = content;
		f.mIsLastPic = isLastPic;
		return f;
	}

	public void setDatas(List<Banner> banners) {
		mBanners = banners;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved state overrides the fields. Without it, mContent must already be set by
		// newInstance, since it is dereferenced below.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			String json = savedInstanceState.getString(KEY_CONTENT);
			mContent = JsonDecoder.jsonToObject(json, Banner.class);
			mIsLastPic = savedInstanceState.getBoolean(KEY_ISLASTPIC);
		}
		// The placeholder shows while loading, the failure image shows for an empty URL or a
		// failed load, and loaded images are cached in memory.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_s)
				.showImageForEmptyUri(R.drawable.img_loading_failure_s)
				.showImageOnFail(R.drawable.img_loading_failure_s)
				.cacheInMemory(true).build();
		mImageView = new ImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// CENTER keeps placeholder drawables unscaled, while CENTER_CROP is used only for a real
		// image, cropped to fill the view.
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mImageView.setBackgroundColor(Color.WHITE);
		final String news_image = mContent.getImage();
		int resId = mContent.getBetaResId();
		// The local resource is used only when its id is non-zero and the URL is null. A banner
		// that has both takes the URL path.
		if (resId != 0 && news_image == null) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setImageResource(resId);
			return mImageView;
		} else {
			// Every callback sets CENTER except a completed load with a non-null bitmap, so
			// placeholder and failure images stay unscaled.
			mImageLoader.displayImage(news_image, mImageView, mOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mImageView.setScaleType(ImageView.ScaleType.CENTER);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							mImageView.setScaleType(ImageView.ScaleType.CENTER);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							} else {
								mImageView.setScaleType(ImageView.ScaleType.CENTER);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mImageView.setScaleType(ImageView.ScaleType.CENTER);
						}
					});
			return mImageView;
		}
	}

	@Override
	public void initView() {
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click listener is attached here, after onCreateView has built mImageView.
		mImageView.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, JsonDecoder.objectToJson(mContent));
		outState.putBoolean(KEY_ISLASTPIC, mIsLastPic);
	}

	@Override
	public void onClick(View v) {
		// Collects image URLs from the banners in list order, so mPosition indexes into that same
		// order.
		List<String> datas = new ArrayList<String>();
		for (Banner banner : mBanners) {
			datas.add(banner.getImage());
		}
		// No descriptions are supplied, and an empty list is passed in their place.
		List<String> descs = new ArrayList<String>();
		getBase().intentForPicture(OpenType.Type.EXAMINE.toInteger(), datas,
				descs, mPosition, 0);
	}

	public void setPosition(int postion) {
		this.mPosition = postion;
	}

}
