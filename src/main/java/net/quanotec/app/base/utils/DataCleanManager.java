/*
 * Empties the app's internal cache, files and external cache directories while keeping each
 * directory itself; every public method hands its directory to one recursive helper. External
 * cache is touched only when external storage reports mounted.
 */
package net.quanotec.app.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存清除
 */
public class DataCleanManager {

	/**
	 * 清除内部缓存 /data/data/包名/cache
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除 /data/data/包名/files
	 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 清除外部缓存 /mnt/sdcard/android/data/包名/cache
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除目录下的内容，保留目录本身
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subdirectory's contents go first because File.delete fails on a non-empty
				// directory. Delete results are ignored, so an entry that cannot be removed is
				// just left.
				deleteFilesByDirectory(file);
			}
			file.delete();
		}
	}
}
