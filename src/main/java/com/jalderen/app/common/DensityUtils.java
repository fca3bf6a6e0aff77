/*
 * Reads the display metrics of the context's resources to report the screen size in pixels and to
 * convert dp to pixels.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtils {

	/**
	 * 屏幕宽高(像素)：{宽, 高}
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dipTopx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5, and 10 dp gives 15.5, cast to 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
