// Stand-in for the itguy video library's CameraHelper: finds and opens the device's cameras.
package sz.itguy.wxlikevideo.camera;

import android.hardware.Camera;

public class CameraHelper {

	public static int getDefaultCameraID() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static int getFrontCameraID() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	// Null when the camera can't be opened.
	public static Camera getCameraInstance(int cameraId) {
		try {
			return Camera.open(cameraId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	// The first camera facing that way, else camera 0.
	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}
}
