/*
 * Puts a process-wide memory cache, keyed by URL and target size, in front of ImageLoader's
 * download.
 */
package com.velneza.businesscard.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 带内存缓存的 ImageLoader：同一地址、同一大小的图片只下载一次
 */
public class CacheImageLoader extends ImageLoader {

	/**
	 * sizeOf counts bytes, so the cache holds up to 4,194,304 bytes of pixels. One 1000x1000
	 * ARGB_8888 bitmap takes 4,000,000 bytes and nearly fills it.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public CacheImageLoader(Context context) {
		super(context);
	}

	@Override
	protected Bitmap getBitmap(String url, int width, int height) {
		String key = url + "#" + width + "x" + height;
		Bitmap bitmap = sCache.get(key);
		// A failed download returns null and is not cached, so the next call tries again.
		if (bitmap == null) {
			bitmap = super.getBitmap(url, width, height);
			if (bitmap != null) {
				sCache.put(key, bitmap);
			}
		}
		return bitmap;
	}
}
