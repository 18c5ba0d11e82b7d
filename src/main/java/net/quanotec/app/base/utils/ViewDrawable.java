/*
 * Loads a drawable resource with its bounds set to its intrinsic size.
 */
package net.quanotec.app.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Drawable工具类
 */
public class ViewDrawable {

	/**
	 * 获取已设置边界的Drawable，可直接用于setCompoundDrawables
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		if (drawable != null) {
			// setCompoundDrawables draws nothing without bounds; drawables with no intrinsic size
			// report -1 here.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}
}
