/*
 * Converts density-independent pixels to pixels; 10dp at density 1.5 gives (int)(15 + 0.5) = 15.
 */
package com.quaralia.frame.core.utils;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/**
	 * dp 转为像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
