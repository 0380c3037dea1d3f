package com.lanlevio.jincinyun.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtil {

	/**
	 * 把图片资源解码为Bitmap
	 * @param res
	 * @param resId
	 * @param activity
	 * @return 资源不是位图时返回null
	 */
	public static Bitmap getImageSrc(Resources res, int resId, Activity activity) {
		return BitmapFactory.decodeResource(res, resId);
	}

}
