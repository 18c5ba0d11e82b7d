/*
 * Collects an avatar image, a nickname and a sex choice during registration. Tapping the avatar
 * opens an IconPopup. The popup's result comes back through onActivityResult, goes to the popup's
 * getStartPhotoZoom, and ends in onSave with a file path that is displayed rounded and kept in
 * mBitmapAvatar. The sex radio group sets mSex. updateUserInfo receives the RegisterAcivity as an
 * argument. When every value passes its check, it writes the values into that activity's mParams
 * and calls completeInfo.
 */
package com.torvaria.app.go.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvaria.app.go.R;
import com.torvaria.app.go.RegisterAcivity;
import com.torvaria.app.go.utils.Utils;
import com.torvaria.app.go.views.IconPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        IconPopup.OnSaveListener {
    /**
     * 最多添加1张
     */
    public static final int MAX_COUNT = 1;

    private ImageView mIvAvatar;
    private Button mBtnNext;
    private EditText mEtNickname;
    private RadioGroup mRgSex;

    private List<String> mImages = new ArrayList<String>();

    public DisplayImageOptions mOptions;
    private IconPopup mIconPopup;

    /**
     * Local file path of the chosen avatar, set only by onSave with a non-empty path. While it is
     * null, updateUserInfo refuses to submit.
     */
    private String mBitmapAvatar;
    /**
     * -1 means no sex has been chosen yet. onCheckedChanged sets 1 for man and 2 for woman.
     */
    private int mSex = -1;
    private TextView mTvSex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar, container, false);
    }

    @Override
    public void initView() {
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
        mIvAvatar = (ImageView) findViewById(R.id.ib_avatar);

        getBase().getBtnRight().setBackgroundDrawable(getBase().getResources().getDrawable(R.color.color_ff));

        // The rounding radius given to RoundedBitmapDisplayer is the edit-text height in pixels.
        // The same default drawable is used while loading, for an empty URI and on failure.
        int size = getResources().getDimensionPixelSize(R.dimen.height_edittext);
        mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar_cricle)
                .showImageForEmptyUri(R.drawable.default_avatar_cricle)
                .showImageOnFail(R.drawable.default_avatar_cricle).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(size)).build();

        mIconPopup = new IconPopup(getActivity());
    }

    @Override
    public void initDatas() {
    }

    @Override
    public void initListener() {
        mBtnNext.setOnClickListener(this);
        mRgSex.setOnCheckedChangeListener(this);
        mIvAvatar.setOnClickListener(this);
        mIconPopup.setOnSaveListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_avatar:
            mIconPopup.showAtLocation(v);
            break;
        }
    }

    /**
     * 完善用户个人信息
     */
    public void updateUserInfo(RegisterAcivity acivity) {
        // The checks run in a fixed order: avatar, empty nickname, nickname format, sex. Only the
        // first failure is shown as a toast, and nothing goes into mParams unless every check
        // passes.
        String nickname = acivity.getText(mEtNickname);
        if (mBitmapAvatar == null) {
            acivity.showText(R.string.toast_choose_avatar);
        } else if (nickname == null || nickname.isEmpty()) {
            acivity.showText(R.string.toast_input_nickname);
        } else if (!Utils.isNickname(nickname)) {
            acivity.showText(R.string.toast_nickname_error);
        } else if (mSex == -1) {
            acivity.showText(R.string.toast_choose_sex);
        } else {
            try {
                // The avatar file is Base64-encoded into the request. If encoding throws, the
                // error is only printed, and nickname, sex and completeInfo still run.
                acivity.mParams.put("avatar", net.quanotec.app.base.utils.Utils.encodeBase64File(mBitmapAvatar));
            } catch (Exception e) {
                e.printStackTrace();
            }
            acivity.mParams.put("nickname", nickname);
            acivity.mParams.put("sex", String.valueOf(mSex));
            acivity.completeInfo();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        // 男
        case R.id.rb_man:
            mSex = 1;
            break;
        // 女
        case R.id.rb_women:
            mSex = 2;
            break;
        }

        // The label is refreshed after every change. A checked id other than the two buttons
        // leaves mSex as it was.
        mTvSex.setText(Utils.getSex(getActivity(), mSex));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getBase().RESULT_OK) {
            if (resultCode == getBase().RESULT_OK) {
                try {
                    // The popup interprets requestCode and data itself. Any exception here is
                    // reported with the no-SD-card toast.
                    mIconPopup.getStartPhotoZoom(requestCode, data);
                } catch (Exception ex) {
                    getBase().showText(R.string.toast_no_sdcard);
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSave(String path) {
        // A null or empty path leaves both the displayed image and mBitmapAvatar unchanged.
        if (path != null && !path.isEmpty()) {
            // The path is turned into a file URI string so the image loader can read the local
            // file.
            getBase().mImageLoader.displayImage(Uri.fromFile(new File(path)).toString(), mIvAvatar, mOptions);
            mBitmapAvatar = path;
        }
    }
}
