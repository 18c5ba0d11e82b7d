// Stand-in for the itguy video library's CameraPreviewView: the place of the camera preview; it
// starts the preview of the camera it is given.
package sz.itguy.wxlikevideo.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreviewView extends FrameLayout {

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCamera(Camera camera, int cameraId) {
		if (camera != null) {
			camera.startPreview();
		}
	}
}
