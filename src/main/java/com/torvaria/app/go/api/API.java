/*
 * Posts form parameters through one shared asynchronous HTTP client, parses the JSON reply and
 * hands the decoded payload to a subclass's success or failure callback. request with a Map copies
 * the non-null entries into RequestParams, and request with RequestParams posts them and sends the
 * reply body to requestCallback. requestCallback checks the code, result and content fields before
 * decoding. The client, its timeout and the last constructed instance are static, so they are
 * shared by every subclass. Static helpers download images on background threads, save them as PNG
 * files and report the outcome with toasts on the UI thread.
 */
package com.torvaria.app.go.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.util.IOUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: API
 * @Description: 网络访问，可重复使用，调用接口即可
 */
public abstract class API<T> {

	/**
	 * Default timeout in milliseconds (10 seconds) that the one-argument constructor applies to
	 * the shared client.
	 */
	public static final int TIME_OUT = 10000;

	private static final String TAG = "API";
	/**
	 * Shared by every instance, so the cancel methods affect requests started by any subclass, not
	 * just this one.
	 */
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	/**
	 * Reassigned by each constructor, so getInstance returns whichever instance was built last, or
	 * null before any was built.
	 */
	private static API mInstance;

	private Context mContext;
	/**
	 * Kept so the next showText can cancel the toast still on screen before showing a new one.
	 */
	private Toast mToast;

	public API(Context context) {
		this(context, TIME_OUT);
	}

	public API(Context context, int mTimeout) {
		mInstance = this;
		mContext = context;
		// The client is static, so a later constructor with a different timeout changes it for
		// subsequent requests of every earlier instance too.
		CLIENT.setTimeout(mTimeout);
	}

	/**
	 * 上传进度
	 * 
	 * @param progress
	 */
	public void onProgress(int done, int total, int progress) {
	}

	public static API getInstance() {
		return mInstance;
	}

