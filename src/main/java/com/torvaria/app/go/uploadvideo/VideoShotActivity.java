/*
 * Records a short clip through a MovieRecorderView and shows the elapsed seconds on a progress
 * bar. The start button begins recording and starts a one-second Timer that advances the bar. The
 * recorder's finish callback and onDestroy both cancel that timer. The switch button runs
 * initCamera on the recorder again, and the back button finishes the activity.
 */
package com.torvaria.app.go.uploadvideo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 拍摄
 */
public class VideoShotActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvBack;

	private TextView mTvBegin;

	public MovieRecorderView movieRV;
	// 切换摄像头
	private ImageView mIvChoose;

	// 预览
	private SurfaceView playView;
	private MediaPlayer player;
	int position;
	private ProgressBar mProgressBar;
	private Timer mTimer;
	/**
	 * Maximum recording time in seconds, also used as the progress bar's maximum.
	 */
	private int mRecordMaxTime = 15;
	// 计时
	private int mTimeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_shot);
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {

		mTvBegin = (TextView) findViewById(R.id.tv_begin);
		movieRV = (MovieRecorderView) findViewById(R.id.moive_rv);
		// Gives the recorder a reference to this activity.
		movieRV.setmActivity(this);
		mIvChoose = (ImageView) findViewById(R.id.iv_choose);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mProgressBar = ((ProgressBar) findViewById(R.id.progressBar1));
		mProgressBar.setMax(mRecordMaxTime);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	protected void initListeners() {
		mTvBegin.setOnClickListener(this);
		mIvChoose.setOnClickListener(this);
		mIvBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_begin:
			movieRV.record(new MovieRecorderView.OnRecordFinishListener() {
				@Override
				public void onRecordFinish() {
					if (mTimer != null) {
						mTimer.cancel();
					}
				}
			});
			try {
				// Cancelling any earlier timer before creating a new one keeps repeated taps from
				// running two counters.
				if (mTimer != null) {
					mTimer.cancel();
				}
				mTimeCount = 0;
				mTimer = new Timer();
				// 每秒更新一次录制进度
				mTimer.schedule(new TimerTask() {
					public void run() {
						mTimeCount++;
						// Runs on the Timer's own thread, first at once and then every 1000 ms.
						// The first tick sets the count to 1, so it reaches 15 about 14 seconds
						// after the tap.
						mProgressBar.setProgress(mTimeCount);
						if (mTimeCount == mRecordMaxTime) {
						}
					}
				}, 0L, 1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_choose:
			// 切换镜头
			Toast.makeText(this, "切换摄像头", Toast.LENGTH_SHORT).show();
			try {
				// Initialises the recorder's camera again. What changes depends on
				// MovieRecorderView.initCamera.
				movieRV.initCamera();
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}
}
