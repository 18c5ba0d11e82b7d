/*
 * Keeps one process-wide cache of decoded local images, keyed by path and sample size. Entries are
 * soft references, so the garbage collector may reclaim bitmaps under memory pressure, and a
 * cleared entry is simply decoded again on the next request.
 */
package com.torvaria.app.go.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地图片缓存
 */
public class BitmapCache {

	private static BitmapCache mInstance;

	private Map<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	private BitmapCache() {
	}

	/**
	 * Only the lazy creation is synchronized; the map is a plain HashMap.
	 */
	public static synchronized BitmapCache getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapCache();
		}
		return mInstance;
	}

	/**
	 * 读取本地图片，已读过的从缓存中取
	 * 
	 * @param path
	 *            本地路径
	 * @param context
	 * @param sampleSize
	 *            缩小倍数
	 * @return
	 */
	public Bitmap getBitmap(String path, Context context, int sampleSize) {
		// The same file at sample sizes 1 and 4 gives two separate entries, "path#1" and "path#4".
		String key = path + "#" + sampleSize;
		SoftReference<Bitmap> reference = mCache.get(key);
		Bitmap bitmap = reference == null ? null : reference.get();
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode returns null and is not cached, so the next call tries again.
			if (bitmap != null) {
				mCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
