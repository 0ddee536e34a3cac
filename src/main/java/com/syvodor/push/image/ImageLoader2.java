/*
 * Single-instance image loader: display checks an in-memory LruCache keyed by URL, otherwise
 * downloads on a two-thread pool, decodes with power-of-two downsampling to the requested size,
 * caches the bitmap and posts it to the main thread. The view's tag holds the latest requested
 * URL, so a late result for a reused view is dropped. The three public methods all go to display.
 */
package com.syvodor.push.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.syvodor.push.tool.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送窗口里的应用图标：后台线程按尺寸下载解码，内存缓存，主线程设置到 ImageView
 */
public enum ImageLoader2 {
	INSTANCE;

	/**
	 * Holds up to 32 bitmaps counted by entry, not by byte size, since sizeOf is not overridden.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	/**
	 * Two worker threads; further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void loadImage(String url, ImageView imageView, int width, int height) {
		display(url, imageView, width, height);
	}

	public void displayImage(String url, ImageView imageView, int width, int height) {
		display(url, imageView, width, height);
	}

	public void load(String url, ImageView imageView, int width, int height) {
		display(url, imageView, width, height);
	}

	private void display(final String url, final ImageView imageView, final int width, final int height) {
		// A null or empty URL leaves the view as it is.
		if (url == null || url.length() == 0) {
			return;
		}
		// 视图被复用时只显示最后请求的图
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			// A cache hit sets the bitmap on the calling thread, so display must be called where
			// the view may be touched.
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Two requests for the same uncached URL both download; the later put replaces the
				// earlier bitmap.
				final Bitmap bitmap = fetch(url, width, height);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view has been given another URL meanwhile.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url, int width, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 gives null, so nothing is cached and the view is
			// unchanged.
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			// 先读尺寸，按目标宽高取 2 的幂缩小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles the sample while the halved image still covers the target: 1000x800 with
			// target 200x200 passes at 500x400 and 250x200, fails at 125x100, so sample 4 decodes
			// 250x200.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// Network, I/O and decode failures are logged and give null; there is no retry.
			Logger.warn("ImageLoader2", url + " -> " + e);
			return null;
		}
	}
}
