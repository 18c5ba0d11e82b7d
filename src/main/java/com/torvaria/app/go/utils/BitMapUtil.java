/*
 * Writes a bitmap as a JPEG at quality 80 into the shared temp image folder. It creates the folder
 * if needed and overwrites any file with the same name.
 */
package com.torvaria.app.go.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class BitMapUtil {

	/**
	 * 压缩图片(JPEG)并保存到临时图片文件夹
	 * 
	 * @param bitmap
	 * @param fileName
	 *            文件名称
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(BitmapCropUtil.TEMPFILE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			// Closed in finally, so the stream is released even when compress or flush throws.
			out.close();
		}
	}
}
