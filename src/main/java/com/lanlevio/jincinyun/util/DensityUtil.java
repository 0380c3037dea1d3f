/*
 * Reads the screen size in pixels from the activity's default display and converts dip to pixels
 * using the resources' density.
 */
package com.lanlevio.jincinyun.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * 屏幕宽度（像素）
	 * @param activity
	 * @return
	 */
	public static int getScreenWidthPx(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 * @param activity
	 * @return
	 */
	public static int getScreenHeightPx(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	/**
	 * dip 转为 px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5, plus 0.5 is 5.0, so the result is 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// A fresh DisplayMetrics is filled on each call from the window's current display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

}
