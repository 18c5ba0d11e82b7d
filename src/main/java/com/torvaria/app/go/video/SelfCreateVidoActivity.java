/*
 * Records a short camera clip through WXLikeVideoRecorder, with one start, pause and retake
 * button, a progress bar, a seconds counter, camera switching and a next step that opens
 * PreviewActivity with the file path. The CAMERATYPE field drives that button as a small state
 * machine. The isCancelRecord flag decides what stopRecord does: when it is set, the clip is
 * treated as discarded and the counter and timer are reset; otherwise the preview opens. A Timer
 * thread posts message 5 every second to a main-thread Handler that updates the counter, enables
 * the next button and stops recording at the length limit. The camera is released in onPause and
 * reopened in onResume.
 */
package com.torvaria.app.go.video;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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

public class SelfCreateVidoActivity extends BaseActivity implements	View.OnClickListener {

	private static final String TAG = "NewRecordVideoActivity";
	/**
	 * Intent extra key for the recorded file; PreviewActivity reads the same file_path key.
	 */
	public static final String KEY_FILE_PATH = "file_path";

	private static final int CANCEL_RECORD_OFFSET = -100;

	private Handler mHandler;

	private static final int OUTPUT_WIDTH = 480;
	private static final int OUTPUT_HEIGHT = 312;
	/**
	 * Equals 480 / 312, the output width over the output height.
	 */
	private static final float RATIO = 1.5384616f;
	private CameraPreviewView preview;
	private Camera mCamera;
	private int cameraId;
	private int afterId;
	private int beforeId;
	private WXLikeVideoRecorder mRecorder;
	private ProgressView progressView;
	private ImageView mIvNext;// 下一步
	private ImageView mIvBack;// 退回
	private ImageView mIvChoose;// 转换摄像头
	private ImageView mIvBegin;// 开始,暂停,
	private TextView mTvTimer;// 计时
	private Timer mTimer;
	private TimerTask task;

	private float mDownX;
	private float mDownY;
	/** 录制状态：0未开始，1录制中，2已暂停 */
	private int CAMERATYPE = 0;
	/**
	 * Millisecond timestamps from System.currentTimeMillis, set when the handler receives message
	 * 4 (pause) and message 3 (start).
	 */
	long startPauseTime = 0;
	long totalPauseTime = 0;
	long pausedTime = 0;
	long stopPauseTime = 0;
	long totalTime = 0;
	private int frameRate = 30;
	boolean recording = false;
	private boolean isCancelRecord = false;
	/**
	 * Seconds shown in mTvTimer; advanced by message 5 and set back to 0 when a recording is
	 * cancelled.
	 */
	private int i = 0; // 计数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSlidingAble = false;
		super.onCreate(savedInstanceState);
		GoApplication.getInstance().getListActivity().add(this);
		// The camera is opened before the layout is set, so preview.setCamera below can bind it
		// right away.
		initCramera();
		mRecorder = new WXLikeVideoRecorder(this, "/torvaria/Media");
		mRecorder.setOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
		setContentView(R.layout.activity_self_create_vido);

