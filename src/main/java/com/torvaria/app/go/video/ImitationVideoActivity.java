/*
 * Records a camera clip while a reference video plays in a TextureView next to the preview, and
 * the reference length sets how long the take may run. A tap on the start control runs a
 * three-second countdown on a Timer. Timer tasks post what-codes to the Handler built in
 * initHandler: 6 for the countdown, 5 for the seconds clock, and 3 or 4 to start or pause the
 * progress bar; all view changes happen there. When the countdown ends, startRecord restarts the
 * reference through prepare and starts the recorder. When the clock reaches the reference length,
 * or next is tapped, stopRecord hands the file to PreviewActivity, while stop or back deletes it.
 */
package com.torvaria.app.go.video;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.proview.ProgressView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import sz.itguy.utils.FileUtil;
import sz.itguy.wxlikevideo.camera.CameraHelper;
import sz.itguy.wxlikevideo.recorder.WXLikeVideoRecorder;
import sz.itguy.wxlikevideo.views.CameraPreviewView;

/**
 * Records video with {@link WXLikeVideoRecorder} while a reference video is played
 * picture in picture.
 */
public class ImitationVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewRecordVideoActivity";

    /**
     * Frame size given to the recorder in onCreate.
     */
    private static final int OUTPUT_WIDTH = 480;
    private static final int OUTPUT_HEIGHT = 315;
    private static final float RATIO = 1.5238096f;//OUTPUT_WIDTH/OUTPUT_HEIGHT
    /**
     * Static, so one value is shared by every instance and outlives a finished activity. A value
     * of 0 means idle, so the next tap on the start control begins the countdown; 1 means counting
     * down or recording, so the next tap stops and discards the take.
     */
    private static int CAMERATYPE=0;
    private Camera mCamera;
    private WXLikeVideoRecorder mRecorder;
    private ImageView mIvBack;
    private RelativeLayout preview_video_parent_web;
    private RelativeLayout mRelStart;
    private RelativeLayout mRlThreeTimer;
    private TextView mTvThreeTimer;
    private TextView mTvBegin;
    private CameraPreviewView preview;
    private ImageView mIvChoose;
    private ImageView mIvNext;


    /**
     * initHandler is called first so that mHandler exists before any Timer or click can post to
     * it. The player gets a completion listener that hides imagePlay here, but onCreate later
     * replaces that listener.
     */
    @Override
    protected void initViews() {
        mRelStart = (RelativeLayout) findViewById(R.id.rl_begin);
        initHandler();

        progressView = (ProgressView) findViewById(R.id.recorder_progress);

        mTvTimer = (TextView) findViewById(R.id.tv_timer);

        mIvNext = (ImageView) findViewById(R.id.iv_video_next);
        // Next stays disabled until the seconds clock in message 5 reaches the reference length.
        mIvNext.setEnabled(false);


        imagePlay = (ImageView) findViewById(R.id.previre_play_web);
        mediaPlayerWeb = new MediaPlayer();
        mediaPlayerWeb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imagePlay.setVisibility(View.GONE);
            }
        });
        sufacerWeb = (TextureView) findViewById(R.id.preview_video_web);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvChoose = (ImageView) findViewById(R.id.iv_choose);
        mRlThreeTimer = (RelativeLayout) findViewById(R.id.rl_three_timer);
        mTvThreeTimer = (TextView) findViewById(R.id.tv_three_timer);
        preview = (CameraPreviewView) findViewById(R.id.camera_preview);
        preview.setVisibility(View.VISIBLE);
        preview_video_parent_web = (RelativeLayout) findViewById(R.id.preview_video_parent_web);
        mTvBegin = (TextView) findViewById(R.id.tv_begin);

    }

    @Override
    protected void initDatas() {
        // The overlay is sized only after layout, because the reference container reports a width
        // and height of 0 before its first layout pass.
        ViewTreeObserver vto2 = preview_video_parent_web.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the overlay is resized on the first
                // layout only and not on every later pass.
                preview_video_parent_web.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The cast requires mRlThreeTimer's parent to be a LinearLayout; the overlay takes
                // the exact pixel size of the reference container so the countdown covers it.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlThreeTimer.getLayoutParams();
                layoutParams.width = preview_video_parent_web.getWidth();
                layoutParams.height = preview_video_parent_web.getHeight();
                mRlThreeTimer.setLayoutParams(layoutParams);
            }
        });

        // This is the same file that prepare plays, and it is forwarded to PreviewActivity as
        // paramUrl.
        Path = Environment.getExternalStorageDirectory() + "/torvaria/Media/videotemp.mp4";
        mChangleVideoId = getIntent().getIntExtra("paramId", 0);
        mImitationVideoUrl = getIntent().getStringExtra("paramUrl");
    }

    /**
     * Sets cameraId back to the default camera on every call, so onResume returns to that camera
     * even if the front one was chosen before the pause. When no camera opens, the activity is
     * finished but the method still returns normally to its caller.
     */
    public void initCramera () {
        afterId = CameraHelper.getDefaultCameraID();
        beforeId = CameraHelper.getFrontCameraID();
        cameraId=afterId;
        mCamera = CameraHelper.getCameraInstance(cameraId);
        if (mCamera == null) {
            Toast.makeText(this, "打开相机失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    protected void initListeners() {
        mRelStart.setOnClickListener(this);
        sufacerWeb.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvChoose.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        imagePlay.setOnClickListener(this);

        mediaPlayerWeb.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The loading indicator is dismissed only once buffering reports 100 percent.
                if (percent==100){
                    loadDismiss();
                }
            }
        });
    }

    /**
     * The camera is opened before the layout is set, and the recorder is bound to the preview
     * after setContentView. These lines use preview and sufacerWeb, which initViews assigns, so
     * initViews must have run by this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSlidingAble = false;
        super.onCreate(savedInstanceState);
        GoApplication.getInstance().getListActivity().add(this);
        initCramera();
        // Files go under /torvaria/Media on external storage; the maximum length is set later by
        // prepare from the reference duration.
        mRecorder = new WXLikeVideoRecorder(this, "/torvaria/Media");
        mRecorder.setOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
        setContentView(R.layout.activity_new_recorder);
        preview.setCamera(mCamera, cameraId);
        mRecorder.setCameraPreviewView(preview);

        sufacerWeb.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st,int width,int height){

                // The reference video starts playing as soon as its surface exists, before any
                // recording begins.
                prepare(new Surface(st));

            };
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                // Returning false leaves releasing the SurfaceTexture to the app rather than to
                // the view.
                return false;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {

            }
        });
        // Replaces the completion listener set in initViews, so the play button reappears when the
        // reference ends.
        mediaPlayerWeb.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                imagePlay.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            // The recording state is read before the recorder is stopped, so the check below still
            // sees whether a take was running.
            boolean recording = mRecorder.isRecording();
            mRecorder.stopRecording();
            if (mediaPlayerWeb.isPlaying()) {
                mediaPlayerWeb.pause();
                mediaPlayerWeb.stop();
            }
            // A take that was still running is deleted, and its seconds clock and any queued tick
            // (message 5) are dropped, because the camera is released just below.
            if (recording) {
                FileUtil.deleteFile(mRecorder.getFilePath());
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mHandler.removeMessages(5);
            }
        }
        releaseCamera();
    }
    /**
     * Clears the preview callback before stopping and releasing the camera, then nulls mCamera so
     * that onResume knows it must reopen one.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.i("test", "sufaceDestroyed---------camera releasemofang");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A camera is reopened only when onPause, back or a failed switch left mCamera null.
        if (mCamera == null) {
            initCramera();
            if (mCamera != null) {
                preview.setCamera(mCamera, cameraId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                isCancelRecord = true;
                stopRecord();
                releaseCamera();
                finish();
                break;
            case R.id.iv_choose:
                // Toggles between the default and front camera IDs; the old camera is released
                // before the other one is opened.
                if (cameraId == afterId) {
                    cameraId = beforeId;
                } else {
                    cameraId = afterId;
                }
                releaseCamera();
                mCamera = CameraHelper.getCameraInstance(cameraId);
                if (mCamera == null) {
                    Toast.makeText(this, "打开相机失败！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    preview.setCamera(mCamera, cameraId);
                }
                break;
            // Tapping the reference video pauses it and shows the play button, and tapping that
            // button resumes playback from the same point.
            case R.id.preview_video_web:
                    if (mediaPlayerWeb.isPlaying()) {
                        mediaPlayerWeb.pause();
                    }
                    imagePlay.setVisibility(View.VISIBLE);
                break;
            case R.id.previre_play_web:
                if (!mediaPlayerWeb.isPlaying()) {
                    mediaPlayerWeb.start();
                }
                imagePlay.setVisibility(View.GONE);
                break;

            case R.id.rl_begin:
                // The same control starts and stops. From idle it clears isCancelRecord and begins
                // the countdown. While counting or recording it sets isCancelRecord so stopRecord
                // deletes the take, then drops queued messages 3 and 4 and posts 4 so the progress
                // bar ends paused.
                if (CAMERATYPE == 0) {
                    isCancelRecord = false;
                    mTvBegin.setText("停止");
                    CAMERATYPE = 1;
                    PrepareTranscribe();
                } else if (CAMERATYPE == 1) {
                    isCancelRecord = true;
                    mTvBegin.setText("重拍");
                    stopRecord();
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                    Message message = new Message();
                    message.what = 4;
                    mHandler.sendMessage(message);
                    CAMERATYPE = 0;
                }
                break;
            case R.id.iv_video_next:
                // Keeps the take: with isCancelRecord false, stopRecord sends the file to
                // PreviewActivity.
                isCancelRecord = false;
                stopRecord();
                CAMERATYPE = 0;
                break;
        }
    }


    long firstTime = 0;
    long startPauseTime = 0;
    long totalPauseTime = 0;
    long pausedTime = 0;
    long stopPauseTime = 0;
    long totalTime = 0;
    private String Path;

    private int mChangleVideoId;
    private Timer mTimer;
    private int frameRate = 30;
    boolean recording = false;
    /**
     * Holds the activity only weakly, so a pending run does not keep a finished activity in
     * memory. When it runs and the recorder has a path, the partial file is deleted and a toast is
     * shown.
     */
    public static class StartRecordFailCallbackRunnable implements Runnable {
        private WeakReference<ImitationVideoActivity> mNewRecordVideoActivityWeakReference;

        public StartRecordFailCallbackRunnable(ImitationVideoActivity activity) {
            mNewRecordVideoActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ImitationVideoActivity activity = mNewRecordVideoActivityWeakReference.get();
            if (activity != null) {
                String filePath = activity.mRecorder.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtil.deleteFile(filePath);
                    Toast.makeText(activity, "Start record failed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uses the same weak reference; after a stop it deletes the file if the take was cancelled and
     * otherwise shows its path.
     */
    public static class StopRecordCallbackRunnable implements Runnable {
        private WeakReference<ImitationVideoActivity> mNewRecordVideoActivityWeakReference;

        public StopRecordCallbackRunnable(ImitationVideoActivity activity) {
            mNewRecordVideoActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ImitationVideoActivity activity = mNewRecordVideoActivityWeakReference.get();
            if (activity != null) {
                String filePath = activity.mRecorder.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    if (activity.isCancelRecord) {
                        FileUtil.deleteFile(filePath);
                    } else {
                        Toast.makeText(activity, "Video file path: " + filePath, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Every caller sets this before stopRecord. True means the stop deletes the file and resets
     * the clocks; false means it opens PreviewActivity.
     */
    private boolean isCancelRecord = false;

    /**
     * Checks that the SD card is available for recording.
     */
    private boolean prepareVideoRecorder() {
        boolean result = false;
        if (!FileUtil.isSDCardMounted()) {
            Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
    private Timer ThreeTimer;
    private TimerTask Threetask;
    /**
     * Starts the countdown. The reference is stopped, the camera preview is hidden behind the
     * overlay, and a Timer posts message 6 every second. The first three ticks show 3, 2 and 1,
     * and the fourth, about three seconds in, calls startRecord.
     */
    private void PrepareTranscribe(){
        Three = 3;
        mediaPlayerWeb.stop();
        imagePlay.setVisibility(View.VISIBLE);
        preview.setVisibility(View.GONE);
        mRlThreeTimer.setVisibility(View.VISIBLE);
        Threetask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 6;
                mHandler.sendMessage(message);
            }
        };
        ThreeTimer = new Timer();
        // countdown tick: starts immediately, repeats every second
        ThreeTimer.schedule(Threetask, 0, 1000);
    }

    private void startRecord() {
        // prepare restarts the reference from its start so that playback and recording begin
        // together, and it sets timelengh. A length of 0 or less aborts the start and returns the
        // control to idle.
        prepare(new Surface(sufacerWeb.getSurfaceTexture()));
        if (timelengh <= 0) {
            Toast.makeText(this, "录制失败…", Toast.LENGTH_SHORT).show();
            CAMERATYPE = 0;
            mTvBegin.setText("重拍");
            return;
        }
        // Clears earlier segments and posts message 3 at once so the progress bar shows START.
        progressView.delProgressList();
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessageDelayed(3, 0);
        // A recorder that is already running only resumes the progress bar. A new take checks the
        // SD card, starts the recorder and starts the seconds clock.
        if (mRecorder.isRecording()) {
            progressView.setCurrentState(ProgressView.State.START);

        } else {
            if (prepareVideoRecorder()) {
                if (!mRecorder.startRecording()) {
                    Toast.makeText(this, "录制失败…", Toast.LENGTH_SHORT).show();
                }
            }
            task = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 5;
                    mHandler.sendMessage(message);
                }
            };
            mTimer = new Timer();
            // recording clock tick: starts immediately, repeats every second
            mTimer.schedule(task, 0, 1000);
        }
    }
    private void stopRecord() {
        // On cancel the countdown is stopped first and queued message 6 is dropped, so a pending
        // tick cannot still call startRecord.
        if (isCancelRecord && ThreeTimer != null) {
            ThreeTimer.cancel();
            mHandler.removeMessages(6);
        }
        mRecorder.stopRecording();
        String videoPath = mRecorder.getFilePath();
        // Nothing below runs when the recorder reports no file path.
        if (videoPath != null) {
            progressView.setCurrentState(ProgressView.State.PAUSE);
            progressView.setTotalTime(mRecorder.getStopTime());
            mediaPlayerWeb.pause();
            mediaPlayerWeb.stop();
            // Cancel path: deletes the take and resets the seconds counter and the countdown, so
            // the next start shows 00:00 and 3.
            if (isCancelRecord) {
                FileUtil.deleteFile(videoPath);
                secondCounter = 0;
                Three = 3;
                mTvThreeTimer.setText("" +Three);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                if (ThreeTimer != null) {
                    ThreeTimer.cancel();
                    ThreeTimer.purge();
                    Threetask = null;
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                if (Threetask != null){
                    Threetask.cancel();
                }
            } else {
                // Keep path: PreviewActivity gets the recorded file, the id from the launching
                // intent, and the reference video path.
                Intent data = new Intent(ImitationVideoActivity.this,PreviewActivity.class).putExtra("file_path", videoPath)
                        .putExtra("paramId", mChangleVideoId).putExtra("paramUrl", Path);
                startActivity(data);
            }
        }
    }


    /**
     * reset returns the reused player to its idle state, which setDataSource requires, and each
     * call binds the player to the given surface. The reference duration in milliseconds becomes
     * both the progress bar total and the recorder's maximum time, and then playback starts. On
     * failure the exception is only logged and timelengh keeps its earlier value, which is 0 if no
     * prepare has succeeded; startRecord treats that as a failed start.
     */
    private void prepare(Surface s) {
        try {
            mediaPlayerWeb.reset();
            mediaPlayerWeb.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayerWeb.setDataSource(Environment.getExternalStorageDirectory() + "/torvaria/Media/videotemp.mp4");
            mediaPlayerWeb.setSurface(s);
            mediaPlayerWeb.prepare();
            progressView.setContext(this);
            timelengh = mediaPlayerWeb.getDuration();
            progressView.setTotalTime(timelengh);
            WXLikeVideoRecorder.setMaxRecordTime(timelengh);
            Log.i("test", timelengh + "视屏长度");
            mediaPlayerWeb.start();
            imagePlay.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
        }
    }

    private TimerTask task;
    private int timelengh;

    /**
     * Timer tasks run on their own threads, so they post what-codes here instead of touching views
     * directly.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 3://记时开始
                        if (!recording) {
                            stopPauseTime = System.currentTimeMillis();
                            totalPauseTime = stopPauseTime - startPauseTime - (long) (1.0 / frameRate) * 1000L;
                            pausedTime += totalPauseTime;
                        }
                        progressView.setCurrentState(ProgressView.State.START);
                        break;
                    case 4://暂停
                        progressView.setCurrentState(ProgressView.State.PAUSE);
                        // Adds the finished segment to the bar, using the recorder's stop time
                        // minus its start time.
                        progressView.putProgressList((int) (mRecorder.getStopTime() - mRecorder.getStartTime()));

                        break;
                    case 5://修改圆圈内的秒数
                        // t is the clock limit in seconds: the whole seconds plus one, and one
                        // more when the remainder is over half a second. For example, 12,600 ms
                        // gives 12 + 1 = 13, and the 600 ms remainder adds 1 for 14.
                        int t = timelengh / 1000 + 1;
                        if (timelengh % 1000 > 500) {
                            t++;
                        }
                        Log.i("test", "t" + t + "i" + secondCounter);
                        // The text shows secondCounter before it is incremented, padded to two
                        // digits below 10, so the clock starts at 00:00.
                        if (secondCounter <= t) {
                            if (secondCounter < 10) {
                                mTvTimer.setText("00:0" +
                                        Integer.toString((secondCounter++)));
                            } else {
                                mTvTimer.setText("00:" +
                                        Integer.toString((secondCounter++)));
                            }
                        }
                        // Reaching the limit ends the take on its own: the clock stops, next is
                        // enabled and stopRecord runs. After a start from the control,
                        // isCancelRecord is false, so the file goes to PreviewActivity.
                        if (secondCounter >= t) {
                            mTimer.cancel();
                            mIvNext.setEnabled(true);
                            stopRecord();
                        }

                        break;
                    case 6://定时器
                        // Three steps down 3, 2, 1 on successive ticks. At 0 the overlay gives way
                        // to the camera preview, the countdown timer is cancelled and recording
                        // begins.
                        if (Three >=0) {
                            if (Three == 0) {
                                preview.setVisibility(View.VISIBLE);
                                mRlThreeTimer.setVisibility(View.GONE);
                                ThreeTimer.cancel();
                                startRecord();
                            } else {
                                mTvThreeTimer.setText("" +Three);
                                Three--;
                            }

                        }
                       break;
                    default:
                        break;

                }
            }
        };
    }
    private ProgressView progressView;
    private ImageView imagePlay;
    private MediaPlayer mediaPlayerWeb;
    private TextureView sufacerWeb;
    private Handler mHandler;
    private TextView mTvTimer;
    /**
     * Seconds shown on the recording clock; it is reset to 0 only when a take is cancelled.
     */
    private int secondCounter = 0;
    private String mImitationVideoUrl;
    /**
     * Countdown value shown on the overlay; PrepareTranscribe and a cancelled stop reset it to 3.
     */
    private int Three=3;
    /**
     * Set in initCramera: afterId holds the default camera ID and beforeId the front camera ID.
     */
    private int afterId;
    private int beforeId;
    /**
     * The ID of the open camera, which iv_choose toggles between afterId and beforeId.
     */
    private int cameraId;

}
