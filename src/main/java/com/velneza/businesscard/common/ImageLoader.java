/*
 * Downloads an image on a new thread for each request, optionally downsamples and scales it to a
 * requested size, and posts the result to the main thread for the listener. Subclasses override
 * getBitmap to add caching. When loading fails nothing is posted, so the listener is not called at
 * all.
 */
package com.velneza.businesscard.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载图片，按给定大小缩放后在主线程交给 OnLoadListener
 */
public class ImageLoader {

	public interface OnLoadListener {
		void onLoad(Bitmap bitmap, View targetView);
	}

	protected Context mContext;
	/**
	 * Bound to the main looper, so onLoad runs on the UI thread no matter which thread created the
	 * loader.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void loadImage(String url, View targetView, OnLoadListener listener) {
		// A size of 0 x 0 keeps the image at its decoded size.
		loadImage(url, targetView, 0, 0, listener);
	}

	/**
	 * width、height 大于 0 时把图片缩放到该大小
	 */
	public void loadImage(final String url, final View targetView, final int width, final int height,
			final OnLoadListener listener) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, width, height);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoad(bitmap, targetView);
						}
					});
				}
			}
		}.start();
	}

	protected Bitmap getBitmap(String url, int width, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			connection.disconnect();
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
			// are decoded.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// inSampleSize doubles as long as halving again still leaves both sides at least the
			// target size. For example, 2000x1500 with a 400x300 target goes 1, 2, 4 (500x375) and
			// stops before 8 (250x187).
			while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null && width > 0 && height > 0) {
				// The final rescale to exactly width x height does not keep the aspect ratio.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
