/*
 * Shows one banner as a full-size ImageView and handles taps on it. newInstance sets the Banner
 * and a last-picture flag on a new fragment. onCreateView shows either a bundled resource or an
 * image loaded from a URL. onActivityCreated attaches the click listener once the view exists. On
 * a tap, a type-0 banner with a URL opens SysMessageDetailActivity with the banner as JSON and
 * records the click. Any other type opens the linked activity's detail.
 */
package com.torvaria.app.go.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.SysMessageDetailActivity;
import com.torvaria.app.go.entitys.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.quanotec.app.base.utils.JsonDecoder;

public class BannerFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_CONTENT = "BannerFragment:Content";

    private static final String KEY_ISLASTPIC = "BannerFragment:IsLastPic";

    private Banner mContent;

    private boolean mIsLastPic;

    public BannerFragment() {
    }

    public BannerFragment newInstance(Banner content, boolean isLastPic) {
        BannerFragment fragment = new BannerFragment();
        fragment.mContent = content;
        fragment.mIsLastPic = isLastPic;
        return fragment;
    }

    /**
     * viewpager使用的图片
     */
    private ImageView mImageView;
    private DisplayImageOptions mOptions;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            savedInstanceState.getString(KEY_CONTENT);
            mIsLastPic = savedInstanceState.getBoolean(KEY_ISLASTPIC);
        }

        // Loading and failure placeholders use the small loading images. Only disk caching is
        // requested for this banner.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_s)
                .showImageForEmptyUri(R.drawable.img_loading_failure_s)
                .showImageOnFail(R.drawable.img_loading_failure_s).cacheOnDisc(true).build();

        mImageView = new ImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER keeps a placeholder drawable at its own size. The listener below switches to
        // CENTER_CROP only when a real bitmap arrives.
        mImageView.setScaleType(ImageView.ScaleType.CENTER);

        String image = null;
        int betaResId = 0;
        if (mContent != null) {
            image = mContent.getImage();
            betaResId = mContent.getBetaResId();
        }

        // The bundled resource is used only when the banner has a non-zero resource id and no
        // image URL. With a URL, or with no banner at all, the loader runs instead, and a null URL
        // there shows the empty-URI placeholder.
        if (betaResId != 0 && image == null) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageResource(betaResId);
        } else {
            mImageLoader.displayImage(image, mImageView, mOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A completed load can still deliver a null bitmap. In that case the centred
                    // placeholder scaling is kept instead of cropping.
                    if (loadedImage != null) {
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        mImageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                }
            });
        }
        return mImageView;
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

        // The listener is attached here, after the base class's onActivityCreated has run the init
        // hooks, because mImageView only exists once onCreateView has returned.
        mImageView.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ISLASTPIC, mIsLastPic);
    }

    @Override
    public void onClick(View v) {
        // 点击跳转: 0链接 1活动
        if (mContent == null) {
            // A fragment created without a banner ignores taps.
            return;
        }
        Log.i("test", "onClick  " + mContent.getUrl());
        // ID==-1是第一次默认广告不能点击
        if (mContent.getId() != -1) {
            // An id of -1 is never clickable. Type 0 is a link and needs a URL, and any other type
            // is treated as an activity and opened by active_id. Example: id 5, type 0, URL set
            // opens the detail screen and records one click for id 5. Id 5, type 0, null URL does
            // nothing.
            if(mContent.getType()==0){
                if (mContent.getUrl() != null) {
                    // The whole banner is passed as JSON to the detail screen. The trailing 1 is
                    // passed through to intentType unchanged.
                    getBase().intentType(SysMessageDetailActivity.class, JsonDecoder.objectToJson(mContent), 1);
                    getBase().ClickAd(getBase(), mContent.getId()); // 统计广告点击次数
                }
            } else{
                getBase().getActiveDetail(getActivity(), mContent.getActive_id(), 1);
            }

        }
    }
}
