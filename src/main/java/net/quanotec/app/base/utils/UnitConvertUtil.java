/*
 * Converts dp to pixels by the screen density.
 */
package net.quanotec.app.base.utils;

import android.content.Context;

/**
 * 单位转换工具
 */
public class UnitConvertUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative results: 3dp at density 1.5 is 4.5, which
		// gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
