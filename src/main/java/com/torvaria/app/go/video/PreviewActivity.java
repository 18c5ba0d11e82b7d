/*
 * Plays a recorded local video and a network video side by side on two TextureViews, each driven
 * by its own MediaPlayer, and lets the user go on to upload the local file. The file path, an id
 * and the network URL arrive as intent extras read in initDatas. Each player is prepared once its
 * texture becomes available, the local one synchronously and the network one asynchronously. When
 * either player finishes, it stops the other and shows the play button, which restarts both from
 * the beginning. Leaving the screen or moving on pauses both players, and onDestroy releases them.
 */
package com.torvaria.app.go.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.uploadvideo.UploadVideoActivity;

/**
 * 预览视频
 */
@SuppressLint("NewApi")
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvNext;// 下一步
	private RelativeLayout mRlNext;

	private String path;
	private ImageView imagePlay;// 播放
	private MediaPlayer mediaPlayer;

	/**
	 * Read from the paramId extra, 0 when absent, and passed unchanged to the upload screen.
	 */
	private int mChangleVideoId; // 私密视频ID
	/**
	 * Read from the paramUrl extra and used only as the network player's data source.
	 */
	private String mImitationVideoUrl; // 网络视频Url
	private TextureView surfaceView;
	private TextureView mSurfaceViewWeb;
	private MediaPlayer mediaPlayerWeb;
	private ImageView mIvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoApplication.getInstance().getListActivity().add(this);
		setContentView(R.layout.activity_ffmpeg_preview);
		DisplayMetrics metric = new DisplayMetrics();

		// These registrations and the completion listeners below dereference views and players
		// that initViews assigns, so initViews must have run before this point or each call throws
		// NullPointerException.
		surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// 在SurfaceTextrue可用的时候为MediaPlayer设置SurfaceTexture作为视频图
				Surface mSurface = new Surface(surface);
				// Each texture's first availability starts its own player, so the two videos begin
				// independently rather than at one shared moment.
				prepare(mSurface);

			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false tells TextureView not to release the SurfaceTexture itself after
				// this callback.
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		

		mSurfaceViewWeb.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// 在SurfaceTextrue可用的时候为MediaPlayer设置SurfaceTexture作为视频图
				Surface mSurface = new Surface(surface);
				prepareWeb(mSurface);

			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});

		// Whichever video ends first stops the other player and brings back the play button, so
		// the pair never keeps running with only one side.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayerWeb.stop();
				imagePlay.setVisibility(View.VISIBLE);
			}
		});
		mediaPlayerWeb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.stop();
				imagePlay.setVisibility(View.VISIBLE);
				Log.i("test", "网络视屏播放完了");

			}
		});

	}

	@Override
	protected void initViews() {
		surfaceView = (TextureView) findViewById(R.id.preview_video);
		mSurfaceViewWeb = (TextureView) findViewById(R.id.preview_video_web);
		tvNext = (TextView) findViewById(R.id.tv_next);
		mRlNext = (RelativeLayout) findViewById(R.id.rl_next);
		imagePlay = (ImageView) findViewById(R.id.previre_play);
		mediaPlayer = new MediaPlayer();
		mediaPlayerWeb = new MediaPlayer();
		mIvBack = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initDatas() {
		path = getIntent().getStringExtra("file_path");
		
		mChangleVideoId = getIntent().getIntExtra("paramId", 0);
		mImitationVideoUrl = getIntent().getStringExtra("paramUrl");
		
		
		// The button starts hidden because playback begins by itself when the textures become
		// available.
		imagePlay.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		mRlNext.setOnClickListener(this);
		imagePlay.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		mSurfaceViewWeb.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		// Both players are paused when either one is playing, and the play button is shown so the
		// user can restart them.
		if (mediaPlayer.isPlaying() || mediaPlayerWeb.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayerWeb.pause();
			imagePlay.setVisibility(View.VISIBLE);
		}
		super.onStop();
	}

	/**
	 * 播放本地视频
	 * 
	 * @param surface
	 */
	@SuppressWarnings("deprecation")
	private void prepare(Surface surface) {
		try {
			// reset returns the player to the idle state, so setDataSource is legal again when the
			// play button prepares it a second time.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setSurface(surface);
			// Synchronous prepare of the local file on the UI thread. Any failure is only logged
			// and leaves the player unstarted.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放网络视频
	 * 
	 * @param surface
	 */
	@SuppressWarnings("deprecation")
	private void prepareWeb(Surface surface) {
		try {
			mediaPlayerWeb.reset();
			mediaPlayerWeb.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayerWeb.setDataSource(mImitationVideoUrl);
			mediaPlayerWeb.setSurface(surface);
			// The stream is prepared asynchronously and playback starts only from onPrepared, so
			// preparing a network source does not block the UI thread.
			mediaPlayerWeb.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayerWeb.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			stop();
			finish();
			break;
		case R.id.previre_play:
			// True unless both players are already playing, so after one video finishes both
			// restart from the start on the current textures.
			if (!mediaPlayer.isPlaying() || !mediaPlayerWeb.isPlaying()) {
				prepareWeb(new Surface(mSurfaceViewWeb.getSurfaceTexture()));
				prepare(new Surface(surfaceView.getSurfaceTexture()));
			}
			imagePlay.setVisibility(View.GONE);
			break;
		case R.id.rl_next:// 录制下一步
			stop();
			// The local file path and id go to the upload screen with upload type 2; the network
			// URL is not passed on, and this screen is not finished, so it stays on the back
			// stack.
			Intent intent = new Intent();
			intent.putExtra("file_path", path);
			intent.putExtra("paramId", mChangleVideoId);
			intent.putExtra("uploadetype", 2);
			intent.setClass(PreviewActivity.this, UploadVideoActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 暂停 两个MediaPlayer
	 */
	private void stop() {
		if (mediaPlayerWeb.isPlaying()) {
			mediaPlayerWeb.pause();
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		imagePlay.setVisibility(View.VISIBLE);
		Log.i("test", "暂停");
	}

	@Override
	protected void onDestroy() {
		// Both players are released only here, and neither may be used after release.
		mediaPlayer.release();
		mediaPlayerWeb.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stop();
		finish();
	}
}
