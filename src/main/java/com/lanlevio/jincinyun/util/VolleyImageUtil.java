/*
 * Loads network images into a NetworkImageView through one ImageLoader, which is created on first
 * use from the view's application context and shared by every later call.
 */
package com.lanlevio.jincinyun.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

public class VolleyImageUtil {

	private static ImageLoader mImageLoader = null;

	/**
	 * 加载网络图片；url为空时显示默认图片（setDefaultImageResId）
	 * @param imageView
	 * @param url
	 */
	public static void toGetHttpImage(NetworkImageView imageView, String url) {
		if (mImageLoader == null) {
			// 图片在主线程交付，内存中缓存最近的20张
			mImageLoader = new ImageLoader(Volley.newRequestQueue(imageView.getContext().getApplicationContext()),
					new ImageLoader.ImageCache() {
						// sizeOf is not overridden, so the limit of 20 counts entries: the cache
						// keeps the 20 most recently used bitmaps whatever their byte size.
						private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

						@Override
						public Bitmap getBitmap(String url) {
							return mCache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							mCache.put(url, bitmap);
						}
					});
		}
		imageView.setImageUrl(url, mImageLoader);
	}

}
