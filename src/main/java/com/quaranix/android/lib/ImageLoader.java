/*
 * Shows remote images in ImageViews. DisplayImage first looks in a memory cache shared by all
 * loaders. On a miss it downloads on a pool of three threads, caches the bitmap and posts it to
 * the main thread. imageViews keeps the last address asked for each view, so a view reused for
 * another address skips a result that arrives late.
 */
package com.quaranix.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 网络图片加载：工作线程下载，内存缓存，主线程显示
 * 
 *
 */
public class ImageLoader {

	/**
	 * Bounded by bytes: sizeOf counts each bitmap's pixel bytes, e.g. 200 by 100 at 4 bytes a
	 * pixel is 80000 of the 4 MiB. The least recently used entries are evicted first.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private Context context;
	private boolean background = false;// 图片设为背景还是内容
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	/**
	 * 
	 * 显示图片：内存中有则直接显示，否则（isLoadOnlyFromCache为false时）下载后显示
	 * 
	 * @param url
	 * @param imageView
	 * @param isLoadOnlyFromCache
	 */
	public void DisplayImage(final String url, final ImageView imageView,
			boolean isLoadOnlyFromCache) {
		// Recorded before the cache check, so even a cache hit stops a pending download for an
		// older address from being shown.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(imageView, bitmap);
			return;
		}
		if (isLoadOnlyFromCache) {
			return;
		}
		// Copied now, so a later setBackground does not change how this download is shown.
		final boolean asBackground = background;
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap bmp = download(url);
				// A failed download is neither shown nor cached, so a later call tries again.
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 控件已被复用到其他地址时不再显示
						if (url.equals(imageViews.get(imageView))) {
							if (asBackground) {
								imageView.setBackgroundDrawable(new BitmapDrawable(
										context.getResources(), bmp));
							} else {
								imageView.setImageBitmap(bmp);
							}
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		if (background) {
			imageView.setBackgroundDrawable(new BitmapDrawable(
					context.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A silent server fails the download after ten seconds, both when connecting and when
			// reading.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
