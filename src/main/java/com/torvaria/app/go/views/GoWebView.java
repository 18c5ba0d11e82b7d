/*
 * A WebView for in-app pages that loads every link in place, reports page start and finish to
 * optional listeners, shows a fixed message when a page fails, and appends the device type and
 * current user id to URLs. During a drag, a parent scroll view gets the touch only when the page
 * is at its top or bottom edge and the finger has not moved back past its starting point. Only the
 * one-argument constructor calls initSettings, so views built from XML need it called before
 * loading.
 */
package com.torvaria.app.go.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvaria.app.go.GoApplication;
import com.torvaria.app.go.common.Constants;

/**
 * 'Go'品牌内嵌网页
 */

public class GoWebView extends WebView {

	private Context context; // 上下文容器
	private boolean isScroll = false;// 是否启用webview滚动，用于解决嵌入scrollview时无法滚动，
	/**
	 * A value of -1 turns off the height clamp in onMeasure; any value of 0 or more caps the
	 * measured height.
	 */
	private int maxHeightPixels = -1;// 最大高度
	private OnPageFinishListener onPageFinishListener;// 网页加载结束回调
	private OnPageStartListener onPageStartListener;// 网页开始回调
	private boolean cacheAble = false;// h5缓存开关

	public GoWebView(Context context) {
		super(context);
		initSettings();
	}

	public GoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 初始化webview
	public void initSettings() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (onPageFinishListener != null) {
					onPageFinishListener.onPageFinish();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (onPageStartListener != null) {
					onPageStartListener.onPageStart();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadDataWithBaseURL(null, "网页加载失败", "text/html", "utf-8",
						null);
			}
		});
	}

	// 开启h5缓存
	public void setCacheAble(boolean flag) {
		cacheAble = flag;
		if (cacheAble) {
			getSettings().setDomStorageEnabled(cacheAble);
			// 1024 × 1024 × 8 = 8,388,608 bytes of application cache, stored in the app's cache
			// directory.
			getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
			String appCacheDir = GoApplication.getInstance()
					.getApplicationContext().getCacheDir().getAbsolutePath();

			getSettings().setAppCachePath(appCacheDir);
			getSettings().setAppCacheEnabled(cacheAble);
		} else {
			getSettings().setDomStorageEnabled(cacheAble);
			getSettings().setAppCacheEnabled(cacheAble);
		}
	}
	
	// 网页结束监听器回调
	public void setOnPageFinishListener(
			OnPageFinishListener onPageFinishListener) {
		// A null argument is ignored, so a listener that has been set cannot be cleared this way.
		if (onPageFinishListener != null)
			this.onPageFinishListener = onPageFinishListener;
	}
	
	// 网页开始监听器回调
	public void setOnPageStartListener(OnPageStartListener onPageStartListener) {
		if (onPageStartListener != null)
			this.onPageStartListener = onPageStartListener;
	}

	public interface OnPageFinishListener {
		public void onPageFinish();
	}

	public interface OnPageStartListener {
		public void onPageStart();
	}

	/**
	 * 加载url WithGo的统一参数配置
	 * "/devicetype/android/userId/"
	 * */
	public void loadUrlWithGoDefaultParam(String url) {
		if (url != null && !url.equals(""))
			loadUrl(url + "/devicetype/android/userId/"
					+ Constants.CACHES.USER.getId());
	}

	/**
	 * 加载url WithGo的统计参数配置
	 * "/devicetype/android/userId/"  + paramName +
	 * */
	public void loadUrlWithParam(String url, String paramName, int paramId) {
		// paramName is appended with no separator of its own: url "a", user id 7, paramName
		// "/clubId/" and paramId 3 give "a/devicetype/android/userId/7/clubId/3". A null or empty
		// URL loads nothing.
		if (url != null && !url.equals(""))
			loadUrl(url + "/devicetype/android/userId/"
					+ Constants.CACHES.USER.getId() + paramName + paramId);
	}
	
	/**
	 * 触摸坐标
	 * */
	PointF downP = new PointF();
	PointF curP = new PointF();

	/**
	 * 不拦截触摸事件
	 * */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * touch事件监听
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScroll = true;
			// Only the down position is recorded; every later move is compared against it, not
			// against the previous move.
			curP.x = event.getX();
			curP.y = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			isScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY(event.getPointerCount() - 1);
			if (isBottom()) {
				isScroll = false;
			}
			// At the bottom the page keeps the gesture only while the finger is below where it
			// started. For example, a touch down at y 300 that moves to 350 gives 300 - 350 = -50,
			// so isScroll is true.
			if (isBottom() && curP.y - moveY < 0) {
				isScroll = true;
			}
			// The top checks run last, so a page that fits entirely, and is at both top and
			// bottom, keeps the gesture only when the finger is above its starting point.
			if (isTop()) {
				isScroll = false;
			}
			if (isTop() && curP.y - moveY > 0) {
				isScroll = true;
			}
			getParent().requestDisallowInterceptTouchEvent(isScroll);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否滑到底部
	 * */
	private boolean isBottom() {
		// The content height is multiplied by the scale to compare it in view pixels: 500 × 2 =
		// 1000 against a height of 800 plus scrollY 200 = 1000 leaves a gap of 0, under 1, so this
		// counts as the bottom.
		float webViewContentHeight = getContentHeight() * getScale();
		float webViewCurrentHeight = getHeight() + getScrollY();
		if (webViewContentHeight - webViewCurrentHeight < 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否滑到顶部
	 * */
	private boolean isTop() {
		if (getScrollY() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 最大高度限制 重写onMeasure
	 * */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (maxHeightPixels > -1 && getMeasuredHeight() > maxHeightPixels) {
			setMeasuredDimension(getMeasuredWidth(), maxHeightPixels);
		}
	}
}
