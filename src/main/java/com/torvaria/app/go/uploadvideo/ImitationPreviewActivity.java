/*
 * Plays two videos for imitation practice: a fixed network clip and a local file whose path
 * arrives through the intent. initViews looks up the views and calls init, which builds both
 * MediaPlayer objects and sets up their surfaces. initDatas reads the local path, and
 * initListeners wires the start button. Each tap on that button resets and restarts both players,
 * the network one asynchronously and the local one synchronously, and onDestroy releases both.
 */
package com.torvaria.app.go.uploadvideo;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;

/**
 * 模仿练习
 */
public class ImitationPreviewActivity extends BaseActivity implements View.OnClickListener {

	private SurfaceView mPlayViewInternet;
	private SurfaceView mPlayViewLocal;
	private MediaPlayer playerInternet;
	private MediaPlayer playerLocal;
	private TextView mTvBeginPreview;
	/**
	 * Playback offset in milliseconds used by the surface callbacks. They act only while it is
	 * above zero, and set it back to 0 after seeking.
	 */
	private int position = 0;
	
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imitation_preview);
	}

	@Override
	protected void initViews() {
		mPlayViewInternet = (SurfaceView) findViewById(R.id.play_surface_internet);
		mPlayViewLocal = (SurfaceView) findViewById(R.id.play_surface_local);
		mTvBeginPreview = (TextView) findViewById(R.id.tv_begin_preview);
		init();
	}

	@Override
	protected void onDestroy() {
		// Both players are created in init(), which initViews calls, so these calls rely on
		// initViews having run. After release, neither player may be used again.
		playerInternet.release();
		playerLocal.release();
		super.onDestroy();
	}

	@Override
	protected void initDatas() {
		// Local video path that playLcal later hands to playerLocal.setDataSource.
		path = getIntentData();
	}

	@Override
	protected void initListeners() {
		mTvBeginPreview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_begin_preview:
			// The network player is prepared asynchronously and starts once ready; the local one
			// is prepared right after it is queued.
			playInternet();
			playLcal();
			break;
		default:
			break;
		}
		
	}
	
	private void init() {
		playerInternet = new MediaPlayer();
		playerLocal = new MediaPlayer();
		// Both surfaces go on top of the window and are made translucent, so the video frames show
		// above the rest of the layout.
		mPlayViewInternet.setZOrderOnTop(true);
		mPlayViewLocal.setZOrderOnTop(true);
		mPlayViewInternet.getHolder().setFormat(PixelFormat.TRANSLUCENT);	// 玻璃，透视
		mPlayViewLocal.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mPlayViewInternet.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 显示内容缓存，硬件不回去维护那块缓冲区
		mPlayViewLocal.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 显示内容缓存，硬件不回去维护那块缓冲区
		mPlayViewLocal.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A new surface restarts playback only when an offset was saved. Because position
				// starts at 0, the first creation of the surface does nothing.
				if (position > 0) {
					try {
						playInternet();
						playerLocal.seekTo(position);
						// Clearing the offset makes each saved position restore only once.
						position = 0;
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});

		mPlayViewLocal.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (position > 0) {
					try {
						playInternet();
						playerLocal.seekTo(position);
						position = 0;
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
	}

	/**
	 * reset() first returns the player to Idle, so setDataSource is legal on every click.
	 * prepareAsync() returns at once; playback starts when the stream is ready.
	 */
	private void playInternet() {
		try {
			Log.d("play:", "");
			playerInternet.reset();
			playerInternet.setAudioStreamType(AudioManager.STREAM_MUSIC);
			String uri = "http://static.videoapp.example/appstest/uploads/201510/1234.mp4";
			playerInternet.setDataSource(uri);
			// The holder is attached before prepareAsync so decoded frames have a surface to draw
			// on.
			playerInternet.setDisplay(mPlayViewInternet.getHolder());
			playerInternet.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Runs from the prepared callback, so start is never called on a player that
					// is still preparing.
					mp.start();
				}
			});
			playerInternet.prepareAsync();
		} catch (Exception e) {
		}
	}

	private void playLcal() {
		try {
			Log.d("play:", "");
			playerLocal.reset();
			playerLocal.setAudioStreamType(AudioManager.STREAM_MUSIC);
			playerLocal.setDataSource(path);
			playerLocal.setDisplay(mPlayViewLocal.getHolder());
			// prepare() blocks the calling thread, here the UI thread coming from onClick, until
			// the local file is ready. Any exception from reset through start is caught and
			// discarded, which leaves this player idle.
			playerLocal.prepare();
			playerLocal.start();
		} catch (Exception e) {
		}
	}
	
}
