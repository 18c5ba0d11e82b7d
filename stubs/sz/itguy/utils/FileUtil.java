// Stand-in for the itguy video library's FileUtil: the two file helpers the app calls.
package sz.itguy.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
