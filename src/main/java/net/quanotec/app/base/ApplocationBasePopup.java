/*
 * Shows a custom popup for an Activity, positioned next to an anchor view or centred on screen.
 * The popup wraps a PopupWindow and acts as the Activity's Context. The constructors create the
 * window and read the screen size and the arrow and title heights. setContentView puts the
 * caller's view inside a base layout that has a wrapper, up and down arrow images and a
 * full-screen parent frame; setContentView must run before any show or dismiss method, because
 * they use the views it stores. Each show method sets the wrapper's X and Y inside the full-screen
 * window, then posts showAtLocation to the anchor's queue. Optional show and hide animations run
 * on the container view.
 */
package net.quanotec.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torvaria.app.go.R;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.app.base.utils.ViewDrawable;

/**
 * The base Context is cast to Activity in getActivity, which the constructors already call, so it
 * must be an Activity or construction throws ClassCastException.
 */
@SuppressLint("NewApi")
public abstract class ApplocationBasePopup extends ContextWrapper {

	/**
	 * These three values equal PopupWindow's own input method constants, so they can be passed
	 * straight to setInputMethodMode.
	 */
	public final static int INPUT_METHOD_FROM_FOCUSABLE = 0;

	public final static int INPUT_METHOD_NEEDED = 1;

	public final static int INPUT_METHOD_NOT_NEEDED = 2;

	public static final int STYLE_NONE_ARROWS = 0;
	public static final int STYLE_HAVE_ARROWS = 1;
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	/**
	 * With DIRECTION_DEFAULT, showAsDropDown places the popup above or below the anchor depending
	 * on the space above it.
	 */
	public static final int DIRECTION_DEFAULT = -1;
	private int mStyle = STYLE_HAVE_ARROWS;
	private int DIRECTION = DIRECTION_DEFAULT;

	/**
	 * One shared transparent background: setCancelable switches the window between this drawable
	 * and null.
	 */
	public static final Drawable DRAWABLE = new PaintDrawable(
			Color.TRANSPARENT);
	
	/**
	 * A value of -1 means no animation; any other value is an animation resource loaded on the
	 * container view.
	 */
	private int mAnimShow = -1;
	private int mAnimHide = -1;

	/**
	 * Full-screen frame behind the wrapper, so taps outside the content land here and reach
	 * mClickListener.
	 */
	private FrameLayout mParentView;
	private String mTag = "BasePopup";

	/**
	 * Dismisses the window only while mTouchable is set, then always forwards the click to the
	 * overridable onClick.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mPopupWindow != null) {
				if (mTouchable)
					mPopupWindow.dismiss();
				ApplocationBasePopup.this.onClick(v);
			}
		}
	};
	/**
	 * Minimum height of the up-arrow drawable; it sets how far the popup overlaps the anchor.
	 */
	private int mArrowsHeight;
	/**
	 * Title bar height in pixels: the popup may open above the anchor only if its top lands below
	 * this value.
	 */
	private int mTitleHeight;
	private Toast mToast;
	private ProgressDialog mProgressDialog;
	private int mAnimationStyle = R.style.anim_popwin;
	private FrameLayout mContainerView;
	private boolean mTouchable = true;
	private PopupWindow mPopupWindow;
	private LinearLayout mWrapView;
	private View mContentView;
	/**
	 * Display size read once at construction; later rotation does not update it.
	 */
	public int SREEN_WIDTH;
	public int SREEN_HEIGHT;
	private ImageView mIvUp;
	private ImageView mIvDown;
	/**
	 * Last anchor passed to a show method; getParent returns it.
	 */
	private View mView;

	/**
	 * Each constructor passes its arguments only to the PopupWindow; the wrapper itself always
	 * uses the bare context.
	 */
	public ApplocationBasePopup(Context context) {
		super(context);
		mPopupWindow = new PopupWindow(context);
		initPopup(context);
	}
	

	public ApplocationBasePopup(Context context, AttributeSet attrs) {
		super(context);
		mPopupWindow = new PopupWindow(context, attrs);
		initPopup(context);
	}

