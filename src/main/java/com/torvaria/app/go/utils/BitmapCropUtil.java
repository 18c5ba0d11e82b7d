/*
 * Names the app's temp image folder on external storage and empties it.
 */
package com.torvaria.app.go.utils;

import android.os.Environment;

import java.io.File;

/**
 * 临时图片目录
 */
public class BitmapCropUtil {

	/** 临时图片文件夹 */
	public static final String TEMPFILE = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.torvaria.app.go/cache/temp";

	/**
	 * 清除临时图片
	 */
	public static void cleanTempPic() {
		File[] files = new File(TEMPFILE).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only plain files are deleted; subfolders and the folder itself remain.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
