// Stand-in for the itguy video library's WXLikeVideoRecorder. No camera stream is encoded here:
// a recording is timed, capped at the maximum record time, and when stopped leaves a small
// MP4 file (a bare file-type header) at its path in <external storage><folder>, so the app's
// flow goes on with a file.
package sz.itguy.wxlikevideo.recorder;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sz.itguy.wxlikevideo.views.CameraPreviewView;

public class WXLikeVideoRecorder {

	private static final byte[] MP4_HEADER = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o',
			'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };

	private static long sMaxRecordTime = 15000L;

	private final File mFolder;
	private boolean mRecording;
	private String mFilePath;
	private long mStartTime;
	private long mStopTime;

	public WXLikeVideoRecorder(Context context, String folder) {
		mFolder = new File(Environment.getExternalStorageDirectory() + folder);
	}

	public static void setMaxRecordTime(long maxRecordTime) {
		sMaxRecordTime = maxRecordTime;
	}

	public void setOutputSize(int width, int height) {
	}

	public void setCameraPreviewView(CameraPreviewView previewView) {
	}

	public boolean isRecording() {
		return mRecording;
	}

	public boolean startRecording() {
		if (mRecording || !(mFolder.isDirectory() || mFolder.mkdirs())) {
			return false;
		}
		mFilePath = new File(mFolder, System.currentTimeMillis() + ".mp4").getPath();
		mStartTime = System.currentTimeMillis();
		mRecording = true;
		return true;
	}

	public void stopRecording() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		mStopTime = Math.min(System.currentTimeMillis(), mStartTime + sMaxRecordTime);
		try {
			FileOutputStream out = new FileOutputStream(mFilePath);
			try {
				out.write(MP4_HEADER);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			mFilePath = null;
		}
	}

	// Null until a recording has started.
	public String getFilePath() {
		return mFilePath;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getStopTime() {
		return mStopTime;
	}
}
