// Stand-in for the itguy video library's CameraPreviewView: the place of the camera preview; it
// starts the preview of the camera it is given.
package sz.itguy.wxlikevideo.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreviewView extends FrameLayout {

	private Camera mCamera;
	private int mCameraId;

	public CameraPreviewView(Context context) {
		super(context);
	}

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCamera(Camera camera, int cameraId) {
		mCamera = camera;
		mCameraId = cameraId;
		if (camera != null) {
			camera.startPreview();
		}
	}
}
