/*
 * Collects a title, description, topics and location for a recorded video, then posts the clip and
 * a JPEG of one of its frames to the server. On setup it fetches a publish-help text and reads the
 * video path, challenge id and upload type from the intent. It then takes a frame with
 * MediaMetadataRetriever and saves it as a temporary image. The topic and site pickers return
 * through onActivityResult, which fills uploadTopic and the coordinates. The upload button checks
 * the fields and calls uploadPictures; its success handler, like the back key, runs UploadSucsess
 * to finish the activities held by the application and mark the challenge list as uploaded.
 */
package com.torvaria.app.go.uploadvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.AddTopicListActivity;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.SiteChooseActivity;
import com.torvaria.app.go.activityweb.ChallengeVideoListActivity;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.appointActivity;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.VideoPublishInfo;
import com.torvaria.app.go.entitys.Zone;
import com.torvaria.app.go.utils.BitMapUtil;
import com.torvaria.app.go.utils.BitmapCropUtil;
import com.torvaria.app.go.video.ImitationVideoActivity;
import com.torvaria.app.go.video.SelfCreateVidoActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Placeholder entry made of a null path plus the drawable id as text. initDatas adds it to
   * mPaths as the first item.
   */
  public static final String[]      ADD_IMAGE                         = { null, String.valueOf(R.drawable.btn_plus_picture) };

  /**
   * 最大选择图片数目
   */
  public static final int           MAX_COUNT                         = 9;
  /**
   * GridView 默认列数
   */
  public static final int           COL_NUM                           = 3;
  /**
   * Timeout passed to both API instances built in this class.
   */
  public static final int           TIME_OUT                          = 50000;

  private ImageButton               mImBtnClean;
  private Button                    mBtnTopic;
  private Button                    mBtnLocation;
  private EditText                  mEtIdea;
  private EditText                  mEtTitle;
  private ImageView                 mIvUploadVideo;
  private RelativeLayout            mRelTopic;
  private LinearLayout              mLLPictureContainer;
  private RadioGroup                mRgChooseNum;
  private LinearLayout              mLlVideoTitle;
  private TextView                  mTvVideoExplain;
  /**
   * Value 2 selects imitation mode. Any other value follows the self-shot path in validation and
   * in UploadSucsess.
   */
  private int                       uploadetype;
  /** 上传图片相关 */
  private List<String>              mImages                           = new ArrayList<String>();
  private List<String[]>            mPaths                            = new ArrayList<String[]>();  // 要显示图片路径的集合
  private Map<String, File>         mImageMap                         = new HashMap<String, File>();
  private int                       mInterval;
  private String                    mLatitude;
  private String                    mLongitude;
  private Zone                      mTempZone;
  private String                    mChangleVideoId;
  /**
   * Topics joined as "#a#,#b#" and sent as nameList. It stays empty until a topic is picked.
   */
  private String                    uploadTopic                       = "";
  /**
   * Set to 1 once a frame has been shown. The upload is refused while it is 0.
   */
  private int                       IsHaveVideo                       = 0;
  private static final int          VIDEO_TITLE_MAX_LENGTH            = 24;                         // 视频标题最大长度
  private static final int          VIDEO_TITLE_MIN_LENGTH            = 1;                          // 视频标题最小长度
  /**
   * Sent as videoType: 0 for the solo button, 1 for any other checked button.
   */
  private int                       PeopleType                        = 0;                          // 参与人数
  private String                    VideoPath                         = "";                         // 上一页面得到的视频路径

  /**
   * Base name of the saved frame. Appending Bitmap.CompressFormat.JPEG adds the enum name, giving
   * "VideoImage.JPEG".
   */
  private static String             VIDEOIMAGE                        = "VideoImage.";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_video);
  }

  public void onResume() {
    super.onResume();
    // Hides any loading indicator still showing when the screen returns.
    loadDismiss();
  }

  @Override
  protected void initViews() {
    mLLPictureContainer = (LinearLayout) findViewById(R.id.ll_picture_container);
    mInterval = getResources().getDimensionPixelOffset(R.dimen.padding_edit);
    mEtIdea = (EditText) findViewById(R.id.et_idea);
    mBtnLocation = (Button) findViewById(R.id.btn_location);
    mImBtnClean = (ImageButton) findViewById(R.id.imbtn_clean);
    mBtnTopic = (Button) findViewById(R.id.btn_topic);
    mRelTopic = (RelativeLayout) findViewById(R.id.rel_topic);
    mIvUploadVideo = (ImageView) findViewById(R.id.iv_upload_video);
    mEtTitle = (EditText) findViewById(R.id.et_title);
    mRgChooseNum = (RadioGroup) findViewById(R.id.rg_choose_num);
    mLlVideoTitle = (LinearLayout) findViewById(R.id.ll_video_title);
    mTvVideoExplain = (TextView) findViewById(R.id.tv_video_explain);
  }

  @Override
  protected void initDatas() {
    setTitle("上传视频");
    getBtnRight().setText(getString(R.string.btn_upload));
    Getinfo(mContext);
    mPaths.add(ADD_IMAGE);
    VideoPath = getIntent().getStringExtra("file_path");
    // A missing paramId reads as 0, so byinvitationId is sent as the string "0".
    mChangleVideoId = getIntent().getIntExtra("paramId", 0) + "";
    uploadetype = getIntent().getIntExtra("uploadetype", 0);
    if (uploadetype == 2) {// 说明是模仿类型的
      mRgChooseNum.setVisibility(View.GONE);
      mLlVideoTitle.setVisibility(View.GONE);
      mTvVideoExplain.setVisibility(View.GONE);
    }
    Log.i("test", "呵呵打" + VideoPath + "  " + mChangleVideoId);
    // 创建MediaMetadataRetriever对象
    MediaMetadataRetriever media = new MediaMetadataRetriever();
    // 将VideoPath赋值
    media.setDataSource(VideoPath);
    // 此时得到一个Bitmap
    Bitmap bitmap = media.getFrameAtTime();
    // 显示到mImageView
    mIvUploadVideo.setImageBitmap(bitmap);
    IsHaveVideo = 1;
    // 压缩视频的图片并保存到本地
    try {
      // uploadPictures later rebuilds this name under BitmapCropUtil.TEMPFILE to find the image,
      // so both places must build it the same way.
      new BitMapUtil().saveBitmap(bitmap, VIDEOIMAGE + Bitmap.CompressFormat.JPEG);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void initListeners() {
    getBtnRight().setOnClickListener(this);
    mImBtnClean.setOnClickListener(this);
    mBtnTopic.setOnClickListener(this);
    mRelTopic.setOnClickListener(this);
    mIvUploadVideo.setOnClickListener(this);
    mRgChooseNum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        int radioButtonId = group.getCheckedRadioButtonId();
        // The choice is made from checkedId; any button other than rb_solo counts as the pair
        // option.
        if (checkedId == R.id.rb_solo) {
          // 单人模式
          PeopleType = 0;
        } else {
          // 双人模式
          PeopleType = 1;
        }

      }
    });
  }

  /**
   * 选择地点、话题 返回结果
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUSET_CODE.REQUSET_SITE && data != null) {
        String json = data.getStringExtra("Zone");
        if (null != json) {
          // The picked zone provides the coordinates sent with the upload, and its name becomes
          // the location button's text.
          mTempZone = JsonDecoder.jsonToObject(json, Zone.class);
          mLatitude = mTempZone.getLatitude() + "";
          mLongitude = mTempZone.getLongitude() + "";
          mBtnLocation.setText(mTempZone.getName());
        } else {
          mBtnLocation.setText(getString(R.string.btn_select_location));
        }

      } else if (data != null && requestCode == REQUSET_CODE.REQUSET_TOPIC) {
        String text = data.getStringExtra("Topic");
        String BtnText = "";
        uploadTopic = "";
        // 分开text
        String[] split = text.split("#");
        for (int i = 0; i < split.length; i++) {
          if (split[i] != null && !split[i].isEmpty()) {
            String s = "#" + split[i] + "#" + "\n";
            if (i != split.length - 1) {
              uploadTopic += "#" + split[i] + "#" + ",";
            } else {
              uploadTopic += "#" + split[i] + "#";
            }
            BtnText += s;
          }
        }
        mBtnTopic.setText(BtnText);

      } else if (requestCode == REQUSET_CODE.REQUSET_VIDEO) {

        String filePath = Environment.getExternalStorageDirectory().getPath();
        // 创建MediaMetadataRetriever对象
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        // 此时得到一个Bitmap
        Bitmap bitmap = media.getFrameAtTime();

        // 显示到mImageView
        mIvUploadVideo.setImageBitmap(bitmap);
        // Marks a video as present for the upload check.
        IsHaveVideo = 1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.iv_right:
      UploadSucsess();
      break;
    case R.id.rel_topic:
    case R.id.btn_topic:
      // The current topic text, with its newlines removed, is passed to the topic picker as its
      // data.
      intentDataForResult(AddTopicListActivity.class, mBtnTopic.getText().toString().replace("\n", ""), REQUSET_CODE.REQUSET_TOPIC);
      break;
    case R.id.imbtn_clean:
      mBtnLocation.setText(getString(R.string.btn_select_location));
      break;
    case R.id.btn_location:
      intentDataForResult(SiteChooseActivity.class, JsonDecoder.objectToJson(null), REQUSET_CODE.REQUSET_SITE);
      break;
    case R.id.btn_right:
      String idea = getText(mEtIdea);
      String title = getText(mEtTitle);
      // Length as measured by Utils.chineseLength. Outside imitation mode it must fall within 1 to
      // 24 inclusive.
      int titleLength = Utils.chineseLength(title);
      // If no site was picked, the coordinates come from the application's LocationUtils.
      if (mLatitude == null || mLongitude == null) {
        LocationUtils locationUtils = GoApplication.getInstance().getLocationUtils();
        mLatitude = String.valueOf(locationUtils.getLatitude());
        mLongitude = String.valueOf(locationUtils.getLongitude());
      }
      if (uploadetype != 2) {
        if (title == null || title.isEmpty()) {
          showText("标题不能为空");
          break;
        }
      }
      if (uploadetype != 2) {
        // 长度限制
        if (titleLength >= VIDEO_TITLE_MIN_LENGTH && titleLength <= VIDEO_TITLE_MAX_LENGTH) {

        } else {
          showText(R.string.toast_video_title_length_error);
          break;
        }
      }
      // A description is required in both modes. In mode 2 it is also sent as the video name.
      if (idea == null || idea.isEmpty()) {
        showText(R.string.toast_input_idea);
        break;
      } else if (IsHaveVideo == 0) {
        showText("视屏不能为空");
        break;
      }
      if (uploadetype == 2) {// 模仿练习
        uploadPictures(mContext, idea, uploadTopic, idea);
      } else {
        uploadPictures(mContext, idea, uploadTopic, title);
      }

      break;
    default:
      break;
    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Leaving also deletes the temporary pictures and runs UploadSucsess, which finishes the
    // listed activities just as a successful upload does.
    BitmapCropUtil.cleanTempPic();
    UploadSucsess();
  }

  private void uploadPictures(final Context context, String ideaText, String dianBo, String videoname) {

    showLoad(context);
    // On success the loader is hidden and RESULT_OK is set. appointActivity.mInstance and the
    // listed activities are finished, the temporary pictures are cleared, and then this activity
    // closes.
    API<String> api = new API<String>(context, TIME_OUT) {

      @Override
      public void success(String arg0) {
        UploadVideoActivity.this.loadDismiss();
        UploadVideoActivity.this.setResult(RESULT_OK);
        appointActivity.mInstance.finish();
        BitmapCropUtil.cleanTempPic();
        showText("上传成功");
        UploadVideoActivity.this.UploadSucsess();
        UploadVideoActivity.this.finish();

      }

      @Override
      public void failure(HttpException arg0, String arg1) {
        UploadVideoActivity.this.loadDismiss();
        showText(arg1);

      }
    };
    // The multipart body carries the video and the saved frame. The other fields go through
    // headUrlParam into the address built by Constants.URL.getAPI.
    RequestParams params = new RequestParams();
    Map<String, Object> headUrlParam = new HashMap<String, Object>();
    params.put("command", "SaveVideo");
    try {
      // 视频路径
      File video = new File(VideoPath);
      params.put("video", video);
      // 图片路径
      String imagepath = BitmapCropUtil.TEMPFILE + File.separator + VIDEOIMAGE + Bitmap.CompressFormat.JPEG;
      File image = new File(imagepath);
      params.put("image", image);

    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    }

    headUrlParam.put("command", "SaveVideo");
    headUrlParam.put("userId", Constants.CACHES.USER.getId());
    headUrlParam.put("type", 3);// 规定视频为3
    headUrlParam.put("videoType", PeopleType);// 参与人数类型
    headUrlParam.put("videoName", videoname);// 视频标题 长度限制
    headUrlParam.put("idea", ideaText); // 视频说明
    headUrlParam.put("longitude", mLongitude);
    headUrlParam.put("latitude", mLatitude);
    headUrlParam.put("nameList", dianBo);
    // 传入的参数
    headUrlParam.put("byinvitationId", mChangleVideoId);
    // An address is sent only when the button shows a picked site. The default label or null
    // becomes an empty string.
    String address = getText(mBtnLocation);
    if (null != address && !address.equals(getString(R.string.btn_select_location))) {
      headUrlParam.put("address", address);
    } else {
      headUrlParam.put("address", "");
    }
    // The request is started from the UI thread.
    runOnUiThread(new Runnable() {
      public void run() {
        Log.i("lyx", net.quanotec.app.base.common.Constants.URL.getAPI("api", headUrlParam));
        api.request(net.quanotec.app.base.common.Constants.URL.getAPI("api", headUrlParam), params, String.class);
      }
    });
  }

  private void Getinfo(Context context) {
    API<VideoPublishInfo> api = new API<VideoPublishInfo>(context, TIME_OUT) {

      @Override
      public void success(VideoPublishInfo arg0) {
        // 设置输出的kongjian
        mTvVideoExplain.setText(arg0.getValue());

      }

      @Override
      public void failure(HttpException arg0, String arg1) {
      }
    };
    Map<String, Object> headUrlParams = new HashMap<String, Object>();
    headUrlParams.put("command", "GetSettingByName");
    headUrlParams.put("name", "videopublishInfo");
    // On failure the explanation text stays as the layout set it.
    api.request("api", headUrlParams, VideoPublishInfo.class);
  }

  private void UploadSucsess() {
    Log.i("test", "UploadSucsess");
    if (uploadetype == 2) {
      // 是模仿练习
      for (BaseActivity temp : GoApplication.getInstance().getListActivity()) {
        if (temp instanceof ImitationVideoActivity) {
          ((ImitationVideoActivity) temp).releaseCamera();
          Log.i("test", "mofangguanle");
        }
        Log.i("test", "ImitationVideoActivity");
        temp.finish();
      }
    } else {
      // 自拍
      for (BaseActivity temp : GoApplication.getInstance().getListActivity()) {
        if (temp instanceof SelfCreateVidoActivity) {
          ((SelfCreateVidoActivity) temp).releaseCamera();
          Log.i("test", "zipaiguangle");
        }
        Log.i("test", "SelfCreateVidoActivity");
        temp.finish();
      }
    }

    // Static flag set for ChallengeVideoListActivity on every call, back presses included.
    ChallengeVideoListActivity.HASUPLOAD = true;
  }

}