	public ApplocationBasePopup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context);
		mPopupWindow = new PopupWindow(context, attrs, defStyle);
		initPopup(context);
	}

	@SuppressLint("NewApi")
	public ApplocationBasePopup(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context);
		mPopupWindow = new PopupWindow(context, attrs, defStyleAttr,
				defStyleRes);
		initPopup(context);
	}

	@SuppressLint("NewApi")
	private void initPopup(Context context) {
		mTag = getClass().getName();
		// Full-screen window layout lets the wrapper be placed with setX/setY, so every show call
		// uses Gravity.CENTER with offsets 0, 0.
		mPopupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.anim_popwin);
		mPopupWindow.setBackgroundDrawable(DRAWABLE);
		mPopupWindow.setOutsideTouchable(mTouchable);
		mArrowsHeight = getArrowsHeight();
		mTitleHeight = context.getResources().getDimensionPixelSize(
				R.dimen.height_title_bar);
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		SREEN_WIDTH = size.x;
		SREEN_HEIGHT = size.y;
	}

	public int getArrowsHeight() {
		return ViewDrawable.getDrawable(getActivity(),
				R.drawable.img_pop_up_arrows).getMinimumHeight();
	}

	public void setContainerShowAnim(int anim) {
		this.mAnimShow = anim;
	}

	public void setContainerHideAnim(int anim) {
		this.mAnimHide = anim;
	}


	public PopupWindow getInstance() {
		return mPopupWindow;
	}

	public void setFocusable(boolean isFocusable) {
		mPopupWindow.setFocusable(isFocusable);
	}

	public void setAnimationStyle(int animationStyle) {
		this.mAnimationStyle = animationStyle;
		mPopupWindow.setAnimationStyle(mAnimationStyle);
	}

	public void setBackgroundDrawable(Drawable background) {
		mPopupWindow.setBackgroundDrawable(background);
	}
	
	public void setStyle(int style){
		this.mStyle = style;
	}

	public void setOutsideTouchable(boolean touchable) {
		this.mTouchable = touchable;
		mPopupWindow.setOutsideTouchable(mTouchable);
	}

	public void setCancelable(boolean cancelable) {
		if (cancelable) {
			mPopupWindow.setBackgroundDrawable(DRAWABLE);
		} else {
			mPopupWindow.setBackgroundDrawable(null);
		}

	}

	public void setInputMethodMode(int mode) {
		mPopupWindow.setInputMethodMode(mode);
	}

	public void setSoftInputMode(int mode) {
		mPopupWindow.setSoftInputMode(mode);
	}

	public void setWindowLayoutMode(int widthSpec, int heightSpec) {
		mPopupWindow.setWindowLayoutMode(widthSpec, heightSpec);
	}

	/**
	 * Empty hook called with mClickListener at the start of each show method; subclasses can
	 * override it.
	 */
	public void initListener(OnClickListener clickListener) {

	}


	public void setOnDismissListener(OnDismissListener onDismissListener) {
		mPopupWindow.setOnDismissListener(onDismissListener);
	}
	
	/**
	 * A forced direction overrides the title-height check in both showAsDropDown and spotting.
	 */
	public void setDirection(int direction){
		DIRECTION = direction;
	}

	/**
	 * 设置弹出界面
	 * 
	 * @param resource
	 */
	@SuppressLint("InflateParams")
	public PopupWindow setContentView(int resource) {
		// Inflating with a null root means the layout's root layout_ attributes are not applied.
		return setContentView(LayoutInflater.from(getActivity()).inflate(
				resource, null, false));
	}

	/**
	 * 设置弹出界面
	 * 
	 * @param contentView
	 */
	@SuppressLint("InflateParams")
	public PopupWindow setContentView(View contentView) {

		// A null view leaves the popup unchanged and just returns the window.
		if (contentView != null) {

			// Each call inflates a new base layout, replacing every stored view reference.
			mContentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.quanotec_pop_base, null, false);

			mContainerView = (FrameLayout) mContentView
					.findViewById(R.id.contentView_container);
			mContainerView.removeAllViews();
			mContainerView.addView(contentView);
			mContainerView.setBackgroundColor(Color.TRANSPARENT);
			// An empty listener makes the container clickable, so taps on the content are used
			// here and do not fall through to the parent frame's dismiss.
			mContainerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			mPopupWindow.setContentView(mContentView);

			mWrapView = (LinearLayout) mContentView.findViewById(R.id.wrap_pop);
			mWrapView.setBackgroundColor(Color.TRANSPARENT);
			mIvUp = (ImageView) mContentView.findViewById(R.id.up);
			mIvDown = (ImageView) mContentView.findViewById(R.id.down);
			mParentView = (FrameLayout) mContentView
					.findViewById(R.id.parent_pop);
			if (mParentView != null)
				mParentView.setOnClickListener(mClickListener);
		}

		return mPopupWindow;

	}

	/**
	 * The argument is applied as a color to the base layout root, while the wrapper stays
	 * transparent; before setContentView it does nothing.
	 */
	public void setBackground(int id) {

		if (mContentView != null) {
			mContentView.setBackgroundColor(id);
			mWrapView.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	/**
	 * Searches the whole base layout, including the caller's view, so it needs setContentView to
	 * have run first.
	 */
	public View findViewById(int id) {

		return getContentView().findViewById(id);
	}

	public ProgressDialog showLoad(int res) {

		String msg = getString(res);
		return showLoad(msg);
	}

	/**
	 * While a dialog is showing, only its message changes; otherwise a new non-cancelable spinner
	 * dialog is created and shown.
	 */
	public ProgressDialog showLoad(String message) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
		} else {
			mProgressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_TRADITIONAL);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}

		return mProgressDialog;

	}

	/**
	 * Skipped while the Activity is finishing.
	 */
	public void loadDismiss() {
		if (mProgressDialog != null && !getActivity().isFinishing()) {
			mProgressDialog.dismiss();
		}

	}

	@SuppressLint("NewApi")
	public void showAsDropDown(final View parent, int x, int y) {

		initListener(mClickListener);

		if (mPopupWindow != null)
			if (parent != null) {

				mView = parent;

				int[] locations = new int[2];
				parent.getLocationOnScreen(locations);

				if (mWrapView != null) {
					// Hidden first; the spotting calls below then choose which arrow is visible.
					if (mIvDown != null) 
						mIvDown.setVisibility(View.GONE);
					
					// Offset below the anchor's top that overlaps its bottom by the arrow height,
					// e.g. top 400, height 120, arrows 20 gives a top of 400 + 100 = 500.
					final int widgetWidth = parent.getHeight() - mArrowsHeight;
					
					int left = locations[0];
					int w = 0;

					w = Utils.getWidgetWidthAndHeight(mWrapView)[0];
					

					left += x;

					// Pushes the popup left so its right edge stays on screen, e.g. a width of
					// 1080 with x 900 and w 300 gives 780. If w exceeds the screen width, left
					// becomes negative.
					if (left + w > SREEN_WIDTH)
						left = SREEN_WIDTH - w;
					
					
					mWrapView.setX(left);
					
					// spotting ignores its argument; nesting it three times re-measures the
					// wrapper each time with the arrow visibility set by the pass before. Y is the
					// top that puts the wrapper above the anchor.
					int Y = spotting(locations, spotting(locations, spotting(locations, 0)));
					
				
					int offsetY = 0;
					
					// Forced down opens below the anchor and forced up opens above. Otherwise the
					// popup opens above when Y clears the title height, else below. Without
					// arrows, below means after the anchor's full height rather than the
					// arrow-reduced one.
					if(DIRECTION == DIRECTION_DOWN){
						offsetY = locations[1] + widgetWidth + y;
					}else if(DIRECTION == DIRECTION_UP){
						offsetY = Y + y;
					}else if (mStyle == STYLE_HAVE_ARROWS) {
						if (Y > mTitleHeight)
							offsetY = (Y + y);
						else
							offsetY = (locations[1] + widgetWidth + y);
					} else {
						if (Y > mTitleHeight) {
							offsetY = Y + y;
						} else {
							offsetY = locations[1] + parent.getHeight() + y;
						}
					}
					
					mWrapView.setY(offsetY);
					
					
					final int tempY = offsetY;
					
					// Posting lets the window show on the anchor's queue, after the position has
					// been set.
					parent.post(new Runnable() {

						@Override
						public void run() {
							mPopupWindow.showAtLocation(parent, Gravity.CENTER,
									0, 0);
							
							ViewTreeObserver observer = mWrapView.getViewTreeObserver();
							
							// On the first pre-draw only, if the wrapper would pass the screen
							// bottom, its height is capped. E.g. screen 1920, top 1500, measured
							// 600 and status bar 60 gives 2100 > 1920, so the height becomes 1920
							// - 1500 - 60 = 360. The listener stays registered and always returns
							// true.
							observer.addOnPreDrawListener(new OnPreDrawListener() {
								
								boolean isMeasure = false;
								
								@Override
								public boolean onPreDraw() {
									if(!isMeasure){
										
										int measuredHeight = mWrapView.getMeasuredHeight();
										System.out.println(tempY + measuredHeight);
										if(tempY + measuredHeight > SREEN_HEIGHT ){
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SREEN_HEIGHT - tempY - Utils.getStatusBarHeight(getActivity()));
											mWrapView.setLayoutParams(params);
										}
									}
									isMeasure = true;
									return true;
								}
								
							});
						}
					});
				}
			}
		
		// Runs even when no anchor was given; it needs the container from setContentView.
		if(mAnimShow != -1){
			Animation animation = AnimationUtils.loadAnimation(getActivity(), mAnimShow);
			animation.setRepeatCount(0);
			this.getContainerView().startAnimation(animation);
		}
	}

	/**
	 * Returns the top that puts the wrapper above the anchor: anchor top minus measured height
	 * plus arrow height, e.g. 800 - 300 + 20 = 520. It also sets the arrow images' visibility. The
	 * auto branch uses the same test against the title height as showAsDropDown, so the visible
	 * arrow matches the side chosen there.
	 */
	private int spotting(int[] locations, int Y) {
		int Y1 = locations[1] - Utils.getWidgetWidthAndHeight(mWrapView)[1]
				+ mArrowsHeight;

		if (mStyle == STYLE_NONE_ARROWS) {
			mIvUp.setVisibility(View.GONE);
			mIvDown.setVisibility(View.GONE);
			// Without arrows, the wrapper's laid-out height is used with no arrow overlap.
			Y1 = locations[1] - mWrapView.getHeight();
		}else{
			if(DIRECTION == DIRECTION_DOWN){
				mIvUp.setVisibility(View.VISIBLE);
				mIvDown.setVisibility(View.GONE);
			}else if(DIRECTION == DIRECTION_UP){
				mIvUp.setVisibility(View.GONE);
				mIvDown.setVisibility(View.VISIBLE);
			}else if (Y1 > mTitleHeight) {
				mIvUp.setVisibility(View.GONE);
				mIvDown.setVisibility(View.VISIBLE);
			} else {
				mIvUp.setVisibility(View.VISIBLE);
				mIvDown.setVisibility(View.GONE);
			}
		}

		return Y1;
	}

	public void showAsDropDown(View parent) {
		showAsDropDown(parent, 0, 0);
	}

	@SuppressLint("NewApi")
	public void show(final View anchor) {
		initListener(mClickListener);
		if (mPopupWindow != null)
			if (anchor != null) {

				mView = anchor;

				anchor.post(new Runnable() {
					@Override
					public void run() {
						// The style change persists, so later showAsDropDown calls also run
						// without arrows.
						setStyle(ApplocationBasePopup.STYLE_NONE_ARROWS);
						 mIvUp.setVisibility(View.GONE);
						 mIvDown.setVisibility(View.GONE);
						int[] widthAndHeight = Utils.getWidgetWidthAndHeight(mWrapView);
						// Centres the wrapper, e.g. screen width 1080 and wrapper width 600 gives
						// x = 540 - 300 = 240.
						int x = SREEN_WIDTH / 2 - widthAndHeight[0] / 2;
						int y = SREEN_HEIGHT / 2 - widthAndHeight[1] / 2;
						 mWrapView.setX(x);
						 mWrapView.setY(y);
						mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
					}
				});

			}
		if(mAnimShow != -1){
			Animation animation = AnimationUtils.loadAnimation(getActivity(), mAnimShow);
			this.getContainerView().startAnimation(animation);
		}
	}

	public void showAtLocation(final View anchor, final int xoff, final int yoff) {
		initListener(mClickListener);
		if (mPopupWindow != null)
			if (anchor != null) {

				mView = anchor;

				anchor.post(new Runnable() {
					@Override
					public void run() {
						int statusBarHeight = Utils
								.getStatusBarHeight(getActivity());
						setStyle(ApplocationBasePopup.STYLE_NONE_ARROWS);
						 mIvUp.setVisibility(View.GONE);
						 mIvDown.setVisibility(View.GONE);
						 mWrapView.setX(xoff);
						 // The top offset is pushed down by the status bar height, and the wrapper
						 // is resized to the full screen width and the height below the status
						 // bar.
						 mWrapView.setY(yoff + statusBarHeight);
						 FrameLayout.LayoutParams params = new
						 FrameLayout.LayoutParams(SREEN_WIDTH, SREEN_HEIGHT - statusBarHeight);
						 mWrapView.setLayoutParams(params);
						mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0,
								0);
					}
				});

			}
		if(mAnimShow != -1){
			Animation animation = AnimationUtils.loadAnimation(getActivity(), mAnimShow);
			this.getContainerView().startAnimation(animation);
		}
	}

	public FrameLayout getContainerView() {
		return mContainerView;
	}
	
	public View getContentView() {
		return mContentView;
	}

	public ImageView getIvUp() {
		return mIvUp;
	}

	public void setIvUp(ImageView ivUp) {
		this.mIvUp = ivUp;
	}

	public ImageView getIvDown() {
		return mIvDown;
	}

	public void setIvDown(ImageView ivDown) {
		this.mIvDown = ivDown;
	}
	
	
	/**
	 * A null anchor is ignored.
	 */
	public void showAtLocation(View anchor){
		if(anchor != null){
			showAtLocation(anchor, 0, 0);
		}
	}


	@Deprecated
	public View.OnClickListener getClick() {
		return mClickListener != null ? mClickListener : null;
	}

	/**
	 * Hook run after each tap on the parent frame, whether or not the window was dismissed.
	 */
	public void onClick(View v) {

	}

	/**
	 * Null or empty text is ignored; any earlier toast is cancelled so rapid calls replace each
	 * other.
	 */
	@SuppressLint("NewApi")
	public void showToast(String text) {
		if(text != null && !text.isEmpty()){
			if (mToast != null)
				mToast.cancel();
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	public void showToast(int resId) {
		String toastTxt = getString(resId);
		showToast(toastTxt);
	}

	/**
	 * With a hide animation, the window is dismissed only when the animation ends on the
	 * container; otherwise it is dismissed at once.
	 */
	public void dismiss() {
		if(mAnimHide != -1){
			Animation animation = AnimationUtils.loadAnimation(getActivity(), mAnimHide);
			animation.setRepeatCount(0);
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					if(null != mPopupWindow){
						mPopupWindow.dismiss();
					}
					
				}
			});
			this.getContainerView().startAnimation(animation);
		}else{
			if (null != mPopupWindow) {
				mPopupWindow.dismiss();
			}
		}
	}

	public Context getContext() {
		return this.getBaseContext();
	}
	

	/**
	 * Cast of the base context; all Activity-dependent calls in the class go through it.
	 */
	public Activity getActivity() {
		return (Activity) this.getBaseContext();
	}

	/**
	 * Starts activities through the Activity, and only while it is not finishing.
	 */
	@Override
	public void startActivity(Intent intent) {
		
		if(!getActivity().isFinishing()){
			getActivity().startActivity(intent);			
		}
	}
	
	public View getParent(){
		return mView;
	}
	
	public void setParent(View parent){
		this.mView = parent;
	}

	public void i(String msg) {
	}

	public void d(String msg) {
	}

	public void e(String msg) {
	}
	
	public String getText(TextView textView){
		return textView.getText().toString();
	}
	
	public void startActivityForResult(Intent intent, int requestCode) {
		
		if(!getActivity().isFinishing())
			getActivity().startActivityForResult(intent, requestCode);
	}


	public void setIgnoreCheekPress() {
		mPopupWindow.setIgnoreCheekPress();
	}


	public void setTouchInterceptor(OnTouchListener l) {
		mPopupWindow.setTouchInterceptor(l);
	}


	public int getMaxAvailableHeight(View anchor) {
		return getMaxAvailableHeight(anchor, 0);
	}


	public int getMaxAvailableHeight(View anchor, int yOffset) {
		return getMaxAvailableHeight(anchor, yOffset, false);
	}


	/**
	 * Only the anchor and offset reach PopupWindow; the boolean is not read.
	 */
	public int getMaxAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations) {
		return mPopupWindow.getMaxAvailableHeight(anchor, yOffset);
	}


	public void setClippingEnabled(boolean enabled) {
		mPopupWindow.setClippingEnabled(enabled);
	}


	public void setSplitTouchEnabled(boolean enabled) {
		mPopupWindow.setSplitTouchEnabled(enabled);
	}


	public void update() {
		mPopupWindow.update();
	}


	public void update(int width, int height) {
		mPopupWindow.update(width, height);
	}


	public void update(int x, int y, int width, int height) {
		update(x, y, width, height, false);
	}


	public void update(int x, int y, int width, int height, boolean force) {
		mPopupWindow.update(x, y, width, height, force);
	}


	public void update(View anchor, int width, int height) {
		update(anchor, false, 0, 0, true, width, height);
	}


	public void update(View anchor, int xoff, int yoff, int width, int height) {
		update(anchor, true, xoff, yoff, true, width, height);
	}

	/**
	 * Forwards the anchor, offsets and size; the two booleans are not read, so update(anchor,
	 * width, height) uses offsets 0, 0.
	 */
	private void update(View anchor, boolean updateLocation, int xoff, int yoff,
			boolean updateDimension, int width, int height) {

		mPopupWindow.update(anchor, xoff, yoff, width, height);
	}

	/**
	 * Returns the flag kept by setOutsideTouchable, which also controls dismissal in
	 * mClickListener.
	 */
	public boolean isTouchable() {
		return mTouchable;
	}


	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public boolean isOutsideTouchable() {
		return mPopupWindow.isOutsideTouchable();
	}

}
