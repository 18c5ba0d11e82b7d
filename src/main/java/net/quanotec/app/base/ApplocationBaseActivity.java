/*
 * An abstract base for the app's screens. onCreate locks portrait orientation, reads the theme's
 * close animations, configures the shared image loader once, builds display options and
 * preferences, and registers the activity with the application object; onDestroy removes it again.
 * setContentView records the screen size and then runs the subclass hooks in a fixed order, so
 * subclasses call it from onCreate after super.onCreate. The other members are helpers for
 * subclasses: a loading popup anchored to the content view, toasts that replace one another,
 * intent launchers and the readers for their extras, a double-press exit gated by a two-second
 * timer, and keyboard control.
 */
package net.quanotec.app.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.R;
import com.torvaria.app.go.easemob.go.activity.BaseActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import net.quanotec.app.base.views.Progress;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public abstract class ApplocationBaseActivity extends BaseActivity {

	// Static, and overwritten in every onCreate with the simple class name, so it holds the name
	// of whichever subclass instance was created most recently, not one name per instance.
	public static String mTag = "BaseActivity"; // log输出时用到的标签
	/**
	 * 屏幕的宽度
	 */
	public int mScreenWidth;
	/**
	 * 屏幕的高度
	 */
	public int mScreenHeight;

	// getInstance returns a process-wide singleton, so all subclasses share one loader, and
	// onCreate configures it only while isInited is false.
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	// Built in onCreate: mOptions shows default_avatar_cricle while loading, for an empty URI and
	// on failure; mContentOptions does the same with img_loading_s.
	public DisplayImageOptions mOptions;
	public DisplayImageOptions mContentOptions;

	/**
	 * 首选项,获取用户数据
	 */
	public SharedPreferences mPreferences;

	/**
	 * context使用this就可以,使用mContext是因为命名重用你懂得</BR> 在oncreate()方法中初始化
	 */
	public Context mContext;

	/**
	 * 退出Activity特殊效果的资源文件
	 */
	protected int activityCloseEnterAnimation;
	// Both hold 0 when the theme defines no such animation, and finish passes them to
	// overridePendingTransition.
	protected int activityCloseExitAnimation;

	/**
	 * 转化日志类型的工具
	 */
	private SimpleDateFormat mDateFormat;
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	// Set in setContentView and passed to Progress as the popup anchor; it is null until a layout
	// has been set.
	private View mContentView;

	/**
	 * 在{@link #setContentView(View)}之后回调,在里面布局紧跟着findViewById
	 */
	protected abstract void onUserCreateViews();

	/**
	 * 在{@link #onUserCreateViews()}里面写findViewById</BR>
	 * 调用{@link ApplocationBaseActivity#setContentView(int)}
	 * /{@link #setContentView(int)}之后</BR>
	 * 在{@link #initDatas()}之前
	 */
	protected abstract void initViews();

	/**
	 * 在{@link #setContentView(int)}之后,{@link #initViews()}之后
	 */
	protected abstract void initDatas();

	/**
	 * 在{@link #setContentView(int)}之后,{@link #initViews()}之后
	 * {@link #initDatas()}之后
	 */
	protected abstract void initListeners();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity at the end of onCreate, keeping the application's activity
		// registry in step with live screens.
		GoApplication.getInstance().delActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 摒弃横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = this;

		// 动画
		final TypedArray attrsArray = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		// A two-step lookup: first the theme's windowAnimationStyle resource, then the close
		// animations read out of that style. getResourceId returns the 0 default for an undefined
		// attribute, and each TypedArray is recycled after use.
		final int windowAnimationStyleResId = attrsArray.getResourceId(0, 0);
		attrsArray.recycle();
		final TypedArray attrsArray2 = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = attrsArray2.getResourceId(0, 0);
		activityCloseExitAnimation = attrsArray2.getResourceId(1, 0);
		attrsArray2.recycle();

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化Universal-Image-Loader
		if (!mImageLoader.isInited()) {
			new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).build();
			// Three loader threads at below-normal priority with LIFO order, so the most recently
			// requested images load first; weak memory cache, MD5 cache file names, and a disk
			// cache of 50 MB and at most 100 files.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
					.memoryCache(new WeakMemoryCache()).threadPriority(Thread.NORM_PRIORITY - 2).diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(10 * 1024 * 1024).memoryCacheSizePercentage(13)
					.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).build();
			mImageLoader.init(config);
		}
		mPreferences = getSharedPreferences("data", MODE_APPEND);

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded memory.
		// IN_SAMPLE_INT shrinks images by an integer sample factor.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_cricle)
				.showImageForEmptyUri(R.drawable.default_avatar_cricle).showImageOnFail(R.drawable.default_avatar_cricle)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();

		mContentOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_s)
				.showImageForEmptyUri(R.drawable.img_loading_s).showImageOnFail(R.drawable.img_loading_s)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mTag = getClass().getSimpleName();
		mProgress = new Progress();
		GoApplication.getInstance().addActivity(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the theme's close animations replace the default
		// transition; with both values 0 no animation is shown.
		overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with a null parent and routes through the View overload, so the hooks run
		// whichever overload a subclass uses. mContext must already be set by onCreate.
		setContentView(LayoutInflater.from(mContext).inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		mContentView = view;
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The size is measured before the hooks run, so onUserCreateViews and later hooks can size
		// views from mScreenWidth and mScreenHeight.
		Point outSize = new Point();
		display.getSize(outSize);
		mScreenWidth = outSize.x;
		mScreenHeight = outSize.y;
		// Each hook may rely on the ones before it: views are looked up first, then bound, then
		// data is loaded, then listeners are attached.
		onUserCreateViews();
		initViews();
		initDatas();
		initListeners();
	}

	public final String getText(TextView tv) {
		// A null view gives "" rather than an exception.
		if (tv != null)
			return tv.getText().toString();
		else
			return "";
	}

	/**
	 * 获取日期产生的指定格式
	 * 
	 * @param pattern
	 * @return
	 */
	public final SimpleDateFormat getDateFormat(String pattern) {
		// A null or empty pattern falls back to PATTERN. Every call builds a new formatter and
		// stores it in mDateFormat, replacing one given to setDateFormat.
		if (pattern == null || pattern.isEmpty())
			pattern = PATTERN;
		mDateFormat = new SimpleDateFormat(pattern);
		return mDateFormat;
	}

	/**
	 * 获取日期默认得格式, 使用{@link #PATTERN}
	 * 
	 * @return
	 */
	public final SimpleDateFormat getDatsFormat() {
		return getDateFormat(null);
	}

	public final void setDateFormat(SimpleDateFormat format) {
		this.mDateFormat = format;
	}
	private Progress mProgress; // 显示加载的progressDialog
	/**
	 * 显示加载的view
	 * 
	 * @param context
	 * @param message
	 *            进度框的显示内容
	 * @return
	 */
	public final Progress showLoad(final Context context, final CharSequence message) {
		try {
			// When there is no context or the activity is finishing, nothing is shown and the
			// existing Progress is returned so callers can still chain. Exceptions from popup
			// creation are only printed.
			if (context == null || isFinishing()) {
				return mProgress;
			}
			mProgress.createProgressPopup(context, mContentView, Gravity.CENTER,message);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProgress;
	}

	/**
	 * 显示加载的view
	 * 
	 * @param context
	 * @param message
	 *            进度框的显示内容
	 * @return
	 */
	public final Progress showLoad(final Context context, final int message) {
		try {
			if (context == null || this.isFinishing()) {
				return mProgress;
			}
			// Same as the CharSequence overload, but the message is a string resource id.
			mProgress.createProgressPopup(context, mContentView, Gravity.CENTER, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProgress;
	}

	/**
	 * 显示加载的view
	 * 
	 * @param context
	 * @return
	 */
	public final Progress showLoad(final Context context) {
		try {
			if (context == null || this.isFinishing()) {
				return mProgress;
			}
			// No message is passed, so the popup is created with a null message.
			mProgress.createProgressPopup(context, mContentView, Gravity.CENTER,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProgress;
	}

	/**
	 * 取消加载的view
	 */
	public final void loadDismiss() {
		try {
			// mProgress is created in onCreate, so the error branch is reached only before
			// onCreate has run.
			if (mProgress != null)
				mProgress.dismiss();
			else{
				System.err.println("mProgress == null");
			}
				
				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** 带ID传递 */
	public final ApplocationBaseActivity intentWithUrl(Class<?> class1, int paramId,
			String paramUrl) {
		// paramType defaults to 0.
		return intentWithUrlAndTypeparam(class1, paramId, paramUrl, 0);
	}

	public final ApplocationBaseActivity intentWithUrlAndTypeparam(Class<?> class1,
			int paramId, String paramUrl, int paramType) {
		// The keys className, paramId, paramUrl and paramType are what the target reads;
		// getIntentClassName reads className back.
		Intent intent = new Intent(getApplicationContext(), class1);
		intent.putExtra("className", getClass().getSimpleName());
		intent.putExtra("paramId", paramId);
		intent.putExtra("paramUrl", paramUrl);
		intent.putExtra("paramType", paramType);
		this.startActivity(intent);
		return this;
	}
	public final ApplocationBaseActivity intentForResult(Class<?> class1,
			Object data, Object type, int requestCode) {
		// data and type go through String.valueOf, so receivers always get strings, and each is
		// left out when null, so getIntentData then returns null. An activity context is used
		// because a result is expected.
		Intent intent = new Intent(mContext, class1);
		intent.putExtra("className", getClass().getSimpleName());
		if (data != null)
			intent.putExtra("intent_data", String.valueOf(data));
		if (type != null)
			intent.putExtra("intent_type", String.valueOf(type));
		this.startActivityForResult(intent, requestCode);
		return this;
	}

	public final ApplocationBaseActivity intentDataForResult(Class<?> class1,
			Object data, int requestCode) {
		return intentForResult(class1, data, null, requestCode);
	}

	public final ApplocationBaseActivity intentTypeForResult(Class<?> class1,
			Object type, int requestCode) {
		return intentForResult(class1, null, type, requestCode);
	}

	public final ApplocationBaseActivity intentForResult(Class<?> class1,
			int requestCode) {
		return intentForResult(class1, null, null, requestCode);
	}

	/**
	 * 携带data、type
	 * 
	 * @param class1
	 * @param data
	 * @param type
	 * @return
	 */
	public final ApplocationBaseActivity intent(Class<?> class1, Object data,
			Object type) {
		// Even with the application context, startActivity runs on this activity, so the new
		// screen joins its task.
		Intent intent = new Intent(getApplicationContext(), class1);
		intent.putExtra("className", getClass().getSimpleName());
		if (data != null)
			intent.putExtra("intent_data", String.valueOf(data));
		if (type != null)
			intent.putExtra("intent_type", String.valueOf(type));
		this.startActivity(intent);
		return this;
	}

	/**
	 * 携带data
	 * 
	 * @param class1
	 * @param data
	 * @return
	 */
	public final ApplocationBaseActivity intentData(Class<?> class1, Object data) {
		return intent(class1, data, null);
	}

	/**
	 * 携带type
	 * 
	 * @param class1
	 * @param type
	 * @return
	 */
	public final ApplocationBaseActivity intentType(Class<?> class1, Object type) {
		return intent(class1, null, type);
	}

	/**
	 * 携带data、type
	 * 
	 * @param class1
	 * @param data
	 * @param type
	 * @return
	 */
	public final ApplocationBaseActivity intentType(Class<?> class1,
			Object data, Object type) {
		return intent(class1, data, type);
	}

	/**
	 * 不携带data、type
	 * 
	 * @param class1
	 * @return
	 */
	public final ApplocationBaseActivity intent(Class<?> class1) {
		return intent(class1, null, null);
	}

	/**
	 * 获取传递的data信息
	 * 
	 * @return
	 */
	public final String getIntentData() {
		return getIntent().getStringExtra("intent_data");
	}

	/**
	 * 获取传递的type信息
	 * 
	 * @return
	 */
	public final int getIntentType() {
		// A missing or empty extra reads as -1, and a non-numeric string makes Integer.valueOf
		// throw NumberFormatException. For example, intentType(X.class, 5) stores "5" and this
		// returns 5.
		String type = getIntent().getStringExtra("intent_type");
		if (type == null || type.isEmpty())
			type = "-1";
		return Integer.valueOf(type);
	}

	/**
	 * 获取前一个intent的className
	 * 
	 * @return
	 */
	public final String getIntentClassName() {
		return getIntent().getStringExtra("className");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets getIntentData, getIntentType and getIntentClassName see the
		// newest intent when an existing instance is brought back.
		this.setIntent(intent);
	}

	/**
	 * 友盟统计方法
	 */
	@Override
	public void onResume() {
		// Analytics session tracking: every resume is paired with the pause call below.
		MobclickAgent.onResume(mContext);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(mContext);
		super.onPause();
	}

	private Toast mToast;

	/**
	 * 显示提示,显示短时间
	 * 
	 * @param text
	 *            提示内容
	 */
	public final Toast showText(CharSequence text) {
		// Null or empty text is ignored and the previous toast, possibly null, is returned.
		// Cancelling the old toast makes rapid calls replace each other instead of queueing.
		if (text != null && !text.toString().isEmpty() == true) {
			if (mToast != null)
				mToast.cancel();
			mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			mToast.show();
		}
		return mToast;
	}

	/**
	 * 显示提示,显示短时间
	 * 
	 * @param resource
	 *            提示内容的资源
	 */
	public final ApplocationBaseActivity showText(int resource) {
		// The "" format argument has no effect on a string with no placeholders.
		showText(resource, "");
		return this;
	}

	/**
	 * 显示提示,显示短时间
	 * 
	 * @param resource
	 *            提示内容的资源
	 * @param formatArgs
	 *            格式化参数
	 */
	public final ApplocationBaseActivity showText(int resource, Object formatArgs) {
		// formatArgs is passed as a single vararg element.
		showText(getString(resource, formatArgs));
		return this;
	}

	public final String getURLEncoder(String str) {
		try {
			// Form encoding: "a b&c" becomes "a+b%26c". The method returns null only if UTF-8 is
			// unsupported.
			return URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final ApplocationBaseActivity showTextDailog(String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The single btn_sure button has a null listener, so pressing it just closes the dialog.
		builder.setTitle(title).setMessage(text).setNegativeButton(getString(R.string.btn_sure), null).create().show();
		return this;
	}

	public final void i(String msg) {
	}

	public final void d(String msg) {
	}

	public final void e(String msg) {
	}

	// The exit window lasts 2000 ms; ticks come every 1000 ms but do nothing.
	public static final long MILLIS_LN_FUTURE = 2000;
	public static final long COUNT_DOWN_INTERVAL = 1000;
	private int mTime; // 计数用

	// onFinish clears mTime, so the second press must arrive within 2 s of the first.
	private CountDownTimer mCountDownTimer = new CountDownTimer(MILLIS_LN_FUTURE, COUNT_DOWN_INTERVAL) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			mTime = 0;
		}
	};

	public final ApplocationBaseActivity showExitDailog() {
		return showExitDailog(null);
	}
	
	public final ApplocationBaseActivity showExitDailog(Handler.Callback callback) {
		return showExitDailog(mContext, callback);
	}

	public final ApplocationBaseActivity showExitDailog(Context cxt, Handler.Callback callback) {
		// First press: mTime goes 0 to 1, a prompt toast appears and the timer starts. A second
		// press within 2 s either closes all registered activities and kills the process (no
		// callback) or passes an empty Message to the callback. After 2 s mTime returns to 0 and
		// the cycle restarts.
		if (mTime == 0) {
			mTime++;
			showText(getString(R.string.toast_exit_prompt));
			mCountDownTimer.start();
		} else {
			if (callback == null) {
				GoApplication.getInstance().closeAll();
				android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
			} else
				callback.handleMessage(new Message());
		}
		return this;
	}
	

	public final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so nothing is hidden.
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED visible.
		if (imm != null && getCurrentFocus() != null && getCurrentFocus().getApplicationWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public final void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard attaches to the currently focused view; without focus the call is skipped.
		// SHOW_IMPLICIT marks the request as not coming directly from the user.
		if (imm != null && getCurrentFocus() != null) {
			imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