		preview = (CameraPreviewView) findViewById(R.id.camera_preview);
		preview.setCamera(mCamera, cameraId);
		// The recorder limit is 16000 ms while the progress bar spans 15000 ms; the handler's
		// counter also stops recording at its sixteenth tick.
		WXLikeVideoRecorder.setMaxRecordTime(16000L);
		mRecorder.setCameraPreviewView(preview);
		initHandler();
	}

	@Override
	protected void initViews() {
		progressView = (ProgressView) findViewById(R.id.recorder_progress);
		progressView.setContext(this);
		progressView.setTotalTime(15 * 1000);
		mIvNext = (ImageView) findViewById(R.id.iv_video_next);
		mIvNext.setEnabled(false);
		mTvTimer = (TextView) findViewById(R.id.tv_timer);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvChoose = (ImageView) findViewById(R.id.iv_choose);
		mIvBegin = (ImageView) findViewById(R.id.iv_begin);
	}

	/**
	 * Starts on the default camera ID and keeps the front ID so iv_choose can toggle between them;
	 * if opening fails it shows a toast and finishes the activity.
	 */
	public void initCramera() {
		// 默认摄像头ID
		afterId = CameraHelper.getDefaultCameraID();
		beforeId = CameraHelper.getFrontCameraID();
		cameraId = afterId;

		// 默认摄像头实例
		mCamera = CameraHelper.getCameraInstance(cameraId);
		if (mCamera == null) {
			Toast.makeText(this, "打开相机失败！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initListeners() {
		mIvNext.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mIvChoose.setOnClickListener(this);
		mIvBegin.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		// 如果正在录制
		if (mRecorder != null) {
			// The recording state is read before stopRecording, so a clip interrupted by leaving
			// the screen can be marked cancelled and its file deleted.
			boolean isRecording = mRecorder.isRecording();
			mRecorder.stopRecording();
			// 暂停时删除视频
			if (isRecording) {
				isCancelRecord = true;
				FileUtil.deleteFile(mRecorder.getFilePath());
			}

		}
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 重新初始化摄像头
		if (mCamera == null) {
			initCramera();
			if (mCamera != null) {
				// The reopened camera is bound to the existing preview view only if it opened.
				preview.setCamera(mCamera, cameraId);
			}
		}
	}

	/**
	 * 释放摄像头资源
	 */
	public void releaseCamera() {
		if (mCamera != null) {
			// The preview callback is detached before stopping and releasing, so no frame is
			// delivered to a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// 置为null，onResume时才会重新初始化摄像头
			mCamera = null;
			Log.i("test", "sufaceDestroyed---------camera release");
		}
	}

	private void startRecord() {
		// Clears the progress segments and disables next until the counter reaches four again.
		progressView.delProgressList();

		mIvNext.setEnabled(false);

		// If the recorder is already running, only the progress state is restored and no second
		// timer is scheduled.
		if (mRecorder.isRecording()) {
			progressView.setCurrentState(ProgressView.State.START);
			Toast.makeText(this, "正在录制中…", Toast.LENGTH_SHORT).show();
		} else {
			// 还没录制，启动录制
			if (prepareVideoRecorder()) {
				if (!mRecorder.startRecording()) {
					Toast.makeText(this, "录制失败…", Toast.LENGTH_SHORT).show();
				}
			}
			// The task runs on the Timer's own thread, so it only posts message 5 and leaves view
			// updates to the handler; the first tick fires at once and then every 1000 ms.
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					mHandler.sendMessage(message);
				}
			};
			mTimer = new Timer();
			mTimer.schedule(task, 0, 1000);

		}
	}

	private boolean prepareVideoRecorder() {
		boolean ret = true;
		// Recording needs mounted external storage; without it the start is skipped with a toast.
		if (!FileUtil.isSDCardMounted()) {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
			ret = false;
		}

		return ret;
	}

	/**
	 * 结束录制
	 */
	private void stopRecord() {
		// 停止录制
		mRecorder.stopRecording();
		// A null path means nothing was recorded, and then neither the progress state nor the
		// timer is touched.
		String path = mRecorder.getFilePath();
		if (path != null) {
			progressView.setCurrentState(ProgressView.State.PAUSE);
			// A cancelled clip resets the counter and tears down the timer, so a later start
			// schedules a fresh one; a kept clip opens the preview instead.
			if (isCancelRecord) {
				// 清除撤销录制的录像包,计数器归零
				i = 0;
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				if (task != null) {
					task.cancel();
					task = null;
				}
			} else {
				startActivity(new Intent(this, PreviewActivity.class)
						.putExtra(KEY_FILE_PATH, path));
			}
		}

	}

	public void DelVideo() {
		String path = mRecorder.getFilePath();
		if (path != null) {
			FileUtil.deleteFile(path);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back: // 退回且撤销退回
			// The flag is set before stopRecord so that stopRecord cleans up instead of opening
			// the preview; DelVideo then removes the file.
			isCancelRecord = true;
			stopRecord();
			DelVideo();
			releaseCamera();
			finish();
			break;
		case R.id.iv_choose:// 切换摄像头
			releaseCamera();
			// Toggles between the default and front camera IDs; the old camera is released before
			// the other one is opened.
			if (cameraId == afterId) {
				cameraId = beforeId;
			} else {
				cameraId = afterId;
			}
			mCamera = CameraHelper.getCameraInstance(cameraId);
			if (mCamera == null) {
				Toast.makeText(this, "打开相机失败！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			preview.setCamera(mCamera, cameraId);
			break;
		case R.id.iv_video_next:// 录制下一步
			// Pending start and pause messages are dropped so they do not change the progress bar
			// after recording stops.
			mHandler.removeMessages(3);
			mHandler.removeMessages(4);
			// Clearing the flag makes stopRecord open PreviewActivity with the clip.
			isCancelRecord = false;
			stopRecord();
			if (mTimer != null) {
				mTimer.cancel();
			}
			break;
		case R.id.iv_begin: // 开始、暂停录制和重录
			Drawable drawable = getResources().getDrawable(
					R.drawable.image_video_stop);
			Drawable drawable2 = getResources().getDrawable(
					R.drawable.image_video_swat);
			// State 0 to 1: starts recording and, after 300 ms, sends message 3 to put the
			// progress bar in its START state.
			if (CAMERATYPE == 0) {
				isCancelRecord = false;
				mIvBegin.setImageDrawable(drawable);
				// 开始录制
				startRecord();
				mHandler.removeMessages(3);
				mHandler.removeMessages(4);
				mHandler.sendEmptyMessageDelayed(3, 300);
				CAMERATYPE = 1;
			} else if (CAMERATYPE == 1) {// 点击暂停
				isCancelRecord = true;
				mIvBegin.setImageDrawable(drawable2);
				stopRecord();
				mHandler.removeMessages(3);
				mHandler.removeMessages(4);
				progressView.putProgressList((int) (mRecorder.getStopTime() - mRecorder
						.getStartTime()));
				CAMERATYPE = 2;
			} else if (CAMERATYPE == 2) {// 点击重录
				isCancelRecord = true;
				DelVideo();
				stopRecord();
				mIvBegin.setImageDrawable(drawable);
				// 重新开始录制
				isCancelRecord = false;
				startRecord();
				mHandler.removeMessages(3);
				mHandler.removeMessages(4);
				mHandler.sendEmptyMessageDelayed(3, 300);
				CAMERATYPE = 1;
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key discards the recording and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isCancelRecord = true;
			stopRecord();
			DelVideo();
			releaseCamera();
			finish();
		}
		// super still receives the Back key, so default handling follows the cleanup.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * callback that will be run when prepare recorder fail.
	 */
	public static class StartRecordFailCallbackRunnable implements Runnable {
		/**
		 * Held weakly so the callback does not keep a finished activity alive; when the reference
		 * has been cleared, run does nothing.
		 */
		private WeakReference<SelfCreateVidoActivity> mNewRecordVideoActivityWeakReference;

		public StartRecordFailCallbackRunnable(SelfCreateVidoActivity activity) {
			mNewRecordVideoActivityWeakReference = new WeakReference<SelfCreateVidoActivity>(
					activity);
		}

		@Override
		public void run() {
			SelfCreateVidoActivity activity = mNewRecordVideoActivityWeakReference
					.get();
			if (activity != null) {
				String path = activity.mRecorder.getFilePath();
				if (!TextUtils.isEmpty(path)) {
					FileUtil.deleteFile(path);
					Toast.makeText(activity, "Start record failed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Callback that will be run when stop record.
	 */
	public static class StopRecordCallbackRunnable implements Runnable {
		private WeakReference<SelfCreateVidoActivity> mNewRecordVideoActivityWeakReference;

		public StopRecordCallbackRunnable(SelfCreateVidoActivity activity) {
			mNewRecordVideoActivityWeakReference = new WeakReference<SelfCreateVidoActivity>(
					activity);
		}

		@Override
		public void run() {
			SelfCreateVidoActivity activity = mNewRecordVideoActivityWeakReference
					.get();
			if (activity != null) {
				// A null or empty path means there is no file to act on.
				String path = activity.mRecorder.getFilePath();
				if (!TextUtils.isEmpty(path)) {
					if (activity.isCancelRecord) {
						// 删除录像，视为取消录制
						FileUtil.deleteFile(path);
					} else {
						// 显示录像文件路径
						Toast.makeText(activity, "Video file path: " + path,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void initHandler() {
		// Created on the thread that runs onCreate, so messages posted from the Timer thread are
		// handled where views may be touched; dispatchMessage is overridden, so every message goes
		// through this switch.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 3:
					// 开始状态
					if (!recording) {
						stopPauseTime = System.currentTimeMillis();
						totalPauseTime = stopPauseTime - startPauseTime
								- (long) (1.0 / frameRate) * 1000;
						pausedTime += totalPauseTime;
					}
					progressView.setCurrentState(ProgressView.State.START);
					break;
				case 4:
					// 暂停状态
					progressView.setCurrentState(ProgressView.State.PAUSE);
					startPauseTime = System.currentTimeMillis();
					break;
				case 5:
					// 计时
					if (i <= 16) {
						if (i < 10) {
							mTvTimer.setText("00:" + "0" + Integer.toString(i++));
						} else {
							mTvTimer.setText("00:" + Integer.toString(i++));
						}
						// 大于4秒设置下一步状态
						if (i == 4) {
							mIvNext.setEnabled(true);
						}
						// 到达最长时长，停止录制
						if (i == 16) {
							mHandler.removeMessages(3);
							mHandler.removeMessages(4);
							stopRecord();
						}
					}
					break;
				}
			}
		};

	}

}
