/*
 * Reads the context's display metrics. dip2px adds 0.5 so that truncating its result to int rounds
 * it, e.g. 10 dp at density 1.25 gives 13.
 */
package com.ln.videoplayer;

import android.content.Context;

/**
 * 屏幕尺寸与dp换算
 */
public class DensityUtil {

	public static float getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
	}
}