	/**
	 * 请求取消(根据上下文)
	 * 
	 * @param context
	 * @param mayInterruptIfRunning
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		try {
			CLIENT.cancelRequests(context, mayInterruptIfRunning);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求取消(所有请求)
	 * 
	 * @param mayInterruptIfRunning
	 */
	public void cancelAllRequests(boolean mayInterruptIfRunning) {
		try {
			CLIENT.cancelAllRequests(mayInterruptIfRunning);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求取消(根据上下文)
	 * 
	 * @param context
	 */
	public void cancelRequests(Context context) {
		cancelRequests(context, true);
	}

	/**
	 * 请求取消(所有请求)
	 */
	public void cancelAllRequests() {
		cancelAllRequests(true);
	}

	public abstract void success(T data);

	public abstract void failure(HttpException error, String msg);

	/**
	 * Expects a JSON object with an integer code. For {"code":0,"result":true,"content":"x"} and
	 * type String, success gets "x". A reply with no code key throws, and the catch below shows
	 * the network toast.
	 */
	private void requestCallback(String result, Type type) {
		if (null != result) {
			try {
				d(result);
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(result);
				if (element.isJsonObject()) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");

					// Code 1004 skips the result and content checks entirely, and failure receives
					// a null error and the text "1004".
					if (code == 1004) {
						/** 特殊返回码，直接回传给调用方 **/
						d("code--->" + code);
						failure(null, String.valueOf(code));
					} else {
						// getString throws when the content key is absent, so such replies end in
						// the catch block rather than the null check further down.
						String content = json
								.getString("content");

						if (json != null
								&& json.getBoolean("result")) {
							T t;
							// A String type skips decoding and passes the raw content through an
							// unchecked cast.
							if (type.equals(String.class)) {
								t = (T) content;
							} else {
								t = JsonDecoder.jsonToObject(content, type);
							}
							if (null != t) {
								success(t);
							} else {
								// A decode that yields null is reported with both arguments null,
								// plus the unknown-error toast.
								failure(null, null);
								showText(R.string.toast_unknown_exception);// 未知错误
							}
						} else {
							if (null == content) {
								showText(R.string.toast_unknown_exception);// 未知错误
							}
							d("code--->" + code);
							// When result is false, the server's content text becomes the failure
							// message.
							failure(null, content);
						}
					}
				} else {
					// Valid JSON that is an array or primitive is treated the same as an empty
					// reply.
					d("no response");
					failure(null, "no response");
				}

			} catch (Exception e) {
				e.printStackTrace();
				showText(R.string.toast_net_exception);// 网络错误
				failure(
						null,
						e.getMessage() == null ? "" : e.getMessage());
			}
		} else {
			d("no response");
			failure(null, "no response");
		}
	}

	/**
	 * Encodes the bitmap as PNG, then Base64 with DEFAULT flags, which inserts line breaks.
	 * Returns null if flushing or closing fails.
	 */
	public static String getBitmapEncode(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			baos.flush();
			baos.close();
			byte[] bitmapByte = baos.toByteArray();
			return new String(
					Base64.encode(bitmapByte, Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(baos);
		}
		return null;
	}

	/**
	 * Climbs from the runtime class to the class that directly extends API and returns its type
	 * argument. For B extends A and A extends API<User>, it returns User. A raw direct subclass
	 * makes the cast throw ClassCastException.
	 */
	public Type getType() {
		Class<?> c = getClass();
		while (c.getSuperclass() != API.class) {
			c = c.getSuperclass();
		}
		return ((ParameterizedType) c.getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

	/**
	 * 系统请求接口
	 * 
	 * @param url
	 *            命令
	 * @param params
	 *            数据结构
	 * @param type
	 *            返回数据类型
	 */
	public void request(String url, Map<String, ?> params, final Type type) {
		// Logs the full URL with the parameters; d is empty here, so this only prints if a
		// subclass overrides it.
		d(Constants.URL.getAPI(url, params));
		RequestParams rParams = new RequestParams();
		if (null != params) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// Null values are dropped rather than sent as empty fields.
				if (value != null) {
					rParams.put(key, value);
					d(key + "----" + value);
				}
			}
		}
		try {
			request(url, rParams, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void request(String url, RequestParams rParams, final Type type) {
		try {
			String urlString = (url.contains("http://")) ? url : Constants.URL
					.getAPI(url, null);
			CLIENT.post(urlString, rParams, new AsyncHttpResponseHandler() {

				@Override
				public void onProgress(int done, int total) {
					super.onProgress(done, total);
					// Percentage of bytes done, e.g. 256 of 1024 gives 25. With total 0 the
					// division yields Infinity or NaN, which cast to Integer.MAX_VALUE or 0.
					int rate = (int) ((done * 1.0 / total) * 100);
					d(done + " / " + total);
					API.this.onProgress(done, total, rate);
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] responsBody, Throwable e) {
					d(e.getLocalizedMessage());
					// Transport errors report the throwable's message, or an empty string, and
					// then show the network toast.
					failure(null, e.getMessage() == null ? "" : e.getMessage());// 网络异常
					showText(R.string.toast_net_exception);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] result) {
					// Decodes the body with the platform default charset before JSON parsing.
					String response = new String(result);
					requestCallback(response, type);
				}
			});

		} catch (Exception e) {
			failure(null, "no response");
			showText(R.string.toast_net_exception);
			e.printStackTrace();
		}

	}

	/**
	 * 下载图片，可以调用本方法
	 * 
	 * @param context
	 * @param imagePath
	 *            下载图片的网络地址
	 * @param dirName
	 *            存在本地目录
	 * @param fileName
	 *            存在本地时显示的名称, 请带上后最名
	 */
	public static void downLoadPicture(final Context context,
			String imagePath, final String dirName, final String fileName) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(imagePath, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Toast.makeText(context, R.string.toast_file_save_fail,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(final String arg0, View arg1, final Bitmap bitmap) {
				// The file write runs on a new thread. Its result is posted back through
				// runOnUiThread, which requires context to be an Activity or the cast throws.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String filePath = write(bitmap, dirName, fileName);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// write returns null on any error, so a null or empty path shows
								// the save-failure toast.
								if (null != filePath && !filePath.isEmpty()) {
									String sucText = context
											.getString(
													R.string.toast_file_save_success,
													filePath);
									Toast.makeText(context, sucText,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											R.string.toast_file_save_fail,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

					}
				}).start();
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});
	}
	/**
	 * 本地下载
	 * 
	 * @param context
	 * @param path
	 *            网络图片地址
	 * @param target
	 *            本地存放目录 （仅目录）
	 * @param fileName
	 *            文件名称 （带后缀）
	 */
	public static void downLoadImage(final Context context, final String path,
			final String target, final String fileName) {
		// Fetches with a plain HttpURLConnection on its own thread instead of the image loader, so
		// no caching applies.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setRequestMethod("GET");
					InputStream is = conn.getInputStream();
					int contentLength = conn.getContentLength();// 图片数据
					// When the server sends no content length, for example a chunked reply,
					// nothing is read or saved and no toast appears.
					if (contentLength != -1) {
						// 数据流保存到数组
						ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[512]; // 每次读取512
						int bytes = 0;
						while ((bytes = is.read(buffer)) > 0) {
							imgStream.write(buffer, 0, bytes);
						}
						byte[] imgByte = imgStream.toByteArray();// 网络原始数据
						// decodeByteArray yields null for non-image bytes. The compress inside
						// write then throws, write returns null and the failure toast shows.
						Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte,
								0, imgByte.length);// 将图片数据解码成位图
						final String path = write(bitmap, target, fileName);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != path && !path.isEmpty()) {
									String sucText = context.getString(
											R.string.toast_file_save_success,
											path);
									Toast.makeText(context, sucText,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											R.string.toast_file_save_fail,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} catch (IOException e) {
					// Only IOException is caught here, so any other exception ends the thread
					// without a toast.
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context,
									context.getString(R.string.toast_file_save_fail),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Creates the directory if needed and overwrites any existing file with PNG data. Returns the
	 * file path, or null after any exception.
	 */
	private static String write(Bitmap bitmap, String dir, String name) {
		try {
			File path = new File(dir);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(dir, name);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				fos.write(Bitmap2Bytes(bitmap));
				fos.flush();
				fos.close();
				return file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Ignores null or empty text and does nothing without a context. Otherwise it replaces any
	 * visible toast, so rapid calls show only the latest message.
	 */
	public void showText(String text) {
		if (text != null && !text.isEmpty()) {
			if (mContext != null) {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				mToast.show();
			}
		}
	}

	public void showText(int sourceId) {
		// An empty string is supplied as the format argument; resources without a placeholder
		// ignore it.
		showText(sourceId, "");// 默认传空字符串，code参数未传的情况下，不会出现空
	}

	public void showText(int sourceId, Object code) {
		if (mContext != null) {
			String string = mContext.getString(sourceId, code);
			showText(string);
		}
	}

	/**
	 * Returns null only if UTF-8 is unsupported, which every Java platform must support.
	 */
	public String getURLEncoder(String value) {
		String f = null;
		try {
			f = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return f;
	}

	/* -------------------------------功能分割线------------------------------- */

	public void i(String value) {
	}

	/**
	 * The logging hooks are empty, so all diagnostic output in this class is discarded unless a
	 * subclass overrides them.
	 */
	public void d(String value) {
	}

	public void e(String value) {
	}

}
