// Stand-in for the swipe-menu list view library's SwipeMenuItem: one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Keeps a row button's settings in package-visible fields; setTitle resolves the string resource
 * at once through the given context.
 */
public class SwipeMenuItem {

	private Context mContext;
	Drawable background;
	int width;
	String title;
	int titleColor;
	int titleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(int resId) {
		this.title = mContext.getString(resId);
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}
}
