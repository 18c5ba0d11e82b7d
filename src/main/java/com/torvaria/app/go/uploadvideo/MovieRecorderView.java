/*
 * Shows a camera preview on an inner SurfaceView and records one MP4 clip with audio, stopping on
 * its own after the maximum time. The surface lifecycle drives the camera: creation opens a camera
 * and starts the preview, and destruction stops any recording and releases the camera. Calling
 * initCamera again moves on to the next camera id. record hands the unlocked camera to a
 * MediaRecorder, and stop releases the recorder and locks the camera back. The finish listener
 * runs only on the timed stop.
 */
package com.torvaria.app.go.uploadvideo;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/***
 * 录像控件：预览摄像头，录制一段视频
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

	// 最长录制时间（毫秒）
	private static final int RECORD_MAX_TIME = 15000;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * Starts at -1, so the first initCamera advances to camera 0.
	 */
	private int mCameraId = -1;
	private MediaRecorder mMediaRecorder;
	private Activity mActivity;
	private OnRecordFinishListener mOnRecordFinishListener;
	/**
	 * Bound to the looper of the thread that builds the view; the timed stop runs there.
	 */
	private Handler mHandler = new Handler();

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	/**
	 * Without an activity, the preview orientation is left uncorrected.
	 */
	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 打开摄像头并预览；已打开时换到下一个摄像头
	 */
	public void initCamera() throws IOException {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			return;
		}
		freeCamera();
		// Wraps around, so with two cameras the ids go 0, 1, 0.
		mCameraId = (mCameraId + 1) % count;
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			mCamera = null;
			return;
		}
		if (mActivity != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			// getRotation gives 0 to 3, which becomes 0, 90, 180 or 270 degrees.
			int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front cameras are mirrored, so the angle is reversed, e.g. sensor 270 with
				// display 90 gives (360 - 0) % 360 = 0.
				mCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
			} else {
				// Back camera, e.g. sensor 90 with display 0 gives (90 - 0 + 360) % 360 = 90.
				mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
			}
		}
		// May throw IOException; the surfaceCreated path only logs it.
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
	}

	/**
	 * 开始录制，到最长时间后停止并回调
	 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		// Stored before the null check, so the listener is kept even when no recording starts.
		mOnRecordFinishListener = onRecordFinishListener;
		if (mCamera == null) {
			return;
		}
		// Every recording is written to the same recording.mp4 here, replacing the previous clip.
		File dir = new File(Environment.getExternalStorageDirectory() + "/torvaria/Media/");
		dir.mkdirs();
		mMediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder can take the camera only after it is unlocked; stop locks it again.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			// Source, format, encoders and output must be set in this order before prepare, as
			// MediaRecorder requires.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(new File(dir, "recording.mp4").getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, stop releases the recorder and relocks the camera, and the listener is
			// not called.
			stop();
			return;
		}
		// Fires after RECORD_MAX_TIME, 15 seconds. stop removes it if the recording ends some
		// other way first.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stop();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			}
		}, RECORD_MAX_TIME);
	}

	private void stop() {
		// Cancels a pending timed stop, so the listener cannot fire after an earlier stop.
		mHandler.removeCallbacksAndMessages(null);
		if (mMediaRecorder != null) {
			try {
				// MediaRecorder.stop throws if no valid data was captured, e.g. right after start.
				// The exception is ignored so that release still runs.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			// Takes the camera back from the recorder so preview and release can continue.
			mCamera.lock();
		}
	}

	private void freeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			initCamera();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is stopped before the camera it uses is released.
		stop();
		freeCamera();
		// Reset, so the next surface starts again at camera 0.
		mCameraId = -1;
	}
}
